/*
 * Gathers static helpers: two named loggers whose handlers get a one-line formatter, a lookup of a
 * print file in a writable folder and then a read-only one, and the opening of that file. If the
 * file is missing, a dialog explains why. Java runs static initializers in text order, so the
 * logger fields are set before the static block gives their handlers the formatter.
 */
import java.io.File;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class Util 
{
	private static Logger logger = Logger.getLogger("");
	private static Logger developerLogger = Logger.getLogger("developer");

	public static Logger getLogger(String name)
	{
		// Only the root name "" and "developer" are accepted; any other name throws instead of
		// creating a logger.
		if(name.equals("")) return logger;
		if(name.equals("developer")) return developerLogger;
		throw new IllegalArgumentException("unknown logger: "+name);
	}
	
	public static File getFileFromPDFsDB(String print)
	{
		// A leading slash is dropped so the stored path is resolved under each folder.
		if (print.startsWith("/")) print = print.substring(1);
		File printFile = new File(DBUpdater.PDFS_DB_FOLDER, print);
		// The writable folder is checked first and the read-only folder only as a fallback; null
		// means neither folder has the file.
		if(!printFile.exists())
			printFile = new File(DBUpdater.PDFS_DB_RO_FOLDER, print);
		
		if(!printFile.exists())
			return null;
		return printFile;
	}
	
	public static void displayPdf(Paper paper)
	{
		String print = paper.getLastPrint();
		File printFile = getFileFromPDFsDB(print);
		if(printFile ==null){
			// Queued downloads mean the file may still arrive, so the message differs from the one
			// shown when the queue is empty.
			if (DBUpdater.getInstance().getDownloader().numberQueued() > 0) {
				int n = DBUpdater.getInstance().getDownloader().numberQueued();
				String message =
					"Unable to find the files locally, \n" + 
					"There are still " + n + " files to download,\n" +
					"so try again in a bit. This could also be \n" +
					"an inconsistent state that needs human intervention\n" +
					"\nFile: " + print + "\n" +
					"\nWritable folder: " + DBUpdater.PDFS_DB_FOLDER + "\n" +
					"\nRead only folder: " + DBUpdater.PDFS_DB_RO_FOLDER + "\n";
				JOptionPane.showMessageDialog(null, message);
			}
			else{
				String message =
					"Unable to find the files locally, \n" + 
					"This is that inconsistent state where the database points\n" +
					"to a file that we don't have.  We should either restore the file\n" +
					"to this location, or remove the entry from the database.\n\n" +
					"File: " + print + "\n" +
					"\nWritable folder: " + DBUpdater.PDFS_DB_FOLDER + "\n" +
					"\nRead only folder: " + DBUpdater.PDFS_DB_RO_FOLDER + "\n";
				JOptionPane.showMessageDialog(null, message);
			}
		}else{
			OsUtil.openPdf(printFile.toString());
		}
	}
	
	static
	{
		// Only the handlers attached when the class loads get the formatter.
		Handler[] handlers = developerLogger.getHandlers();
		for(int i=0; i<handlers.length; i++)
			handlers[i].setFormatter(getLoggerFormatter());
		handlers = logger.getHandlers();
		for(int i=0; i<handlers.length; i++)
			handlers[i].setFormatter(getLoggerFormatter());
	}

	private static Formatter getLoggerFormatter()
	{
		return new Formatter()
		{
			public String format(LogRecord rec)
			{
				StackTraceElement[] st = new Throwable().getStackTrace();
				// Each record becomes its localized level, its message and one frame from a fresh
				// stack trace at a fixed depth, for example "INFO: started" followed by an
				// indented at line.
				return rec.getLevel().getLocalizedName() + ": " + rec.getMessage() + "\n\tat " + st[8] + "\n";
			}
		};
	}

	/**
	 * Passing an array shows each string on its own line in an information dialog.
	 */
	public void showMessage(String[] message) {
	    JOptionPane.showMessageDialog( null,
	        			   message,
	        			   "Message",
	        			   JOptionPane.INFORMATION_MESSAGE);
	}	
}
