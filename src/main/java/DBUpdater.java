/*
 * Builds the main window for importing and editing the papers database. It reads folder and URL
 * settings from user preferences, makes sure the local folder is installed, loads the local
 * papers.xml, downloads newpapers.xml from the update URL, and merges the new papers into the
 * current database. The Import and Edit tabs share these two databases, and the selected tab
 * supplies the frame's menu bar. Quitting offers to save unsaved changes and waits for queued PDF
 * downloads to be cancelled before exiting.
 */
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.SAXException;

/**
 *  Interface for the papers database.  This can update papers.xml from
 * newpapers.xml
 */
public class DBUpdater {

    private JFrame frame;
    private PapersDB newPapersDB;
    /**
     * Last-modified time of the remote newpapers.xml, taken from a HEAD request; reportDBStatus
     * checks it for null.
     */
    private Date newPapersDBDate;
    private PapersDB currentPapersDB;
    
    private PaperDownloader downloader;
    /**
     * Set in the constructor, so getInstance returns null until the first DBUpdater has been
     * built.
     */
    private static DBUpdater instance;

    public static final String PAPERS_DB_FOLDER_KEY = "PAPERS_DB_FOLDER";
    public static final String PAPERS_DB_FOLDER_DEFAULT_VALUE = "c:/papersDB/";

    public static final Preferences PREFS = 
    	Preferences.userNodeForPackage( DBUpdater.class );

    /**
     * These statics are computed once when the class loads, so preference changes saved later by
     * Configurator only take effect in a new run; the folder is expected to end in a slash because
     * PDFS_DB_FOLDER is built by plain concatenation.
     */
    public static String PAPERS_DB_FOLDER= PREFS.get(PAPERS_DB_FOLDER_KEY, PAPERS_DB_FOLDER_DEFAULT_VALUE);

    public static String PAPERS_DB_FILENAME= (new File(PAPERS_DB_FOLDER,"papers.xml")).toString();

    public static String PDFS_DB_FOLDER= PAPERS_DB_FOLDER + "html/";

    public static final String PAPERS_DB_RO_FOLDER_KEY = "PDFS_DB_RO_FOLDER";
    public static final String PAPERS_DB_RO_FOLDER_DEFAULT_VALUE = "d:/papersDB/";
    public static String PDFS_DB_RO_FOLDER= PREFS.get(PAPERS_DB_RO_FOLDER_KEY, PAPERS_DB_RO_FOLDER_DEFAULT_VALUE);

    public static String NEW_PAPERS_DB_FILENAME= (new File(PAPERS_DB_FOLDER,"newpapers.xml")).toString();

    public static final String NEW_PAPERS_DB_URL_FOLDER_KEY = "NEW_PAPERS_DB_URL_FOLDER";
    public static final String NEW_PAPERS_DB_URL_FOLDER_DEFAULT_VALUE = "http://www.papers-updates.example/papers/";
    public static final String NEW_PAPERS_DB_URL_FOLDER= PREFS.get(NEW_PAPERS_DB_URL_FOLDER_KEY,NEW_PAPERS_DB_URL_FOLDER_DEFAULT_VALUE);
    /**
     * Plain concatenation, so the stored URL folder must end in a slash; a folder ending in
     * papers/ gives papers/newpapers.xml.
     */
    public static String NEW_PAPERS_DB_URL= NEW_PAPERS_DB_URL_FOLDER + "newpapers.xml";

    public DBUpdater() {
        System.out.println("This is version 1.2.1");

        Util.getLogger("developer").setLevel( Level.SEVERE );

        instance= this;
        downloader= new PaperDownloader();
        frame= new JFrame("Update Papers Database");
        // Closing the window does nothing by itself; the listener routes it through quit(), which
        // may decide not to exit.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent we ) {
                quit();
            }
        } );

        final JTabbedPane tabbedPane= new JTabbedPane();

        // Order matters: the install check may download papers.xml, which must exist before
        // loadCurrentPapersDB reads it, and the merge below needs both databases loaded; a load
        // failure throws and stops construction.
        checkLocalInstall();
        currentPapersDB = loadCurrentPapersDB();
        newPapersDB = loadNewPapersDB();

        currentPapersDB.updateWith( newPapersDB );

        ImportPanel importPanel = new ImportPanel( this, newPapersDB, currentPapersDB );
        frame.setJMenuBar( importPanel.menuBar() );
        tabbedPane.addTab( "Import", importPanel );

        tabbedPane.addTab( "Edit", new EditPanel( this, currentPapersDB ) );

        tabbedPane.addChangeListener( new ChangeListener() {
            public void stateChanged( ChangeEvent e ) {
                // The cast assumes every tab component implements MenuBarProvider; any other
                // component would throw ClassCastException here.
                MenuBarProvider menuBarProvider= (MenuBarProvider) tabbedPane.getSelectedComponent();
                if ( menuBarProvider!=null ) frame.setJMenuBar( menuBarProvider.menuBar() );
            }
        } );

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(tabbedPane,"Center");

        LoggerPanel loggerPanel = LoggerPanel.create( Util.getLogger("") );

        frame.getContentPane().add( loggerPanel, "South" );

        frame.pack();
        frame.setVisible(true);

        reportDBStatus();
    }


    /**
     * The save prompt comes first, so changes can be saved even when the user then declines to
     * quit while downloads are pending.
     */
    public void quit() {
        reportDBStatus();

        if ( currentPapersDB.isChanged() ) {
            int choice = JOptionPane.showConfirmDialog( null, "Save changes to database?", "Save changes to database?", JOptionPane.YES_NO_OPTION );
            if ( choice==JOptionPane.YES_OPTION ) {
                save();
            }
        }

        if ( downloader.numberQueued()>0 ) {
            int choice= JOptionPane.showConfirmDialog( null, "Still downloading PDFs ("+downloader.numberQueued()+"). Quit and cancel download?", "Quit and cancel download?", JOptionPane.YES_NO_OPTION );
            // Any answer other than No, including closing the dialog, cancels the queue; the loop
            // then polls every 100 ms until the downloader reports nothing queued, logging each
            // wait.
            if ( choice!=JOptionPane.NO_OPTION ) {
                downloader.setCancelDownload(true);
                while ( downloader.numberQueued()>0 ) {
                    try {
                        Thread.sleep(100);
                    } catch ( InterruptedException e ) {
                        throw new RuntimeException(e);
                    }
                    Util.getLogger("").info("waiting to cancel download");
                }                
            } else {
                // Choosing No returns without exiting, leaving the window open and the downloads
                // running.
                return;
            }
        }
        System.exit(0);
    }

    /**
     * Keeps one backup by renaming the existing papers.xml to papers.xml~ before writing, then
     * clears the database's and each paper's changed flags so the status line and quit prompt
     * treat everything as saved; if serializeTo throws, the IOException is shown to the user and
     * the flags stay set.
     */
    public void save() {
        try {
            File saveFile = new File(PAPERS_DB_FILENAME);
            if ( saveFile.exists() ) {
                saveFile.renameTo(new File(PAPERS_DB_FILENAME+"~"));
            }
            currentPapersDB.serializeTo(PAPERS_DB_FILENAME);
            currentPapersDB.setChanged( false );
            // mark all the papers in the currentPapersDB as one
            // that we don't care if it gets replaced later.

            List papers = currentPapersDB.papers();
            for ( int i=0; i < papers.size(); i++ ) {
                Paper p= (Paper) papers.get(i);
                if ( p.isChanged() ) {
                    p.setChanged( false );
                }
            }
            reportDBStatus();
        } catch ( IOException ioe ) {
            WTools.warnUserOf( ioe );
        }
    }

    /**
     * A HEAD request reads only the last-modified header, then the full file is downloaded to
     * newpapers.xml in the local folder and parsed; any failure is rethrown unchecked, so the
     * constructor cannot continue without the update file.
     */
    private PapersDB loadNewPapersDB() {
        try {
            Util.getLogger("").info("Downloading new papers file");
            URL url= new URL(NEW_PAPERS_DB_URL);
            HttpURLConnection connection= (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            // getLastModified returns 0 when the header is absent, which gives a date at the start
            // of the epoch rather than null.
            newPapersDBDate= new Date(connection.getLastModified() );
            connection.disconnect();

            OsUtil.wget( new URL(NEW_PAPERS_DB_URL), new File(NEW_PAPERS_DB_FILENAME) );
            return loadDB( NEW_PAPERS_DB_FILENAME );

        } catch ( Exception e ) {
            throw new RuntimeException(e);
        }
    }

    /**
     * check that we're set up on install.  Check for the presence of papers.xml
     * and html/, ie htmlTemplates, and maybe html/PDFs too.
     */
    private void checkLocalInstall() {
        try {
            // A missing folder gets a full install: papers.xml and html.zip are downloaded, the
            // zip's html folder becomes htmlTemplates, and empty html and html/PDFs folders are
            // made.
            File f= new File(PAPERS_DB_FOLDER); // here's folder
            if ( !f.exists() ) {  // folder does not exist, so create it and install it
                f.mkdir();
                OsUtil.wget( new URL(NEW_PAPERS_DB_URL_FOLDER+"papers.xml"), new File(PAPERS_DB_FOLDER,"papers.xml" ) );
                OsUtil.wget( new URL(NEW_PAPERS_DB_URL_FOLDER+"html.zip"), new File(PAPERS_DB_FOLDER,"html.zip" ) );
                OsUtil.unzip( new File(PAPERS_DB_FOLDER,"html.zip"), new File(PAPERS_DB_FOLDER) );
                new File(f,"html").renameTo( new File(f,"htmlTemplates") );
                new File(f,"html").mkdir();
                new File(f,"html/PDFs").mkdir();                
            } else {
                // An existing folder without templates gets the html.zip already in that folder
                // unzipped; the user's html folder is moved aside first so the extracted html can
                // be renamed to htmlTemplates without the two mixing.
                if ( !new File( f, "htmlTemplates" ).exists() ) {  // folder exists, but there's no htmlTemplates inside!
                    new File(f,"html").renameTo( new File(f,"html__") );
                    try {
                        OsUtil.unzip( new File(PAPERS_DB_FOLDER,"html.zip"), new File(PAPERS_DB_FOLDER) );
                        new File(f,"html").renameTo( new File(f,"htmlTemplates") );
                    } finally {  // the user's html folder comes back even when the unzip fails
                        new File(f,"html__").renameTo( new File(f,"html") );
                    }
                }
            }

            // A top-level PDFs folder is moved into html/PDFs; any failure in this method is shown
            // as a warning and startup carries on.
            if ( new File(f,"PDFs").exists() ) {
                File oldDir= new File(f,"PDFs");
                File newDir= new File( f, "html/PDFs" );
                oldDir.renameTo(newDir);
            }
        } catch ( Exception e ) {
            WTools.warnUserOf( e );
        }
    }

    private PapersDB loadCurrentPapersDB() {
        return loadDB( PAPERS_DB_FILENAME );
    }

    /**
     * load and return a database from file or fatal error
     */
    private PapersDB loadDB( String file ) {
        try {
            Util.getLogger("").info("loading "+file);
            return new PapersDB(file);
        } catch (SAXException ex) {
            WTools.warnUserOf(ex);
            throw new RuntimeException(ex);
        } catch (Exception e) {
            WTools.warnUserOf(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * return the active DBUpdater
     */
    public static DBUpdater getInstance() {
        return instance;
    }

    /**
     * return the background downloader for retrieving PDFs.
     */
    public PaperDownloader getDownloader() {
        return downloader;
    }

    /**
     * Logs one line such as new papers: 12  current papers: 340*  Last run: followed by the update
     * file's date; the asterisk appears only while the current database has unsaved changes.
     */
    public void reportDBStatus() {
        String message =
            "new papers: " + newPapersDB.size() + "  current papers: " + currentPapersDB.size()
            + ( currentPapersDB.isChanged() ? "*" : "" );
        message= message + "  " + ( newPapersDBDate==null ? "" : "Last run: "+String.valueOf(newPapersDBDate) );
        Util.getLogger("").info( message );
    }

    public static void main(String[] args) {
        try {
    // Set System L&F
        UIManager.setLookAndFeel(
            UIManager.getSystemLookAndFeelClassName());
        }
       catch (Exception ex) {
          // A look-and-feel failure is only logged; the window still opens with the default look.
          Logger.getLogger(DBUpdater.class.getName()).log(Level.SEVERE, null, ex);
       }

        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                new DBUpdater();
            }
        } );
    }
}
