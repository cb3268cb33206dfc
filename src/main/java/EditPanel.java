/*
 * Builds the editing view of the papers database: a table of papers above a scrolling editor, plus
 * a File and Delete menu bar handed out through menuBar(). A selection listener on the table feeds
 * the first highlighted paper to the editor, while the menu actions work on the table's
 * highlighted rows or on its model. Create HTML runs on a background thread: it saves the
 * application, writes XHTML and a copy of the database file into an html folder, and then enables
 * Publish HTML. Publish HTML disables its own item and hands that item to the publish helper.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements MenuBarProvider so callers can fetch the menu bar built in the constructor.
 */
public class EditPanel extends JPanel implements MenuBarProvider {
	private DBUpdater application;
	private PapersDB database;
	private PapersTable table;
	private JMenuBar menuBar;
	private JMenuItem createHtmlMenuItem;
	private JMenuItem publishHtmlMenuItem;
	private PapersTableModel model;
	
	public EditPanel(DBUpdater application,PapersDB aPapersDB) {
		this.application=application;
		// The menu listeners read table and model only when they fire, so building the menu before
		// those fields are assigned works.
		menuBar=createMenuBar();
		database=aPapersDB;
		// the editor's check list offers every category of the database from the start
		CategoryMap.defaultCategoryMap().addCategoriesOf(aPapersDB);
		JPanel tablePanel=new JPanel(new BorderLayout());
		// The model wraps the whole database with these column transforms, and the Delete menu's
		// trash and untrash actions go straight to it.
		model=new SelectedPapersTableModel(
				aPapersDB,
				new PaperTransform[] { 
						PaperTransform.CHANGED,
						PaperTransform.TITLE,
						PaperTransform.JOURNAL,
						PaperTransform.AUTHORS,
						PaperTransform.DATE,
						PaperTransform.IMPORT_DATE, 
						PaperTransform.CITATIONS, 
						PaperTransform.CATEGORIES,
						PaperTransform.E_COPY 
					}
			);
		table= new PapersTable(model);
        tablePanel.add(new JScrollPane(table),BorderLayout.CENTER);
        JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton addPaper=new JButton("Add Paper...");
        addPaper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.addNewPaper();
			}
		});
        buttonPanel.add(addPaper);
        tablePanel.add(buttonPanel,BorderLayout.NORTH);
		// When several rows are highlighted, only the first is edited and the count is logged.
		final PaperEditorPanel editor=new PaperEditorPanel();
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						editor.setPaper(table.firstHighlightedPaper());
						if(table.getSelectedRowCount()>1)      
							Util.getLogger("").info(table.getSelectedRowCount()+" papers selected");
					}
				}
		);
		JSplitPane splitPane=new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				tablePanel,
				new JScrollPane(editor)
		);
		// Gives the table 300 pixels above the editor at startup.
		splitPane.setDividerLocation(300);
		setLayout(new BorderLayout());
		add(splitPane,BorderLayout.CENTER);
	}
	private JMenuBar createMenuBar() {
		JMenuBar menuBar=new JMenuBar();
		JMenu fileMenu=new JMenu("File");
		fileMenu.add(WTools.createSaveMenuItem(application));				
		JMenuItem saveHighlightedAsXml=new JMenuItem("Save Highlighted As XML...");
		saveHighlightedAsXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.saveHighlightedPapersAsXml();
			}
		});
		fileMenu.add(saveHighlightedAsXml);
		JMenuItem saveHighlightedAsBibTeX=new JMenuItem("Save Highlighted As BibTeX...");
		saveHighlightedAsBibTeX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.saveHighlightedPapersAsBibTeX();
			}
		});
		fileMenu.add(saveHighlightedAsBibTeX);
		// Kept in fields so the HTML actions can disable and re-enable their own items.
		createHtmlMenuItem=new JMenuItem(createWriteToHtmlAction());
		fileMenu.add(createHtmlMenuItem);
		publishHtmlMenuItem=new JMenuItem(createPublishHtmlAction());
		fileMenu.add(publishHtmlMenuItem);
		// Publishing starts disabled, and only a Create HTML run that reaches its enable step
		// turns it on.
		publishHtmlMenuItem.setEnabled(false);
		fileMenu.add(WTools.createQuitMenuItem(application));		
		menuBar.add(fileMenu);
		JMenu trashMenu=new JMenu("Delete");
		trashMenu.add(new JMenuItem(createTrashAction()));		
		trashMenu.add(new JMenuItem(createUntrashAction()));		
		menuBar.add(trashMenu);
		return menuBar;
	}
	private Action createTrashAction() {
		return new AbstractAction("Delete Highlited") {
			public void actionPerformed(ActionEvent e) {
				// Trashes every highlighted row by index; Undelete passes no rows, so what it
				// restores is decided by the model.
				model.trash(table.getSelectedRows());
			}
		};
	}
	private Action createUntrashAction() {
		return new AbstractAction("Undelete") {
			public void actionPerformed(ActionEvent e) {
				model.untrash();
			}
		};
	}
	private Action createPublishHtmlAction() {
		return new AbstractAction("Publish HTML") {
			public void actionPerformed(ActionEvent e) {
				// Disabled before the call, and the item itself is handed to OsUtil.publishHtml.
				publishHtmlMenuItem.setEnabled(false);
				OsUtil.publishHtml(null,publishHtmlMenuItem);
			}
		};
	}

	private Action createWriteToHtmlAction() {
		return new AbstractAction("Create HTML") {
			public void actionPerformed(ActionEvent e) {
				// Stays greyed out until the worker's finally block re-enables it, so two runs
				// cannot overlap from the menu.
				createHtmlMenuItem.setEnabled(false);
				final File folder=new File(DBUpdater.PAPERS_DB_FOLDER,"html");
				final String folderName=folder.toString();
				// mkdir returns false when the folder already exists; that result is ignored so
				// later runs reuse the folder.
				folder.mkdir();
				// Saving, writing and copying run off the event thread, so the window stays
				// responsive during the export.
				new Thread(new Runnable() {
					public void run() {
						try {
							// Saves first so that the database file copied below matches what is
							// in memory.
							application.save();
							database.writeXhtml(folderName);
							// Try-with-resources closes both streams even if OsUtil.transfer
							// throws, and any existing papers_website.xml is overwritten.
							try (InputStream in=new FileInputStream(DBUpdater.PAPERS_DB_FILENAME);
									OutputStream out=new FileOutputStream(new File(folder,"papers_website.xml"))) {
								OsUtil.transfer(in,out);
							}
							// only a complete local copy may be published
							publishHtmlMenuItem.setEnabled(true);
							File indexFile=new File(folder,"index.html");
							JOptionPane.showMessageDialog(
									null,
									new String[]{"Bringing up local copy of HTML.","Use the \"Publish HTML\" action to ","make it publically available"},
									"message",
									JOptionPane.INFORMATION_MESSAGE
							);
							OsUtil.openWebPage(indexFile.toURI().toURL().toString());
						} catch (Exception e) {
							WTools.warnUserOf(e);
						} finally {
							createHtmlMenuItem.setEnabled(true);
						}
					}
				}).start();
			}
		}; 
	}
	/**
	 * Lets outside code turn Create HTML back on.
	 */
	public void enableWriteToHtml(){
		createHtmlMenuItem.setEnabled(true);
	}
	public JMenuBar menuBar() {
		return menuBar;
	}
}
