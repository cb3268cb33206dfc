/*
 * Swing table showing a PapersTableModel, with preset column widths and header clicks that sort
 * and toggle direction. Commands act on highlighted rows: adding a paper, exporting highlighted
 * papers as BibTeX or XML through a temporary PapersDB, and changing the highlight by e-copy
 * status or by inversion. Row indices from the table go straight to model.getPaper.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class PapersTable extends JTable {
	
	/**
	 * Typed copy of the table's model; setModel keeps it in step with JTable's own.
	 */
	private PapersTableModel model;
	
	/**
	 * -999 means no sort yet, a value c >= 0 means ascending by column c, and -1 - c means
	 * descending by c.
	 */
	private int		sortedByColumn;
	
	public PapersTable(PapersTableModel aModel) {
		super(aModel);
		model	= aModel;
		setDefaultRenderer(Object.class, new ToolTippedCellRenderer());
		JTableHeader	header = getTableHeader();
		int	icol;
		// Columns are found by name. A column the model lacks returns -1 and keeps its default
		// width.
		if ((icol = aModel.getColumnIndex("Select")) != -1)
		header.getColumnModel().getColumn(icol)
			.setPreferredWidth(30);
		if ((icol = aModel.getColumnIndex("Changed")) != -1)
			header.getColumnModel().getColumn(icol)
				.setPreferredWidth(30);
		if ((icol = aModel.getColumnIndex("Title")) != -1)
			header.getColumnModel().getColumn(icol)
				.setPreferredWidth(250);
		if ((icol = aModel.getColumnIndex("E-Copy")) != -1)
			header.getColumnModel().getColumn(icol)
				.setPreferredWidth(40);
		sortedByColumn = -999;
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JTableHeader header = (JTableHeader)e.getSource();
				TableColumnModel columnModel = header.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// A click outside any column gives view index -1, which sorts nothing.
				int column = viewColumn == -1 ? -1 : columnModel.getColumn(viewColumn).getModelIndex();
				if (column != -1) {
					// A second click on the same column sorts descending; the stored value then
					// matches no column, so a third click sorts ascending again.
					if (column == sortedByColumn) {
						model.sortByColumn(column, -1);
						// Example for column 2: the first click sorts ascending and stores 2. The
						// second sorts descending and stores -3, and the third matches nothing, so
						// it sorts ascending and stores 2 again.
						sortedByColumn = -1 - column;
					} else {
						model.sortByColumn(column, 1);
						sortedByColumn = column;
					}
				}
			}
		});		
		header.setReorderingAllowed(false);
	}

	public void setModel(TableModel aModel) {
		// JTable's constructor calls setModel, so this override already runs inside super(aModel).
		// A model that is not a PapersTableModel makes the cast throw.
		this.model = (PapersTableModel)aModel;
		super.setModel(aModel);
	}

	public Paper addNewPaper() {
		// With no database loaded there is no prompt and the result is null.
		if (model.hasNoPapersDB())
			return null;
		String title = JOptionPane.showInputDialog(frame(),
			"Enter New Paper's Title");
		// Cancelling the dialog gives a null title, and nothing is added.
		if (title == null) return null;
		Paper newPaper = new Paper(title);
		model.addPaper(newPaper);
		setRowSelectionInterval(0, 0);
		return newPaper;
	}

	public Paper firstHighlightedPaper() {
		int row = getSelectedRow();
		// getSelectedRow is -1 when nothing is highlighted.
		if (row == -1)
			return null;
		return model.getPaper(row);
	}

	public List	highlightedPapers() {
		int[]	rows = getSelectedRows();
		int		size = rows.length;
		List result = new ArrayList();
		for (int i = 0; i < size; i++) {
			// getSelectedRows is in ascending order, so the result follows the table order.
			result.add(model.getPaper(rows[i]));
		}
		return result;
	}

	private String getSavePathFromUser(String title, String extension) {
		FileDialog	dialog = new FileDialog(frame(), title,
			FileDialog.SAVE);
		dialog.setVisible(true);
		String	file = dialog.getFile();
		if (file != null) {
			// The extension is added only when missing: "refs" becomes "refs.bib", while
			// "refs.bib" stays as is. The result is null when the dialog is cancelled.
			if (!file.endsWith(extension))
				file += extension;
			file = new File(dialog.getDirectory(),
				file).getAbsolutePath();
		}
		return file;
	}

	private static void writeTextToFile
		(File file, String text) throws IOException 
	{
		Writer	writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(text);
		} finally {
			if (writer != null)
				writer.close();
		}
	}
	
	public void saveHighlightedPapersAsBibTeX() {
		String	path = getSavePathFromUser(
			"Save Highlighted As BibTeX", ".bib");
		if (path != null) {
			// The list constructor skips journal exclusion, so every highlighted paper is
			// included; toBibTeX still leaves out trashed ones.
			PapersDB	db = new PapersDB(highlightedPapers());
			String bibtex = db.toBibTeX();
			try {
				writeTextToFile(new File(path), bibtex);
			} catch (IOException ioe) {
				// Write errors are shown to the user instead of being thrown.
				WTools.warnUserOf(ioe);
			}
		}
	}

	
	public void saveHighlightedPapersAsXml() {
		String	path = getSavePathFromUser(
			"Save Highlighted As XML", ".xml");
		if (path != null) {
			PapersDB	db = new PapersDB(highlightedPapers());
			try {
				db.serializeTo(path);
			} catch (IOException ioe) {
				WTools.warnUserOf(ioe);
			}
		}
	}
	
	private Frame frame() {
		return JOptionPane.getFrameForComponent(this);
	}
	
	// This highlights all rows for which model.getPaper(row)
	// does not have an electronic copy, and unselects all
	// rows for which model.getPaper(row) is available locally.
	public void highlightIffNoECopy() {
		int	size = model.getRowCount();
		for (int i = 0; i < size; i++) {
			if (model.getPaper(i).haveElectronicCopy()) {
				removeRowSelectionInterval(i, i);
			} else {
				addRowSelectionInterval(i, i);
			}
		}
	}
	
	public void invertHighlighted() {
		// The current highlight is saved before selectAll overwrites it. With five rows and rows 1
		// and 3 highlighted, rows 0, 2 and 4 end up highlighted.
		int[]	rows = getSelectedRows();
		int		size = rows.length;
		selectAll();
		for (int i = 0; i < size; i++) {
			int row = rows[i];
			removeRowSelectionInterval(row, row);
		}
	}
	 
}
