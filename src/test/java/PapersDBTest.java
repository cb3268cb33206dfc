/*
 * Unit tests of PapersDB that need no window: writing a database and reading it back, folding
 * fresh data into a known paper, and sorting papers into category lists with CategoryMap. Each
 * test writes its papers files into a fresh temporary folder. CategoryMap is static, so categories
 * added by one test stay for later tests in the same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PapersDBTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writingAndReadingBackKeepsAuthorsCategoriesCitationAndSubmission() throws Exception {
		PapersDB db = Fixtures.load(folder.getRoot(), "papers.xml", Fixtures.paper("Polar rain",
			Fixtures.authors("Zwan, B. J.", "Abel, A.", "Mann, C.")
			+ Fixtures.categories("Shocks", "Aurora")
			+ Fixtures.dated("citation", "J. Geophys. Res.", "Mar", 1988)
			+ Fixtures.dated("submitted", "astro-ph", "December", 1987)));
		File copy = new File(folder.getRoot(), "copy.xml");
		// The paper is checked after a write and a fresh load, so each field below has made it
		// through serialization.
		db.serializeTo(copy.getPath());

		Paper paper = new PapersDB(copy.getPath()).firstPaper();
		// The author order stays as written; Zwan comes first although it is last alphabetically.
		assertTrue(paper.toBibTeX().contains("    author = {Zwan, B. J. and Abel, A. and Mann, C.},\n"));
		// Categories are given as Shocks then Aurora but print in alphabetical order, joined by ";
		// ".
		assertEquals("Aurora; Shocks", paper.getCategories().toString());
		assertEquals("J. Geophys. Res.", paper.getJournal());
		assertEquals("March 1988", paper.getCitation().getDate().toString());
		assertEquals("astro-ph", paper.getSubmission().getJournal());
		assertEquals("December 1987", paper.getSubmission().getDate().toString());
		// isPublished holds because the paper has a citation, even though it also has a
		// submission.
		assertTrue(paper.isPublished());
	}

	@Test
	public void updateWithFoldsFreshDataIntoTheKnownPaperOfTheSameTitle() throws Exception {
		PapersDB current = Fixtures.load(folder.getRoot(), "papers.xml",
			Fixtures.paper("Polar rain: Solar electrons", "<cites>3</cites>"
				+ Fixtures.categories("Aurora")),
			Fixtures.paper("Untouched", ""));
		PapersDB fresh = Fixtures.load(folder.getRoot(), "newpapers.xml",
			Fixtures.paper("Polar Rain - solar electrons", "<cites>7</cites>"
				+ Fixtures.categories("Shocks")
				+ Fixtures.dated("citation", "JGR", "May", 1990)
				+ "<bibcode>1990JGR....95.1234A</bibcode>"));

		current.updateWith(fresh);

		assertTrue(current.isChanged());
		Paper known = current.firstPaper();
		assertEquals(7, known.getNumCites());
		// The categories are merged rather than replaced: the known Aurora is kept and Shocks is
		// added.
		assertEquals("Aurora; Shocks", known.getCategories().toString());
		assertEquals("JGR", known.getJournal());
		assertEquals("1990JGR....95.1234A", known.getBibcode());
		// Only the paper that matched is marked as changed.
		assertFalse(((Paper) current.papers().get(1)).isChanged());
	}

	@Test
	public void categorizeListsThePapersOfEveryCategoryPreprintsAndTheTenMostRecent() throws Exception {
		PapersDB db = Fixtures.load(folder.getRoot(), "papers.xml",
			Fixtures.paper("Published", Fixtures.categories("Space Weather")
				+ Fixtures.dated("citation", "JGR", "May", 1990)),
			Fixtures.paper("Preprint", Fixtures.categories("Space Weather")
				+ Fixtures.dated("submitted", "astro-ph", "May", 2004)),
			Fixtures.paper("Uncategorized", ""));

		Map pages = CategoryMap.categorize(db);

		// Preprints is added when the map is built, so it comes before every category read from a
		// file.
		assertEquals("Preprints", CategoryMap.categoriesIterator().next());
		assertEquals("space_weather", CategoryMap.get("Space Weather"));
		// Only the paper with a submission and no citation counts as a preprint, even though it is
		// filed under Space Weather.
		assertEquals(Arrays.asList("Preprint"), titles((List) pages.get("Preprints")));
		assertEquals(2, ((List) pages.get("Space Weather")).size());
		// The database has fewer than ten papers, so the list holds all three, including the one
		// without a category.
		assertEquals(3, ((List) pages.get("Ten Most Recent")).size());
	}

	private static List titles(List papers) {
		Object[] result = new Object[papers.size()];
		for (int i = 0; i < result.length; i++) result[i] = ((Paper) papers.get(i)).getTitle();
		return Arrays.asList(result);
	}
}
