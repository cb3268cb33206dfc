/*
 * Shows newly found papers that are not yet in the current database so the user can pick, delete
 * or import them. The constructor first strips from the new database every paper the current one
 * already holds, then builds a table model with a SELECT column over what remains. Import and
 * Delete both remove papers from the new database and merge them into the current one; Delete also
 * marks them as trash and stacks them in trashedList so Undelete can move the last one back. After
 * each move the application is asked to report database status.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportPanel extends JPanel implements MenuBarProvider {
	private DBUpdater application;
	private PapersDB newPapersDB;
	private PapersDB currentPapersDB;
	private PapersTableModel model;
	private PapersTable table;
	/**
	 * First highlighted paper, updated by the selection listener and read by Display PDF; null
	 * when nothing is highlighted.
	 */
	private Paper selectedPaper;
	private JMenuBar menuBar;
	/**
	 * Used as a stack, and Undelete pops from its end.
	 */
	private ArrayList trashedList; // papers moved from new to current by deleting

	public ImportPanel(DBUpdater application,PapersDB newPapers,PapersDB currentPapers) {
		super();
		this.application=application;
		this.newPapersDB =newPapers;
		this.currentPapersDB=currentPapers;
		trashedList=new ArrayList(10);
		
		{
			// The count is taken before removal so an empty result can tell nothing found from all
			// duplicates; for example, 5 found and all 5 already present gives the warning.
			int newPaperCount=newPapersDB.size();
			// Changes the caller's new-papers database in place.
			newPapersDB.removeAll(currentPapersDB);
			if(newPapersDB.size()==0){
				if(newPaperCount==0) {
					Util.getLogger("").info("no new papers");
				} else {
					Util.getLogger("").warning(
							"newly discovered papers were already in database");
				}			
			}			
		}

		menuBar=createMenuBar();
		setLayout(new BorderLayout());
		model=new PapersTableModel(
			newPapersDB,
			new PaperTransform[] {
				PaperTransform.SELECT,
				PaperTransform.TITLE,
				PaperTransform.JOURNAL,
				PaperTransform.AUTHORS, 
				PaperTransform.DATE,
				PaperTransform.E_COPY 
			}
			

		);

		table= new PapersTable(model);
        JScrollPane scrollPane=new JScrollPane(table);
        // Sets the table's preferred viewport to 500 by 300, which the scroll pane uses as its
        // preferred size.
        table.setPreferredScrollableViewportSize(new Dimension(500,300));
        final JButton viewPdfButton=new JButton(getViewPdfAction());
        // Starts disabled because no row is highlighted yet.
        viewPdfButton.setEnabled(false);        
		table.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectedPaper=table.firstHighlightedPaper();
					// The selection can be empty, in which case selectedPaper is null and the
					// button is turned off.
					viewPdfButton.setEnabled(selectedPaper!=null && selectedPaper.haveElectronicCopy());
					if(selectedPaper!=null) {
						if(table.getSelectedRowCount()>1)      
							Util.getLogger("").info(table.getSelectedRowCount()+" papers selected");
					}
				}
			}
		);
		add(scrollPane,BorderLayout.CENTER);
		JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
		buttonPanel.add(viewPdfButton);
		add(buttonPanel,BorderLayout.SOUTH);
	}
	private Action getViewPdfAction() {
		return new AbstractAction("Display PDF") {
			public void actionPerformed(ActionEvent e) {
				// Reached only while the button is enabled, which requires a non-null
				// selectedPaper that has an electronic copy.
				Util.displayPdf(selectedPaper);
			}
		};
	}
	private JMenuBar createMenuBar() {
		JMenuBar menuBar=new JMenuBar();
		JMenu fileMenu=new JMenu("File");
		fileMenu.add(WTools.createSaveMenuItem(application));		
		fileMenu.add(WTools.createQuitMenuItem(application));		
		menuBar.add(fileMenu);

		JMenu selectMenu=new JMenu("Select");
		JMenuItem selectAll=new JMenuItem("Select All");
		selectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.selectAll();
			}
		});
		selectMenu.add(selectAll);
		JMenuItem selectNone=new JMenuItem("Select None");
		selectNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.selectNone();
			}
		});
		selectMenu.add(selectNone);

		JMenuItem selectNoECopy=new JMenuItem("Select No E-Copy");
		selectNoECopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.selectNoECopy();
			}
		});
		selectMenu.add(selectNoECopy);		

		JMenuItem selectAuthor=new JMenuItem("Select Author...");
		selectAuthor.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {		
		        // Cancel returns null and is ignored, but an empty entry is still passed to the
		        // model.
		        String surname=JOptionPane.showInputDialog(
		        		frame(),
		        		"Enter A Surname",
		        		"Select Papers By Author",
		        		JOptionPane.PLAIN_MESSAGE
			        );
		        if(surname!=null)
		        	model.selectWithSurname(surname);
			}
		});
		selectMenu.add(selectAuthor);
		JMenuItem selectHighlighted=new JMenuItem("Selected Highlighted Rows");
		selectHighlighted.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Turns the table's highlighted rows into the model's selection, which is separate
				// from highlighting and is what Import Selected moves.
				model.select(table.getSelectedRows());
			}
		});
		selectMenu.add(selectHighlighted);
		JMenuItem invertSelection=new JMenuItem("Invert Selection");
		invertSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.invertSelection();
			}
		});
		selectMenu.add(invertSelection);
		menuBar.add(selectMenu);
		
		JMenu trashMenu=new JMenu("Delete");
		trashMenu.add(new JMenuItem(createTrashAction()));		
		trashMenu.add(new JMenuItem(createUntrashAction()));		
		menuBar.add(trashMenu);

		JMenu importMenu=new JMenu("Import");
		importMenu.add(new JMenuItem(createImportAction()));
		menuBar.add(importMenu);

		return menuBar;
		
	}
	private Action createTrashAction() {
		return new AbstractAction("Delete Highlited") {
			public void actionPerformed(ActionEvent e) {
				// deleted papers go to the current database marked as trash, and are kept here for undelete
				ArrayList trashList=new ArrayList();
				// With no rows highlighted the loop does nothing and the database calls receive an
				// empty PapersDB.
				int[] rows=table.getSelectedRows();
				for (int i = 0; i < rows.length; i++) {
					Paper p=model.getPaper(rows[i]);
					// The trash flag is set before the merge, so the current database receives
					// these papers already marked.
					p.setTrash(true);
					trashList.add(p);
				}
				PapersDB chosen=new PapersDB(trashList);
				newPapersDB.removeAll(chosen);
				currentPapersDB.mergeWith(chosen);
				// Appended in row order, so Undelete restores the last row of the most recent
				// delete first.
				trashedList.addAll(trashList);			
				DBUpdater.getInstance().reportDBStatus();
				// The model is refreshed explicitly after the removal.
				model.databaseChanged(newPapersDB);
			}
		};
	}
	private Action createUntrashAction() {
		return new AbstractAction("Undelete") {
			public void actionPerformed(ActionEvent e) {
				if(trashedList.size()>0){
					// Takes from the end, so repeated Undeletes restore papers in reverse order of
					// deletion; an empty list does nothing.
					Paper p=(Paper)trashedList.remove(trashedList.size()-1);
					p.setTrash(false);
					ArrayList trashList=new ArrayList();
					trashList.add(p);
					PapersDB chosen=new PapersDB(trashList);
					// Reverses a delete: out of the current database, unmarked, and back into the
					// new one.
					currentPapersDB.removeAll(chosen);
					newPapersDB.mergeWith(chosen);
					DBUpdater.getInstance().reportDBStatus();
					model.databaseChanged(newPapersDB);				
				}
			}
		};
	}
	private Action createImportAction() {
		return new AbstractAction("Import Selected") {
			public void actionPerformed(ActionEvent e) {
				// Each chosen paper is flagged changed and stamped with today's import date before
				// it moves.
				List  papers=model.selectedPapers();
				for (int i = 0; i < papers.size(); i++) {
					Paper p = (Paper) papers.get(i);
					p.setChanged(true);
					p.setImportDate(PaperDate.today());
				}
				// selectedPapers is asked again after the loop, and this second list is what gets
				// moved.
				PapersDB chosen=new PapersDB(model.selectedPapers());
				// The model follows newPapersDB as its listener, so removeAll refreshes it.
				newPapersDB.removeAll(chosen);
				currentPapersDB.mergeWith(chosen);
				DBUpdater.getInstance().reportDBStatus();
			}
		};
	}

	private Frame frame() {
		// Used as the author dialog's parent; Swing falls back to a shared root frame when the
		// panel is not inside a Frame.
		return JOptionPane.getFrameForComponent(this);
	}
	public JMenuBar menuBar() {
		return menuBar;
	}

}
