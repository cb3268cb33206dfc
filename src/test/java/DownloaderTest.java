/*
 * Runs the Downloader command as a separate JVM in a temporary copy of the update site's folder,
 * with the same class path and preferences root as the test, and an archive URL that points at a
 * locally served site. It checks which papers end up with a local print and that a second run over
 * the saved file still exits with 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Downloader command in a copy of the update-site stand-in's folder. */
public class DownloaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The process works in the temporary folder and shares the test's console. Its exit code is
	 * the result.
	 */
	private int runDownloader(int port) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
			"-cp", System.getProperty("java.class.path"), "Downloader", "newpapers.xml")
			.directory(folder.getRoot()).inheritIO();
		builder.environment().put("ARCHIVE_URL", "http://127.0.0.1:" + port + "/archive/");
		return builder.start().waitFor();
	}

	@Test
	public void recordsLocalAndFetchedPrintsAndRunsAgainOnTheSavedFile() throws Exception {
		File site = new File("stubs/site");
		File pdfs = folder.newFolder("PDFs");
		for (String name : new String[] {"newpapers.xml", "download.pl"}) {
			Files.copy(new File(site, name).toPath(), new File(folder.getRoot(), name).toPath());
		}
		for (File pdf : new File(site, "PDFs").listFiles()) {
			// REPLACE_EXISTING is needed because the PDFs folder has just been created and may
			// clash with a file already in it.
			Files.copy(pdf.toPath(), new File(pdfs, pdf.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		int port = Fixtures.freePort();
		Process server = Fixtures.startSite(port);
		try {
			assertEquals(0, runDownloader(port));
			PapersDB saved = new PapersDB(new File(folder.getRoot(), "newpapers.xml").getPath());
			// The first paper's print was already in PDFs, so its path is recorded. The second
			// paper's print is fetched and also written to disk.
			assertEquals("PDFs/2008GeoRL__3505101K.pdf", print(saved, "Whistler waves upstream of quasi-perpendicular shocks"));
			assertEquals("PDFs/2009ApJ___690_1234H.pdf", print(saved, "Suprathermal electron halo in the inner heliosphere"));
			assertTrue(new File(pdfs, "2009ApJ___690_1234H.pdf").isFile());
			// These two get no print, so print returns null for them.
			assertNull(print(saved, "Magnetic reconnection at the dayside magnetopause"));
			assertNull(print(saved, "Auroral electron acceleration by kinetic Alfven waves"));

			// Runs again on the newpapers.xml that the first run saved.
			assertEquals(0, runDownloader(port));
		} finally {
			server.destroy();
		}
	}

	private static String print(PapersDB db, String title) {
		for (Object o : db.papers()) {
			Paper paper = (Paper) o;
			// A paper without an electronic copy maps to null, so the test can tell it apart from
			// a missing title, which throws.
			if (paper.getTitle().equals(title)) return paper.haveElectronicCopy() ? paper.getLastPrint() : null;
		}
		throw new AssertionError("no paper " + title);
	}
}
