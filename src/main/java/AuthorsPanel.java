import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Lists a paper's authors, one to a line. Its layout is a BorderLayout with the list in the
 * center, so a label can go at the north.
 */
public class AuthorsPanel extends JPanel {

    private JTextArea namesArea;

    public AuthorsPanel() {
        super( new BorderLayout() );
        namesArea = new JTextArea();
        namesArea.setEditable( false );
        add( new JScrollPane(namesArea), BorderLayout.CENTER );
    }

    /**
     * shows the given authors; null clears the list.
     */
    public void setAuthors(Authors authors) {
        WTools.setText( namesArea, authors == null ? "" : authors.toString().replaceAll(" and ", "\n") );
    }
}
