/*
 * Shows only the database's selected papers by changing which papers the inherited table model
 * fetches.
 */
import java.util.List;

public class SelectedPapersTableModel extends PapersTableModel {

	public SelectedPapersTableModel(
		PapersDB aPapersDB,
		PaperTransform[] columns) {
			super(aPapersDB, columns);
	}
	
	protected List getPapersFromDB(PapersDB aPapersDB) {
		return aPapersDB.selectedPapers();
	}
}
