/*
 * Static Swing helpers: save and quit menu items bound to meta-key shortcuts that call the
 * application, small conveniences for text components, and a window rectangle sized and placed by
 * the golden ratio.
 */
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Small Swing helper tools.
 */
public final class WTools {

	private WTools() {}
	
	/**
	 * Twice the cosine of 36 degrees equals the golden ratio, about 1.618.
	 */
	public static final double PHI = 2d * Math.cos( Math.PI / 5d );
	
	private static void setKey(JMenuItem item, int keyEvent) {
		// META_MASK selects the meta modifier, so S and Q become meta-S and meta-Q.
		item.setAccelerator(KeyStroke.getKeyStroke(keyEvent, InputEvent.META_MASK));
	}
	
	public static JMenuItem createSaveMenuItem(final DBUpdater application) {
		JMenuItem save = new JMenuItem("Save Changes To Database");
		setKey(save, KeyEvent.VK_S);
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				application.save();
			}
		});
		return save;
	}
	
	public static JMenuItem createQuitMenuItem(final DBUpdater application) {
		JMenuItem quit = new JMenuItem("Quit");
		setKey(quit, KeyEvent.VK_Q);
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				application.quit();
			}
		});
		return quit;
	}
	
	public static void warnUserOf(Throwable aThrowable) {
		ExceptionHandler.handle(aThrowable);
	}
	
	public static void addDocumentListener(
		JTextComponent textComponent,
		DocumentListener listener) {
		textComponent.getDocument().addDocumentListener(listener);		
	}
	
	public static void setText(
		JTextComponent textComponent,
		String text) {
		textComponent.setText(text);
		// Setting the caret to 0 puts the start of the new text in view.
		textComponent.setCaretPosition(0);		
	}
	
	public static Rectangle getGoldenRectangle(Dimension screenSize) {
		// Offsets are the screen size divided by PHI to the fourth power, about 6.85, and the
		// extents are the size divided by PHI. For example, a 1600 by 1000 screen gives a
		// rectangle at (233, 145) of size 988 by 618.
		return new Rectangle(
			(int)(screenSize.width  / Math.pow(PHI, 4D)),
			(int)(screenSize.height / Math.pow(PHI, 4D)),
			(int)(screenSize.width  / PHI),
			(int)(screenSize.height / PHI));
	}
}
