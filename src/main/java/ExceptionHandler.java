import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Reports a failure: logs it and tells the user in an error dialog.
 */
public final class ExceptionHandler {

	private ExceptionHandler() {}

	public static void handle(Throwable aThrowable) {
		Util.getLogger("").log(Level.SEVERE, aThrowable.toString(), aThrowable);
		JOptionPane.showMessageDialog(null, aThrowable.toString(), "Error",
			JOptionPane.ERROR_MESSAGE);
	}
}
