import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Manages a table model for Papers. Provides an index of Papers that
 * hides those that have been marked as trash. Provides a sort of the paper 
 * index. Provides an enumeration of indexed Papers.
 * <br>
 * <br>
 * Keeps track of an index of papers that routes around the trash marked
 * papers. Provides a facility for sorting this index.  So conceptually it takes
 * a PapersDB (the connection to the global list of Papers) and sorts it so the
 * Table can display it.
 */
public class PapersTableModel
	extends AbstractTableModel 
	implements PapersDBListener 
{
	/**
	 * The global PapersDB.
	 */
	private PapersDB database;
	
	/**
	 * The indicies into the columns of the table and their attributes. 
	 */
	private PaperTransform columnOps[];
	
	/**
	 * The actual indexed set of Papers.  There may be missing elements from the papersList
	 * due to the fact that some Papers have been marked as trash.
	 */
	private List papersList = new ArrayList();
	
	/**
	 * Set of Papers that have been marked as trash.  Used to undelete them.
	 */
	private List trashList = new ArrayList();

	/**
	 * There may be missing Papers, but they correspond to Papers marked as trash.
	 * totalSize is what the rowCount for the table model tells JTable.
	 */
	int totalSize;
	
	/**
	 * The basic indexing trick. Takes an index into non trashed rows to an index
	 * into papersList. trashMap[] keeps rows consistent if new Papers are added or
	 * marked as trash.
	 */
	private int trashMap[];
	
	public PapersTableModel(
		PapersDB aPapersDB, 
		PaperTransform columns[]) {
		// The column array is cloned so later changes to the caller's array do not alter this
		// model's columns.
		columnOps = columns.clone();
		setPapersDB(aPapersDB);
	}
	
	/**
	 * Initializes (or re-initializes) the PapersTableModel.
	 * @param aPapersDB - The database to display from.
	 */
	public void setPapersDB(PapersDB aPapersDB) {
		// Swaps listener registration only when the database actually changes, so the same
		// database is never registered twice.
		if (aPapersDB != database) {
			if (database != null) {
				database.removePapersDBListener(this);
			}	
			database = aPapersDB;
			// The trash list is emptied only for another database, so untrash still reaches
			// papers trashed before a refresh.
			trashList = new ArrayList();
			if (database != null)
				database.addPapersDBListener(this);			
		}
		
		if (database != null) {
			// The list is refetched from the database.
			papersList = getPapersFromDB(database);
		}
		// Always rebuilds trashMap, because the paper list may have changed size or order.
		updateState();		
	}
	
	/**
	 * Caches the set of papers to display in a local list.  This method may
	 * be overridden to listen to a different subset of the papers.
	 * @param aPapersDB - The global PapersDB.
	 * @return A List of the Papers that this PapersTableModel should display. 
	 */
	protected List getPapersFromDB(PapersDB aPapersDB) {
		return aPapersDB.papers();
	}
	
	/**
	 * @return true if there is no Paper Database. 
	 */
	public boolean hasNoPapersDB() {
		return database == null;
	}
	
	/**
	 * Adds an externally found paper to the list of papers.
	 */
	public void addPaper(Paper aPaper) {
		if (database != null) {
			database.addPaperQuietly(aPaper);
			// Rebuilding the state is what makes the new paper visible. The event then reports
			// only row 0 as inserted, whatever position the paper took.
			setPapersDB(database);
			fireTableRowsInserted(0, 0);
		}	
	}

	/**
	 * @param name - The name of a column.
	 * @return the index of the column with that name or -1 if there
	 *         is no column named name.
	 */
	public int getColumnIndex(String name) {
		for ( int i = 0; i < columnOps.length; i ++) 
			if (columnOps[i].name().equals(name)) return i;
		return -1;
	}
	
	/**
	 * @param column - The index of a column.
	 * @return the name of the column at that index.
	 */
	public String getColumnName(int column) {
    	return columnOps[column].name();
    }

	/**
	 * @param column - The index of a column.
	 * @return the type of objects displayed in that column.
	 */
	public Class getColumnClass(int column) {
		return columnOps[column].valueClass();
	}

	/**
	 * @return the number of columns. Every row has the same
	 *          number of columns. Every column is populated 
	 *          for every row.
	 */	
	public int getColumnCount() {
    	return columnOps.length;
    }

	/**
	 * Re-index the table for display by JTable.
	 */
	private void updateState() {
		// Rebuilds trashMap so that entries 0..totalSize-1 map visible rows to papersList
		// positions. For example, if paper 1 of 4 is trash, trashMap begins 0,2,3 and totalSize is
		// 3.
		totalSize = 0;
		trashMap = new int[papersList.size()];
		for (int i = 0; i < papersList.size(); i ++) {
			Paper p = (Paper)papersList.get(i);
			if (! p.isTrash()) {
				trashMap[totalSize ++] = i;
			}
		}		
	}
			
	/**
	 * @return the number of rows. Every row has the same
	 *         number of columns. Every column is populated 
	 *         for every row.
	 */
    public int getRowCount() {
    	return totalSize;
    }

    
	/**
	 * Does a _primary_ sort by column.
	 * @param column - The paper column
	 */
	public void sortByColumn(
		final int column,
		final int sortDirection) {
		final PaperTransform op = columnOps[column];
		// Sorts the full list, trash included. trashMap must then be rebuilt because every stored
		// position is stale.
		Collections.sort(papersList, new Comparator() {
			public int compare(Object o1, Object o2) {
				Paper p1 = (Paper) o1;
				Paper p2 = (Paper) o2;
				// sortDirection multiplies the comparison, so 1 keeps ascending order and -1
				// reverses it.
				return op.comparableFor(p1).compareTo(op.comparableFor(p2)) * sortDirection;
			}
		});
		updateState();
		fireTableDataChanged();
	}

	public void select(int[] rows) { 
		int length = rows.length;
		// Clears selection on every paper, trashed ones too, before marking the given visible
		// rows.
		for (int i = 0; i < papersList.size(); i ++) {
			((Paper)papersList.get(i)).setIsSelected(false);
		}
		for (int i = 0; i < length; i ++) {
			getPaper(rows[i]).setIsSelected(true);
		}
		fireIncludeCellsChanged();
	}
	
	/**
	 * Marks the Papers at rows as trash.  Which means there
	 * still are Paper objects for the rows, but that the Papers
	 * are no longer connected to the table.
	 * @param rows - the indices of the rows to mark as trash.
	 */
	public void trash(int[] rows) {
		int length = rows.length;
		for (int i = 0; i < length; i ++) {
			// Rows are looked up through the current trashMap, which is not rebuilt until every
			// row in the batch is marked.
			getPaper(rows[i]).setTrash(true);
			trashList.add(getPaper(rows[i]));
		}
		updateState();	
		fireTableDataChanged();
	}
	
	/**
	 * Undeletes the last Paper deleted.
	 */
	public void untrash() {
		// Acts as a stack, restoring the most recently trashed paper first; with nothing trashed
		// it does nothing.
		if (trashList.isEmpty())
			return;
		Paper removed = (Paper)trashList.remove(trashList.size() - 1);
		removed.setTrash(false);
		updateState();
		fireTableDataChanged();
	}

	/**
	 * Marks every Paper as selected.
	 */
	public void selectAll() {
		setAllSelections(true);
	}

	/**
	 * Marks no Papers as selected.
	 */
	public void selectNone() {
		setAllSelections(false);
	}
	
	/**
	 * Marks any Paper with an ECopy as unselected and any Paper
	 * without an ECopy as selected.
	 */
	public void selectNoECopy() {
		// This loop and the similar ones below go through getPaper, so trashed papers are skipped.
		for (int i = 0; i < totalSize; i ++) { 
			getPaper(i).selectIffNoECopy();
		}
		fireIncludeCellsChanged();
	}

	/**
	 * Marks any Paper with an author matching 'surname' as selected and
	 * any other as unselected.
	 */
	public void selectWithSurname(String surname) {
		for (int i = 0; i < totalSize; i ++) { 
			getPaper(i).selectIffHasAuthor(surname);
		}
		fireIncludeCellsChanged();
	}

	
	/**
	 * Inverts the selection of every Paper.  Selected
	 * Papers go to unselected papers and unselected
	 * papers become selected.
	 */
	public void invertSelection() {
		for (int i = 0; i < totalSize; i ++) { 
			getPaper(i).invertIsSelected();
		}
		fireIncludeCellsChanged();
	}
	
	private void fireIncludeCellsChanged() {
		for (int i = 0; i < totalSize; i ++) { 			
			// Only column 0 is reported as changed, so the selection state is expected in the
			// first column.
			fireTableCellUpdated(i, 0);
		}		
	}

	private void setAllSelections(boolean select) {
		for (int i = 0; i < totalSize; i ++) { 
			getPaper(i).setIsSelected(select);
		}
		fireIncludeCellsChanged();
	}
	
	public Paper getPaper(int row) {
		// Converts a visible row into a papersList position, which skips trashed papers.
		return (Paper)papersList.get(trashMap[row]);
	}
	
	/**
	 * @return the value at row, column
	 */
    public Object getValueAt(int row, int column) {
    	return columnOps[column].valueFor(getPaper(row));
	}
    
    /**
     * @param row 
     * @param column
     * @return true if the cell at row, column can be changed.
     */
    public boolean isCellEditable(int row, int column) {
    	return columnOps[column].isEditable();
	}

    /**
     * Assigns value to the cell at row, column.
     */
	public void setValueAt(Object value, int row, int column) {
		columnOps[column].setValueFor(getPaper(row), value);
    }

	/**
	 * @return A List<Paper> of the papers that were manually
	 *         selected.
	 */
	public List selectedPapers() {
		List selected = new ArrayList();
		for (int i = 0; i < totalSize; i ++) {
			if (getPaper(i).isSelected()) 
				selected.add(getPaper(i));
		}
		return selected;
	}
	
	/**
	 * @return A List<Paper> of the papers that were manually
	 *         un-selected.
	 */
	public List unselectedPapers() {
		List notSelected = new ArrayList();
		for (int i = 0; i < totalSize; i ++) {
			if (! getPaper(i).isSelected()) 
				notSelected.add(getPaper(i));
		}
		return notSelected;		
	}

	/**
	 * Adjusts the table model to keep up with external changes to the
	 * underlying PapersDB.  (Or destructive changes just made through
	 * this model.) 
	 * @param aPapersDB
	 */
	public void databaseChanged(PapersDB aPapersDB) {
		// Rebuilds from the database before firing, so JTable reads the refreshed rows.
		setPapersDB(aPapersDB);
		fireTableDataChanged();
	}
}
