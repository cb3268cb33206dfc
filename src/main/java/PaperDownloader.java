import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PaperDownloader {

    URL remoteRoot;
    File localRoot;
    File localReadOnlyRoot;
    
    List queue;
    volatile boolean downloading;
    volatile boolean cancelDownload;

    public synchronized void add(String file) {
        // cancelDownload is never reset by us to false, but the UI may do that at will.
        // This should ensure that we don't do anything weird if it has been set to true and not reset.
        if ( cancelDownload ) {   // cancel was requested, just ignore the request
            Util.getLogger("").info("request for download of " + file + " ignored");
            return;
        }
        
        // A file already in the writable folder or the read-only folder is never queued again; the
        // writable folder is checked first.
        File outFile = new File( localRoot, file );
        if ( outFile.exists() ) {
            Util.getLogger("").info("  file already exists locally: " + outFile);
        } else {
            outFile = new File(localReadOnlyRoot, file);
            if ( outFile.exists() ) Util.getLogger("").info("  file already exists locally: " + outFile);
            else queue.add(file);
        }
    }
    
    /**
     * Return the number of files remaining to be downloaded, including the one the thread is working
     * on if applicable.
     */
    public int numberQueued() {
        // The count is read without locking, so it may lag the worker thread by one file while a
        // download starts or finishes.
        return queue.size() + (downloading ? 1 : 0);
    }
    
    public void setCancelDownload(boolean cancel) {
        cancelDownload = cancel;
    }
    
    private void startThread() {
        Runnable runnable = new Runnable() {
            public void run() {
            	// The worker lives as long as the program: a cancel empties the queue, and once the
            	// flag is reset it takes requests again.
            	while ( true ) {
            		try {
                    	Thread.sleep(100);
                    	if ( cancelDownload ) {
                    		downloading = false;
                    		queue.clear();
                    	}
            			// A single & evaluates both sides; with booleans the result is the same as
            			// &&.
            			if ( queue.size() > 0 & !cancelDownload ) {
            			    String file = (String) queue.remove(0);
            			    Util.getLogger("").info("transferring file " + file + "... (" + queue.size() + " more to go)");
            			    URL srcUrl = new URL(remoteRoot.toString() + file);
            			    // Data goes to a ".tmp" file first, so a partial download never sits
            			    // under the real name.
            			    File outFile = new File(localRoot, file+".tmp");
            			    downloading = true;
            			    int bytesRead = 0;
            			    int totalBytesRead = 0;
            			    byte[] buff = new byte[4096];
                            HttpURLConnection connection = (HttpURLConnection) srcUrl.openConnection();
            			    // The length is -1 when the server does not send one, so the progress
            			    // total can show 0 KBytes.
            			    int sizeBytes = connection.getContentLength();
            			    try ( InputStream in = connection.getInputStream();
            			          FileOutputStream out = new FileOutputStream(outFile) ) {
            			        bytesRead = in.read(buff, 0, buff.length);
            			        // At end of stream read returns -1, which is still added here, so the
            			        // total can be one byte short.
            			        totalBytesRead += bytesRead;
            			        int lastUpdate = 0;
            			        while ( bytesRead != -1 & !cancelDownload ) {
            			    	    out.write(buff, 0, bytesRead);
                			        bytesRead = in.read(buff, 0, buff.length);
                			        totalBytesRead += bytesRead;
                			        // Progress is logged roughly every 100000 bytes, about every 25
                			        // reads of 4096 bytes.
                			        if ( totalBytesRead - lastUpdate > 100000 ) {
                			    	    String progress = (totalBytesRead/1024) + " of " + (sizeBytes/1024) + " KBytes";
                	    			    Util.getLogger("").info("transferring file " + file + "... (" + queue.size() + " more to go) (" + progress + ")");
                			    	    lastUpdate = totalBytesRead;
                			        }
            			        }
            			    }
        			    	downloading = false;
        			    	// On cancel the partial ".tmp" file is removed and pending requests
        			    	// dropped; otherwise it is renamed into place.
        			    	if ( cancelDownload ) {
        			    		outFile.delete();  // delete tmp file, but don't touch the real file
        		            	queue.clear();
        			    	} else {
        			    	    File ofile = new File(localRoot, file);
        			    	    outFile.renameTo(ofile);    // rename the .tmp file
        			    	}
                			if ( queue.size() == 0 ) Util.getLogger("").info("done.");
                			// Skips the 500 ms pause so the next queued file starts after only the
                			// 100 ms wait.
                			continue;
            			}
		    	    	Thread.sleep(500);
            		} catch ( Exception e ) {
            		    WTools.warnUserOf( e );
            		    queue.clear();
            		    cancelDownload = true;
            		}
            	}
            }
        };
        new Thread(runnable, "downloadThread").start();
    }
    
    /**
     * Paths come from DBUpdater constants; a malformed URL turns into a RuntimeException, and the
     * worker thread starts here.
     */
    public PaperDownloader() {
    	try {
    		remoteRoot = new URL(DBUpdater.NEW_PAPERS_DB_URL_FOLDER);
    		localRoot = new File(DBUpdater.PDFS_DB_FOLDER);
    		localReadOnlyRoot = new File(DBUpdater.PDFS_DB_RO_FOLDER);
    	} catch ( Exception e ) {
    		throw new RuntimeException(e);
    	}
    	cancelDownload = false;
    	// add and the worker both change the list, so every call on it is synchronized.
    	queue = Collections.synchronizedList(new LinkedList());
    	startThread();
    }
}
