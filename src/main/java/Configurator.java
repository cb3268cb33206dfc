/*
 * Shows a dialog prefilled with the stored database folder, read-only folder and update URL folder
 * from the same preferences node DBUpdater reads. On OK it writes all three back and flushes them,
 * so DBUpdater uses them on its next start.
 */
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 *  Swing program to update the PREFS with the important locations for
 * the database and local files.
 */
public class Configurator {
    public static void main( String [] argv ) throws BackingStoreException {
        ConfigurationPanel tool= new ConfigurationPanel();
        Preferences PREFS = Preferences.userNodeForPackage( DBUpdater.class );
        tool.getDbTextField().setText( PREFS.get( DBUpdater.PAPERS_DB_FOLDER_KEY, DBUpdater.PAPERS_DB_FOLDER_DEFAULT_VALUE ) );
        tool.getReadOnlyDbTF().setText( PREFS.get( DBUpdater.PAPERS_DB_RO_FOLDER_KEY, DBUpdater.PAPERS_DB_RO_FOLDER_DEFAULT_VALUE ) );
        tool.getNewPapersDbUrlFolderTextField().setText( PREFS.get( DBUpdater.NEW_PAPERS_DB_URL_FOLDER_KEY, DBUpdater.NEW_PAPERS_DB_URL_FOLDER_DEFAULT_VALUE) );

        if ( JOptionPane.showConfirmDialog( null, tool, "Configuration Tool", JOptionPane.OK_CANCEL_OPTION )==JOptionPane.OK_OPTION ) {
            String s= tool.getDbTextField().getText();
            // DBUpdater appends names directly to these strings, so each is stored ending in a
            // slash; for example c:/papersDB becomes c:/papersDB/.
            if ( !s.endsWith("/") ) s=s+"/";
            PREFS.put( DBUpdater.PAPERS_DB_FOLDER_KEY, s );
            s= tool.getReadOnlyDbTF().getText();
            if ( !s.endsWith("/") ) s=s+"/";
            PREFS.put( DBUpdater.PAPERS_DB_RO_FOLDER_KEY, s );
            s= tool.getNewPapersDbUrlFolderTextField().getText();
            if ( !s.endsWith("/") ) s=s+"/";
            PREFS.put( DBUpdater.NEW_PAPERS_DB_URL_FOLDER_KEY, s );
            // flush pushes the values to the backing store now; a BackingStoreException from it
            // propagates out of main.
            PREFS.flush();
        }
    }
}
