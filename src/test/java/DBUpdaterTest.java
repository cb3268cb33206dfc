/*
 * An end-to-end JUnit run of the DBUpdater window, driven the way a user would drive it: clicking
 * menu items, selecting table rows, typing into fields and closing dialogs, then checking the
 * files written under the database folder. The steps share one running window and one folder, and
 * each step builds on the state the steps before it left. The step names sort in the order the
 * tests must run. Component lookups walk the Swing tree by type, and all Swing calls go through
 * the event thread. Waits for downloads, dialogs and outside commands poll through
 * Fixtures.eventually.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One DBUpdater session, step by step: started on a database folder that does not exist yet,
 * against the update-site stand-in; the stand-ins of stubs/bin are first on PATH (pom.xml).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DBUpdaterTest {

	/**
	 * The folder comes from the environment, so the build decides where the session writes. The
	 * first start finds the folder missing and has to create it.
	 */
	private static final File DB = new File(System.getenv("PAPERS_DB_FOLDER"));
	/**
	 * A log file that the commands on PATH append to; step 6 reads it to learn which file was
	 * opened.
	 */
	private static final File STUBS_LOG = new File(System.getenv("STUBS_LOG"));
	private static Process site;
	/**
	 * Tab 0 is the import tab and tab 1 is the edit tab, as importModel and editModel read them.
	 */
	private static JTabbedPane tabs;

	@BeforeClass
	public static void startDBUpdater() throws Exception {
		// Clears what an earlier run left behind, so step 1 sees a first start.
		deleteRecursively(DB);
		deleteRecursively(new File(System.getenv("PUBLISH_FOLDER")));
		STUBS_LOG.delete();
		int port = Fixtures.freePort();
		site = Fixtures.startSite(port);
		// The preferences are written before the window is built, so the DBUpdater constructor
		// reads these folders and this URL. The read-only folder name is derived from DB by adding
		// "-ro".
		Preferences prefs = Preferences.userNodeForPackage(DBUpdater.class);
		prefs.put(DBUpdater.PAPERS_DB_FOLDER_KEY, DB.getPath() + "/");
		prefs.put(DBUpdater.PAPERS_DB_RO_FOLDER_KEY, DB.getPath() + "-ro/");
		prefs.put(DBUpdater.NEW_PAPERS_DB_URL_FOLDER_KEY, "http://127.0.0.1:" + port + "/");
		prefs.flush();
		// The window is built on the event thread, and the test waits for that to finish before it
		// looks for the frame.
		SwingUtilities.invokeAndWait(() -> new DBUpdater());
		for (Frame frame : Frame.getFrames()) {
			// The frame is matched by its title; tabs stays null if no frame has that title.
			if ("Update Papers Database".equals(frame.getTitle())) tabs = find(frame, JTabbedPane.class).get(0);
		}
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	@Test
	public void step1FirstStartInstallsTheDatabaseAndTheTemplates() {
		assertTrue(new File(DB, "papers.xml").isFile());
		assertTrue(new File(DB, "htmlTemplates/general_template.html").isFile());
		assertTrue(new File(DB, "html/PDFs").isDirectory());
	}

	@Test
	public void step2StartFoldsFreshDataInAndDownloadsTheListedPrints() throws Exception {
		// Downloads run in the background, so each file is polled for up to ten seconds.
		assertTrue(Fixtures.eventually(() -> new File(DB, "html/PDFs/1976JGR____81_2644F.pdf").isFile()));
		assertTrue(Fixtures.eventually(() -> new File(DB, "html/PDFs/2007JGRA__11201234S.pdf").isFile()));
		// 45 is the cite count from the fresh data, which shows that the update was folded into
		// the known paper.
		assertEquals(45, paperTitled(editModel(), "Polar rain: Solar coronal electrons in the Earth's magnetosphere").getNumCites());
		// the known paper and the one of the American Geophysical Union are left out
		assertEquals(5, importModel().getRowCount());

		// after a failed download has cancelled the rest, a reset lets the downloader fetch again
		PaperDownloader downloader = DBUpdater.getInstance().getDownloader();
		// The OK click dismisses the dialog that reports the failed download.
		downloader.add("PDFs/missing.pdf");
		closeDialog("OK");
		// The queue has to be empty before the reset, or the second add could be cancelled too.
		assertTrue(Fixtures.eventually(() -> downloader.numberQueued() == 0));
		downloader.setCancelDownload(false);
		downloader.add("PDFs/2008GeoRL__3505101K.pdf");
		assertTrue(Fixtures.eventually(() -> new File(DB, "html/PDFs/2008GeoRL__3505101K.pdf").isFile()));
	}

	@Test
	public void step3ImportMovesTheSelectedPapersIntoTheDatabaseWithTodaysDate() throws Exception {
		PapersTable table = find(tabs.getComponentAt(0), PapersTable.class).get(0);
		onEdt(() -> {
			// Sorting by title first makes rows 0 and 1 the same two papers on every run.
			importModel().sortByColumn(importModel().getColumnIndex("Title"), 1);
			table.setRowSelectionInterval(0, 1);
			// The clicks run inside one event-thread call, so the selection is in place when
			// Import runs.
			click((MenuBarProvider) tabs.getComponentAt(0), "Select", "Selected Highlighted Rows");
			click((MenuBarProvider) tabs.getComponentAt(0), "Import", "Import Selected");
		});
		// Two of the five rows are moved out, which leaves 3.
		assertEquals(3, importModel().getRowCount());
		Paper imported = paperTitled(editModel(), "Auroral electron acceleration by kinetic Alfven waves");
		assertEquals(PaperDate.today().toString(), imported.getDate().toString());
		// paperTitled throws if the paper is missing, so this line asserts that the second paper
		// was imported.
		paperTitled(editModel(), "Electron strahl widths in the solar wind");
	}

	@Test
	public void step4EditorSetsCategoryAndCitationOfTheHighlightedPaper() throws Exception {
		Paper paper = paperTitled(editModel(), "Electron heat flux in the solar wind: a survey");
		// The citation panel adds the journal field before the date field, so index 0 is the
		// journal and index 1 is the date.
		List<JTextField> citationFields = find(find(tabs.getComponentAt(1), CitationPanel.class).get(0), JTextField.class);
		onEdt(() -> {
			PapersTable table = find(tabs.getComponentAt(1), PapersTable.class).get(0);
			// Shocks is listed though no paper in it was shown yet
			table.setRowSelectionInterval(rowOf(editModel(), paper), rowOf(editModel(), paper));
			// The editor tab holds more than one JTable, so the categories table is picked out by
			// its model's type.
			JTable categories = find(tabs.getComponentAt(1), JTable.class).stream()
				.filter(t -> t.getModel() instanceof CategoriesTableModel).findFirst().get();
			for (int i = 0; i < categories.getRowCount(); i++) {
				// JTable.setValueAt reaches CategoriesTableModel.setValueAt, which puts the paper
				// in the category.
				if ("Shocks".equals(categories.getValueAt(i, 1))) categories.setValueAt(Boolean.TRUE, i, 0);
			}
			citationFields.get(0).setText("Astrophys. J.");
			citationFields.get(1).setText("Mar 2007");
			// Posting the action event does what pressing Enter does: it parses "Mar 2007" into
			// the citation and writes the result back into the field.
			citationFields.get(1).postActionEvent();
		});
		assertTrue(paper.isInCategory("Shocks"));
		assertEquals("Astrophys. J.", paper.getJournal());
		assertEquals("March 2007", paper.getCitation().getDate().toString());
		// After a citation is set, the paper no longer counts as a preprint.
		assertFalse(paper.isInCategory("Preprints"));

		// a date that does not parse is reported and changes nothing
		SwingUtilities.invokeLater(() -> {
			// invokeLater is used because the warning dialog blocks the event thread; the test
			// thread stays free to find the dialog and click OK.
			citationFields.get(1).setText("2008");
			citationFields.get(1).postActionEvent();
		});
		closeDialog("OK");
		assertEquals("March 2007", paper.getCitation().getDate().toString());
	}

	@Test
	public void step5SaveWritesTheDatabaseAndKeepsTheOldFile() throws Exception {
		// Save writes papers.xml and keeps the previous file as papers.xml~.
		onEdt(() -> click((MenuBarProvider) tabs.getComponentAt(1), "File", "Save Changes To Database"));
		assertTrue(new File(DB, "papers.xml~").isFile());
		PapersDB saved = new PapersDB(new File(DB, "papers.xml").getPath());
		// 6 is the papers on file before the import plus the two imported in step 3.
		assertEquals(6, saved.size());
	}

	@Test
	public void step6CreateHtmlWritesAPagePerCategoryAndOpensTheIndex() throws Exception {
		onEdt(() -> click((MenuBarProvider) tabs.getComponentAt(1), "File", "Create HTML"));
		closeDialog("OK");
		// The browser command on PATH logs the file it was asked to open, so the log shows that
		// the index was opened.
		assertTrue(Fixtures.eventually(() -> log().contains("firefox opened file:" + new File(DB, "html/index.html").getAbsolutePath())));
		// Each category page is named in lower case with spaces turned into underscores, and there
		// are also pages for the ten most recent papers and for the index.
		for (String page : new String[] {"preprints", "shocks", "solar_wind", "magnetosphere", "ten_most_recent", "index"}) {
			assertTrue(page, new File(DB, "html/" + page + ".html").isFile());
		}
		String shocks = new String(Files.readAllBytes(new File(DB, "html/shocks.html").toPath()), "UTF-8");
		assertTrue(shocks.contains("Electron heat flux in the solar wind: a survey"));
		assertTrue(new File(DB, "html/papers_website.xml").isFile());
		// every page written is closed
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor can close between the listing and the read; that read then throws,
				// and the empty catch skips it.
				assertFalse(Files.readSymbolicLink(fd.toPath()).startsWith(new File(DB, "html").getCanonicalFile().toPath()));
			} catch (java.io.IOException closedMeanwhile) {
			}
		}
	}

	@Test
	public void step7PublishHtmlShowsTheScriptsOutput() throws Exception {
		JMenuItem publish = item((MenuBarProvider) tabs.getComponentAt(1), "File", "Publish HTML");
		// The menu item is enabled some time after the window opens, so the test waits before
		// clicking it.
		assertTrue(Fixtures.eventually(publish::isEnabled));
		onEdt(publish::doClick);
		// The dialog's text area holds the publish script's output.
		assertTrue(closeDialog("Okay").contains("sent index.html"));
		assertTrue(new File(System.getenv("PUBLISH_FOLDER"), "shocks.html").isFile());
	}

	@Test
	public void step8RestartWithoutTemplatesOrArchiveKeepsTheUsersHtmlFolder() throws Exception {
		// The templates and the archive are removed, so the restart must reinstall them while
		// keeping the html folder.
		deleteRecursively(new File(DB, "htmlTemplates"));
		new File(DB, "html.zip").delete();
		// invokeLater again, because the restart brings up a blocking dialog that closeDialog has
		// to close.
		SwingUtilities.invokeLater(() -> new DBUpdater());
		closeDialog("OK");
		// The empty task returns only once the event thread has handled everything queued before
		// it, so the restart has finished.
		onEdt(() -> {});
		assertTrue(new File(DB, "html/index.html").isFile());
		assertFalse(new File(DB, "html__").exists());
	}

	private static String log() {
		try {
			return new String(Files.readAllBytes(STUBS_LOG.toPath()), "UTF-8");
		} catch (Exception notYet) {
			return "";
		}
	}

	/** Waits for a dialog with the named button, clicks it, and returns the dialog's text area. */
	private static String closeDialog(String button) throws Exception {
		// A one-element array, because the lambda below cannot assign a local variable. If several
		// dialogs match, the last one found is kept.
		JDialog[] dialog = new JDialog[1];
		assertTrue(Fixtures.eventually(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !named(window, button).isEmpty()) {
					dialog[0] = (JDialog) window;
				}
			}
			// The wait ends only once the button is enabled, as with a dialog that is still
			// running a script.
			return dialog[0] != null && named(dialog[0], button).get(0).isEnabled();
		}));
		// The text area is found before the click, while the dialog still holds it.
		List<JTextArea> text = find(dialog[0], JTextArea.class);
		onEdt(() -> named(dialog[0], button).get(0).doClick());
		return text.isEmpty() ? "" : text.get(0).getText();
	}

	private static List<JButton> named(Container root, String text) {
		List<JButton> result = new ArrayList<>();
		for (JButton b : find(root, JButton.class)) if (text.equals(b.getText())) result.add(b);
		return result;
	}

	private static PapersTableModel importModel() {
		return (PapersTableModel) find(tabs.getComponentAt(0), PapersTable.class).get(0).getModel();
	}

	private static PapersTableModel editModel() {
		return (PapersTableModel) find(tabs.getComponentAt(1), PapersTable.class).get(0).getModel();
	}

	private static int rowOf(PapersTableModel model, Paper paper) {
		// Rows are matched by object identity, not by equals; -1 means the paper is not shown.
		for (int row = 0; row < model.getRowCount(); row++) if (model.getPaper(row) == paper) return row;
		return -1;
	}

	private static Paper paperTitled(PapersTableModel model, String title) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (title.equals(model.getPaper(row).getTitle())) return model.getPaper(row);
		}
		throw new AssertionError("no row for " + title);
	}

	private static JMenuItem item(MenuBarProvider panel, String menu, String item) {
		JMenuBar bar = panel.menuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu jmenu = bar.getMenu(m);
			// Items are checked only inside the menu with the matching name. getItem returns null
			// for separators, hence the null check.
			for (int i = 0; menu.equals(jmenu.getText()) && i < jmenu.getItemCount(); i++) {
				if (jmenu.getItem(i) != null && item.equals(jmenu.getItem(i).getText())) return jmenu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	private static void click(MenuBarProvider panel, String menu, String item) {
		item(panel, menu, item).doClick();
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Walks depth first and includes root itself, so the results come in component order.
	 */
	private static <T> List<T> find(Component root, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (type.isInstance(root)) result.add(type.cast(root));
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) result.addAll(find(child, type));
		}
		return result;
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		// listFiles returns null for a plain file or a missing path; the file is then deleted
		// directly, and a failed delete is ignored.
		if (children != null) for (File child : children) deleteRecursively(child);
		file.delete();
	}
}
