/*
 * Declares a PapersDB and a title field, but its constructor sets neither of them.
 */
import javax.swing.JTextField;

/** PaperCreator - meant for specifying a paper manually; the constructor
 *  currently does nothing. */
public class PaperCreator {
    
    private PapersDB database;
    private JTextField titleField;
    
    public PaperCreator( PapersDB aPapersDB) {
    }

}
