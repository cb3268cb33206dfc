import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fields for the journal and the date of a Citation (or Submission). What is typed goes into the
 * shown Citation: the journal as typed, the date when Enter is pressed.
 */
public class CitationPanel extends JPanel {

    private Citation citation;
    private JTextField journalField;
    private JTextField dateField;

    public CitationPanel() {
        super( new FlowLayout(FlowLayout.LEFT) );
        add( new JLabel("Journal: ") );
        journalField = new JTextField(30);
        WTools.addDocumentListener( journalField, new DocumentAdapter() {
            public void documentUpdated() {
                if ( citation == null ) return;
                String text = journalField.getText();
                citation.setJournal( text.length() == 0 ? null : text );
            }
        } );
        add( journalField );
        add( new JLabel("Date: ") );
        dateField = new JTextField(12);
        dateField.setToolTipText( "Month and year, such as \"Mar 1988\"; press Enter to set it" );
        dateField.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if ( citation == null ) return;
                try {
                    citation.setDate( dateField.getText().trim() );
                    dateField.setText( citation.getDate().toString() );
                } catch ( IllegalArgumentException iae ) {
                    WTools.warnUserOf( iae );
                }
            }
        } );
        add( dateField );
    }

    /**
     * shows the given citation; null clears the fields.
     */
    public void setCitation(Citation aCitation) {
        // No citation is set while the fields are filled, so filling them changes nothing.
        citation = null;
        journalField.setText( aCitation == null || aCitation.getJournal() == null ? "" : aCitation.getJournal() );
        dateField.setText( aCitation == null || !aCitation.hasDate() ? "" : aCitation.getDate().toString() );
        citation = aCitation;
    }

    public void setFieldsEnabled(boolean enabled) {
        journalField.setEnabled( enabled );
        dateField.setEnabled( enabled );
    }
}
