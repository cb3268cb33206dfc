/*
 * Tests a papers table model by loading fixture papers into a temporary folder, building the model
 * with a chosen column list, and checking row order, selection and trash behaviour through its
 * public calls. The shared helper builds papers B, C and A, marks the first as changed, and pairs
 * a SELECT column with the column under test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PapersTableModelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PapersTableModel model(PaperTransform column) throws Exception {
		// Fixture order B, C, A is the unsorted row order; C has no categories.
		PapersDB db = Fixtures.load(folder.getRoot(), "newpapers.xml",
			Fixtures.paper("B", Fixtures.authors("Smithson, K.", "Jones, A.")
				+ Fixtures.categories("Shocks")),
			Fixtures.paper("C", Fixtures.authors("Brown, T.", "SMITH, J. A.")),
			Fixtures.paper("A", Fixtures.authors("Adams, Q.") + Fixtures.categories("Aurora")));
		((Paper) db.papers().get(0)).setChanged(true);
		return new PapersTableModel(db, new PaperTransform[] {PaperTransform.SELECT, column});
	}

	private static String titles(PapersTableModel model) {
		StringBuilder result = new StringBuilder();
		// Joins titles in row order so a whole ordering compares as one string such as "BCA".
		for (int row = 0; row < model.getRowCount(); row++) result.append(model.getPaper(row).getTitle());
		return result.toString();
	}

	@Test
	public void trashedPapersStayOutOfSelectionsAndUndeleteSurvivesAnAddedPaper() throws Exception {
		PapersTableModel model = model(PaperTransform.TITLE);
		// Trashing row 0 removes B, so the selection keeps C then A.
		model.trash(new int[] {0});
		List selected = model.selectedPapers();
		assertEquals("C", ((Paper) selected.get(0)).getTitle());
		assertEquals("A", ((Paper) selected.get(1)).getTitle());

		model.addPaper(new Paper("D"));
		model.untrash();
		assertEquals("DBCA", titles(model));
	}

	@Test
	public void aTableWithoutDatabaseHasNoRowsAndAddsNoPaper() {
		PapersTableModel model = new PapersTableModel(null, new PaperTransform[] {PaperTransform.TITLE});
		assertEquals(0, model.getRowCount());
		assertNull(new PapersTable(model).addNewPaper());
	}

	@Test
	public void sortingTheDateColumnPutsUndatedPapersBeforeThoseOfAnyYear() throws Exception {
		PapersDB db = Fixtures.load(folder.getRoot(), "papers.xml", Fixtures.paper("Undated", ""),
			Fixtures.paper("Old", Fixtures.dated("citation", "JGR", "May", 1965)));
		PapersTableModel model = new PapersTableModel(db, new PaperTransform[] {PaperTransform.DATE});
		// The second argument is the direction: 1 sorts ascending and -1 reverses.
		model.sortByColumn(0, 1);
		assertEquals("UndatedOld", titles(model));
	}

	@Test
	public void selectAuthorMatchesTheWholeSurnameIgnoringCase() throws Exception {
		PapersTableModel model = model(PaperTransform.AUTHORS);
		// "smith" matches C's "SMITH, J. A." but not B's "Smithson, K.".
		model.selectWithSurname("smith");
		List selected = model.selectedPapers();
		assertEquals(1, selected.size());
		assertEquals("C", ((Paper) selected.get(0)).getTitle());
	}

	@Test
	public void sortingTheAuthorsColumnFollowsTheAuthorListAndReverses() throws Exception {
		PapersTableModel model = model(PaperTransform.AUTHORS);
		// Column 1 is AUTHORS because SELECT is column 0; first authors Adams, Brown, Smithson
		// give ACB.
		model.sortByColumn(1, 1);
		assertEquals("ACB", titles(model));
		model.sortByColumn(1, -1);
		assertEquals("BCA", titles(model));
	}

	@Test
	public void sortingTheCategoriesColumnPutsPapersWithoutCategoriesFirst() throws Exception {
		PapersTableModel model = model(PaperTransform.CATEGORIES);
		model.sortByColumn(1, 1);
		// C has no categories, then Aurora (A) sorts before Shocks (B).
		assertEquals("CAB", titles(model));
	}

	@Test
	public void sortingTheChangedColumnPutsUnchangedPapersFirst() throws Exception {
		PapersTableModel model = model(PaperTransform.CHANGED);
		model.sortByColumn(1, 1);
		assertEquals("B", model.getPaper(2).getTitle());
	}
}
