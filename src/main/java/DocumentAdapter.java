/*
 * Lets a subclass override just documentUpdated to react alike to inserts, removals and attribute
 * changes in a Swing document.
 */
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// DocumentListener that routes every kind of update to documentUpdated()
public class DocumentAdapter implements DocumentListener {
    public void changedUpdate(DocumentEvent e) {
        documentUpdated();
    }
    public void insertUpdate(DocumentEvent e) {
        documentUpdated();
    }
    public void removeUpdate(DocumentEvent e) {
        documentUpdated();
    }
    public void documentUpdated() {
    }
}
