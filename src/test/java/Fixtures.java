/*
 * Builds papers XML by string concatenation: each paper is marked selected and dated June 2005,
 * and authors, categories and dated citations are added as child elements. Files are written as
 * UTF-8 and loaded with the PapersDB constructor. It also starts the update site as a bash process
 * on a free port and polls for conditions. The text is inserted without escaping, so titles and
 * names must not contain XML markup characters.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.URL;

/** Writes papers files for the tests and loads them the way the program does. */
final class Fixtures {

	private Fixtures() {}

	/** A paper element with the given title and further child elements. */
	static String paper(String title, String children) {
		// Every paper gets the same date, so tests that order by date are comparing papers that
		// share it.
		return "<paper selected=\"true\"><title>" + title + "</title>" + children
			+ "<date><month>June</month><year>2005</year></date></paper>";
	}

	static String authors(String... names) {
		StringBuilder result = new StringBuilder("<authors>");
		for (String name : names) result.append("<author>").append(name).append("</author>");
		return result.append("</authors>").toString();
	}

	static String categories(String... names) {
		StringBuilder result = new StringBuilder("<categories>");
		for (String name : names) result.append("<category>").append(name).append("</category>");
		return result.append("</categories>").toString();
	}

	/**
	 * The element name is a parameter, so the same method builds both citation and submitted
	 * elements.
	 */
	static String dated(String element, String journal, String month, int year) {
		return "<" + element + "><journal>" + journal + "</journal><date><month>" + month
			+ "</month><year>" + year + "</year></date></" + element + ">";
	}

	static File write(File folder, String name, String... papers) throws Exception {
		File file = new File(folder, name);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<papers>");
			for (String paper : papers) out.write(paper);
			out.write("</papers>\n");
		}
		return file;
	}

	static PapersDB load(File folder, String name, String... papers) throws Exception {
		return new PapersDB(write(folder, name, papers).getPath());
	}

	static int freePort() throws Exception {
		// Port 0 makes the system choose a free port. The socket is closed before the number is
		// returned, so the site can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts the update-site stand-in on 127.0.0.1 and waits until it answers. */
	static Process startSite(int port) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("bash", "stubs/serve-site.sh").inheritIO();
		builder.environment().put("SITE_PORT", String.valueOf(port));
		Process site = builder.start();
		// Up to 100 tries 100 ms apart, which is about ten seconds. The site counts as up once
		// newpapers.xml can be opened.
		for (int i = 0; i < 100; i++) {
			try {
				new URL("http://127.0.0.1:" + port + "/newpapers.xml").openStream().close();
				return site;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		// The process is stopped before the failure is thrown, so it does not outlive the test.
		site.destroy();
		throw new IllegalStateException("the update-site stand-in did not start");
	}

	/** Waits up to ten seconds for the condition. */
	static boolean eventually(java.util.function.BooleanSupplier condition) throws Exception {
		// The condition is checked again after the loop, so the result reflects the final state
		// even when the last sleep ran out.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		return condition.getAsBoolean();
	}
}
