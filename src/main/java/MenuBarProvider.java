/*
 * Lets a panel hand over the menu bar it built to whatever displays it.
 */
import javax.swing.JMenuBar;

public interface MenuBarProvider {
	JMenuBar menuBar();
}
