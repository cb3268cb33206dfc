/*
 * Launches platform helpers from Java: it opens a URL in a browser or a PDF in a viewer by
 * choosing a command from the os.name system property, copies streams, files, directory trees and
 * zip archives to disk, and runs a publishing script whose output it shows in a dialog. Every byte
 * copy goes through transfer, which leaves closing to its caller, so wget, unzip and copyRecursive
 * open and close the streams around it. The launch methods report start-up failures through
 * WTools.warnUserOf and return false. They do not wait for the launched program to finish.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
	OsUtil: analogous to WTools but for ... menial? much more platform-specific?
 *
 */
public class OsUtil
{
	/**
	 * Returns true once a command has been started, not once a page is shown. Exact os.name values
	 * get a fixed command first, and prefix checks pick a fallback for everything else.
	 */
	public static boolean openWebPage(String url)
	{
		String osName = System.getProperty("os.name");
		String[] args = null;
		// On Windows, whose shells split a command line, url is wrapped in double quotes unless it
		// already starts with one; elsewhere each argument reaches the program as it is. An empty
		// url throws there, since charAt(0) has no character to read.
		if (osName.startsWith("Windows") && url.charAt(0) != '\"')
			url = "\"" + url + "\"";
		if ("Mac OS X".equals(osName))
		{
			args = new String[] {"open", url};
		}
		else if ("Windows 95".equals(osName) || "Windows 98".equals(osName))
		{
			args = new String[] {"command.com", "/C", "start", "iexplore", url};
		}
		else if ("Windows NT".equals(osName) || "Windows XP".equals(osName)
			|| "Windows 2000".equals(osName))
		{
			args = new String[] {"cmd.exe", "/c", "start", "iexplore", url};
		}
		// args stays null for any os.name not matched exactly above, which sends control to the
		// prefix-based fallbacks.
		if (args != null)
		{
			try
			{
				Runtime.getRuntime().exec(args);
				return true;
			}
			catch (IOException ioe)
			{
				WTools.warnUserOf(ioe);
				return false;
			}
		}
		try
		{
			if (osName.startsWith("Mac OS"))
			{
				// The class is loaded by reflection, so this code compiles and runs where that
				// platform class is absent. openURL is static, hence the null target in invoke.
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL",
					new Class[] {String.class});
				openURL.invoke(null, new Object[] {url});
			}
			else if (osName.startsWith("Windows"))
			{
				Runtime.getRuntime().exec(
					"rundll32 url.dll,FileProtocolHandler " + url);
			}
			else if (osName.equals("applet"))
			{
				throw new RuntimeException("applets can't start browser yet");
			}
			else
			{
				// assume Unix or Linux
				String[] browsers = {
					"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
				String browser = null;
				// Runs which for each candidate name in order and stops at the first whose exit
				// status is 0. waitFor blocks until each check ends.
				for (int count = 0; count < browsers.length && browser == null; count++)
					if (Runtime.getRuntime().exec(
						new String[] {"which", browsers[count]}).waitFor() == 0)
						browser = browsers[count];
				if (browser == null)
					throw new Exception("Could not find web browser");
				else
				{
					System.err.println(browser + " " + url);
					Runtime.getRuntime().exec(new String[] {browser, url});
				}
			}
			return true;
		}
		catch (Exception e)
		{
	}
	// Any exception in the fallbacks above, including the applet case and a missing browser, ends
	// here and returns false without warning the user.
	return false;
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process has not ended, so the
	 * exception, not a return value, is what signals that p is still running.
	 */
	private static boolean isRunning(Process p)
	{
		try { p.exitValue(); return false; }
			catch (IllegalThreadStateException e) { return true; }
	}

	/**
	 * For the NT family a second command is tried if the first cannot be started. An IOException
	 * only means a command could not be launched: a viewer that starts and then fails still gives
	 * true. Systems matched by no branch return false with no warning.
	 */
	public static boolean openPdf(String filename)
	{
		String osName = System.getProperty("os.name");
		Util.getLogger("").info("start  "+filename);
		String[] args = null;
		String[] args2 = null; // fallback command, tried if the first one fails
		if ("Mac OS X".equals(osName))
		{
			args = new String[] {"open", filename};
		}
		else if ("Windows 95".equals(osName) || "Windows 98".equals(osName))
		{
			args = new String[] {"command.com", "/C", "start", "acrord32", filename};
		}
		else if ("Windows NT".equals(osName) || "Windows XP".equals(osName)
			|| "Windows 2000".equals(osName))
		{
			args = new String[] { "cmd.exe", "/c", "start", filename };
			args2 = new String[] { "cmd.exe", "/c", "start", "acrord32", filename };
		}
		else if ("Linux".equals(osName))
		{
			args = new String[] { "evince", filename };
		}
		if (args != null)
		{
			try
			{
				Runtime.getRuntime().exec(args);
				return true;
			}
			catch (IOException ioe)
			{
				try
				{
					if (args2 != null)
					{
						Runtime.getRuntime().exec(args2);
						return true;
					}
					else
					{
						WTools.warnUserOf(ioe);
						return false;
					}
				}
				catch (IOException ioe2)
				{
					WTools.warnUserOf(ioe2);
					return false;
				}
			}
		}
	return false;
	}

	public static void wget(java.net.URL url, File file) throws IOException
	{
		try (InputStream in = url.openConnection().getInputStream();
			FileOutputStream out = new FileOutputStream(file))
		{
			transfer(in, out);
		}
	}
	
	/**
	 * Copies in to out in chunks of up to 2048 bytes until read returns -1. Neither stream is
	 * flushed or closed here, so callers must close both.
	 */
	public static void transfer(InputStream in, OutputStream out) throws IOException
	{
		int bytesRead = 0;
		byte[] buff = new byte[2048];
		bytesRead = in.read(buff, 0, buff.length);
		while (bytesRead != -1)
		{
			out.write(buff, 0, bytesRead);
			bytesRead = in.read(buff, 0, buff.length);
		}
	}

	/**
	 * Directory entries become folders, and file entries get their parent folders made first,
	 * because an archive may list a file before or without its folder entry.
	 */
	public static void unzip(File zipFile, File destFolder) throws IOException {
	    try (ZipFile zip = new ZipFile(zipFile, ZipFile.OPEN_READ))
	    {
		    System.out.println("zip: " + zip.getName());
		    Enumeration e = zip.entries();
		    while (e.hasMoreElements())
		    {
		        ZipEntry entry = (ZipEntry)e.nextElement();
		        if (entry.isDirectory())
			{
			        System.out.println("directory: " + entry.getName());
			        File f = entryFile(destFolder, entry.getName());
			        f.mkdirs();
			}
			else
			{
			        System.out.println("file: " + entry.getName());
		        
			        File f = entryFile(destFolder, entry.getName());
				File parentFile = f.getParentFile();
				if (!parentFile.exists())
				{
					parentFile.mkdirs();
				}
		
				try (FileOutputStream fos = new FileOutputStream(f);
					InputStream zin = zip.getInputStream(entry))
				{
					transfer(zin, fos);
				}
			}
		    }
	    }
	}
	
	/**
	 * Resolves name against the canonical destFolder. An entry such as "../x" under folder /out
	 * resolves to /x, which is not under /out, so an IOException stops the extraction.
	 */
	private static File entryFile(File destFolder, String name) throws IOException
	{
		File base = destFolder.getCanonicalFile();
		File f = new File(base, name).getCanonicalFile();
		if (!f.toPath().startsWith(base.toPath()))
			throw new IOException("Zip entry outside destination folder: " + name);
		return f;
	}

	/**
	 * Copies the contents of directory src into dst, which must already exist; src itself is not
	 * copied. Existing files are overwritten, and subdirectories are made one level at a time as
	 * the recursion descends.
	 */
	public static void copyRecursive(File src, File dst) throws IOException
	{
		// Copying a file onto itself would truncate it when the output stream opens, before any
		// byte is read. The check compares paths through File.equals, not canonical paths.
		if (src.equals(dst))
		{
			System.err.println("src.equals(dst), no need to copy");
			return;
		}
		File[] files = src.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isFile())
			{
				try (InputStream in = new FileInputStream(files[i]);
					OutputStream out = new FileOutputStream(new File(dst, files[i].getName())))
				{
					transfer(in, out);
				}
			}
			else
			{
				File newDir = new File(dst, files[i].getName());
				newDir.mkdir();
				copyRecursive(files[i], newDir);
			}
		}
	}
	
	// runs the rsync publishing script in the background and shows its output in a modal dialog
	public static void publishHtml(final Frame parentFrame, final Component enableMeComponent)
	{
		// All work runs on a new thread, so the caller's thread is not held while the script runs.
		Runnable run = new Runnable()
		{
			public void run()
			{
				try
				{
					String cmd = "C:\\cwRsync-Papers\\Rsync-Papers.cmd";
					Process process = Runtime.getRuntime().exec(cmd);
					StreamGobbler.startGobbling(process.getErrorStream());
					BufferedInputStream in = new BufferedInputStream(process.getInputStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					final JDialog dialog = new JDialog(parentFrame, true);
					JPanel panel = new JPanel();
					panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
					JTextArea ta = new JTextArea(20, 60);
					panel.add(new JScrollPane(ta));
					JButton okayButton = new JButton("Okay");
					okayButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							dialog.dispose();
						}
					});
					okayButton.setEnabled(false);
					panel.add(okayButton);
					dialog.getContentPane().add(panel);
					// Reads the script's standard output to its end before the dialog is shown, so
					// the text area holds the full log. Each line is also sent to the logger.
					for (String line = reader.readLine(); line != null; line = reader.readLine())
					{
						Util.getLogger("").info(line);
						ta.append(line+"\n");
					}
					reader.close();
					okayButton.setEnabled(true);
					dialog.pack();
					// The dialog is modal, so this call blocks the worker thread until Okay
					// disposes it. Only then is enableMeComponent re-enabled.
					dialog.setVisible(true);
					if (enableMeComponent != null)
						enableMeComponent.setEnabled(true);
				}
				catch (IOException e)
				{
					WTools.warnUserOf(e);
				}
			}
		};
		new Thread(run).start();
	}
	
	/**
	 * Runs the publishing step with no parent frame and nothing to re-enable.
	 */
	public static void main(String[] args) throws Exception
	{
		publishHtml(null, null);
	}
}
