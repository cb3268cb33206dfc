/*
 * Fetches PDFs for the selected papers of a database by running an external Perl script per
 * bibcode and recording the path it prints. updateDB first scans the papers to choose which need a
 * download, attaching any copy already under PDFs/ instead, then downloads the chosen ones one at
 * a time. updateDBFile and main wrap this to load, update and rewrite a database file.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class Downloader {
    private static final String PERL= "/usr/bin/perl";
    private static final String SCRIPT= "download.pl";
    private static final String downloadDir = "PDFs";

    // limit on the number of papers queued for download.
    private static final int downloadCountLimit = Integer.MAX_VALUE;
    
    /**
     * Runs perl download.pl with the bibcode, draining stdout and stderr on separate threads so
     * the script cannot block on a full pipe; on exit code 0 the gobbled stdout is returned as the
     * PDF path, otherwise stderr is printed and null returned, as it also is when the script
     * cannot start or the wait is interrupted.
     */
    public static String download(String bibcode){
        Process script;
        try {
            script = Runtime.getRuntime().exec(new String[]{ PERL, SCRIPT, bibcode });
        } catch ( IOException ioe ) {
            ioe.printStackTrace();
            return null;
        }

        StreamGobbler out, err;
        out = StreamGobbler.startGobbling( script.getInputStream() );
        err = StreamGobbler.startGobbling( script.getErrorStream() );

        int exitCode;

        try {
            out.join();
            err.join();
            exitCode = script.waitFor();
        } catch ( InterruptedException ie ) {
            ie.printStackTrace();
            return null;
        }

        if ( exitCode == 0 ) {
            return out.contents();
        } else {
            System.err.println( err.contents() );
            return null;
        }
    }

    public static boolean updateDB( PapersDB newPapersDB ) {
        Iterator newPapersIter = newPapersDB.selectedPapersIterator();
        boolean changed= false;

        List attemptDownloadList= new ArrayList();

        System.err.println("Looking for PDFs to download: ");
        while (newPapersIter.hasNext()){
            Paper p = (Paper) newPapersIter.next();
            System.err.println("  "+p.getTitle());            
            boolean attemptDownload= true;

            if ( !"".equals(p.getBibcode()) & p.isElectronicCopyAvailable() ) {
                //check for local copy on server
                String filename = makeFilename(p.getBibcode());
                File localCopyFile = new File( filename );
                // A file already under PDFs/ is attached only when the paper has no electronic
                // copy yet, and that paper is then not queued.
                if ( localCopyFile.exists() && !p.haveElectronicCopy() ) {
                    System.err.println("  hey look, local file "+localCopyFile+" adding it to database");
                    p.setPrint(filename);
                    changed= true;
                    attemptDownload= false; // well, attempted... :)
                }
            }

            if ( p.haveElectronicCopy() ) {
                attemptDownload= false;
                System.err.println("  I have electronic copies: ");
                Prints prints= p.getPrints();
                for ( int i=0; i<prints.printList().size(); i++ ) {
                    System.err.println("   "+prints.printList().get(i) );
                }
            } else {
                if ( !p.isElectronicCopyAvailable() ) {
                    System.err.println("  no electronic copy is available");
                    attemptDownload= false;
                }
            }

            if ( attemptDownloadList.size()==downloadCountLimit ) attemptDownload=false;
            
            if ( attemptDownload ) {
                attemptDownloadList.add(p);
            }
        }

        System.err.println("Attempting downloads for "+attemptDownloadList.size()+" papers");

        for ( int i=0; i< attemptDownloadList.size(); i++ ) {
            Paper p= (Paper) attemptDownloadList.get(i);
            System.err.println("Downloading available PDF for "+p.getBibcode());
                // Downloads run one after another; a failure is logged and leaves that paper
                // unchanged, while any success marks the database changed.
                String path= download(p.getBibcode());
                if ( path!=null  ) {
                    p.setPrint( path );
                    changed= true;
                } else {
                    System.err.println("  fails for "+p.getBibcode());
                }
        }

        return changed;
    }

    public static boolean updateDBFile( String file ) throws IOException, SAXException {
        PapersDB database = new PapersDB(file);
        boolean changed= updateDB(database) ;
        if ( changed ) {
            System.err.println("Database "+file+" updated, saving new version");
            // The file is rewritten in place only when some paper gained a print path.
            database.serializeTo(file);
        }
        return changed;

    }

    /**
     * make the filename be the bibcode version but replace the non-alnum
     * characters with _.
     */
    private static String makeFilename( String bibcode ) {
        // For example 2004ApJ...600..100S becomes PDFs/2004ApJ___600__100S.pdf, a path relative to
        // the working directory.
        bibcode= bibcode.replaceAll("[^a-zA-Z0-9]","_");
        return downloadDir+"/"+bibcode+".pdf";
    }


    public static void main(String[] args) throws IOException, SAXException {
        if ( args.length!=1 ) {
            System.err.println("usage: java Downloader <newPapersFile> ");
            return;
        }
        updateDBFile( args[0] );
    }
}
