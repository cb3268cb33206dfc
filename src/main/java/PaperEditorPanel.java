/*
 * Builds a Swing editor that shows one Paper: read-only title, bibcode and ADS fields, a
 * categories table, an authors panel, a summary of unsaved changes, the local e-copy path with its
 * buttons, and citation and submission panels. setPaper swaps in the paper, fills or clears every
 * widget, and ends with setFieldsEnabled, which turns the display, download and ADS buttons on
 * only when the paper has a local copy, an available copy or an ADS URL. The button handlers that
 * read paper depend on this, because the controls start disabled and stay disabled while no paper
 * is set. Choosing a file copies it into the PDFs database folder unless a file of that name is
 * already there, then records its relative name through setPrint.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class PaperEditorPanel extends JPanel {

    /**
     * The paper being shown, or null when nothing is selected; setPaper is the only place it
     * changes.
     */
    private Paper paper;
    
    private JTextField titleField;
    private CategoriesTableModel categoriesModel;
    private JTable categoriesTable;
    private JButton addCategory;
    private JButton chooseFile;
    private JButton displayPdf;
    private JButton downloadPdf;
    private JButton linkToAds;
    private JTextField ecopyField;
    private JTextField bibcodeField;
    private JTextField uriField;
    
    private CitationPanel citationPanel;
    private CitationPanel submissionPanel;
    
    private AuthorsPanel authorsPanel;
    
    /**
     * Shows the text of the paper's getChanges(), or is empty when the paper is unchanged or no
     * paper is set.
     */
    private JLabel changedLabel;

    /**
     * constructs an instance of the panel and adds all of its swing widgets, etc...
     */
    public PaperEditorPanel() {
        // Every row is stacked in this vertical box, which is added to the panel as a single child
        // at the end of the constructor.
        Box vertBox = Box.createVerticalBox();
        vertBox.setAlignmentX(LEFT_ALIGNMENT);
        
        // title
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(10));
        box.add(new JLabel("Title: "));
        titleField = new JTextField(80);
        titleField.setEditable(false);
        box.add(titleField);
        box.add(Box.createGlue());
        vertBox.add(box);
        vertBox.add(Box.createVerticalStrut(3));
        
        // bibcode
        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(10));
        box.add(new JLabel("Bibcode: "));
        bibcodeField = new JTextField(30);
        box.add(bibcodeField);
        bibcodeField.setEditable(false);
        box.add(Box.createGlue());
        vertBox.add(box);
        vertBox.add(Box.createVerticalStrut(3));
        
        // uri
        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(10));
        box.add(new JLabel("ADS: "));
        uriField = new JTextField(80);
        box.add(uriField);
        uriField.setEditable(false);
        box.add(Box.createGlue());
        vertBox.add(box);
        vertBox.add(Box.createVerticalStrut(3));
        
        // categories and authors
        JPanel catAuthorPanel = new JPanel();
        catAuthorPanel.setLayout(new BoxLayout(catAuthorPanel, BoxLayout.X_AXIS));
        
        JPanel categoriesPanel = new JPanel( new BorderLayout() );
        categoriesPanel.add( new JLabel("Categories:", JLabel.LEFT), BorderLayout.NORTH );
        categoriesModel = new CategoriesTableModel();
        categoriesTable = new JTable( categoriesModel );
        // Column 0 gets a narrow preferred width of 20 pixels, leaving the remaining table width
        // to the other columns.
        categoriesTable.getColumnModel().getColumn(0).setPreferredWidth(20);
        JScrollPane categoriesScroller = new JScrollPane( categoriesTable );
        categoriesTable.setPreferredScrollableViewportSize(new Dimension(200, 150));
        categoriesPanel.add(empanel(categoriesScroller, FlowLayout.CENTER), BorderLayout.CENTER);
        addCategory = new JButton("Add Category...");
        addCategory.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String newCategory = JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(addCategory),
                        "Enter A New Category Name",
                        "Add A Category",
                        JOptionPane.PLAIN_MESSAGE);
                // A cancelled dialog returns null, so nothing is added. A new name goes into the
                // shared default category map, not into the current paper.
                if ( newCategory != null ) CategoryMap.defaultCategoryMap().addCategory( newCategory );
            }
        } );
        categoriesPanel.add(empanel(addCategory, FlowLayout.RIGHT), BorderLayout.SOUTH);
        catAuthorPanel.add(empanel(categoriesPanel, FlowLayout.CENTER));
        
        authorsPanel = new AuthorsPanel();
        authorsPanel.add(new JLabel("Authors:", JLabel.LEFT), BorderLayout.NORTH);
        // The preferred width of 100 limits the authors column inside the horizontal BoxLayout,
        // and the zero height lets the row take its height from its siblings.
        authorsPanel.setPreferredSize(new Dimension(100, 0));
        catAuthorPanel.add(authorsPanel);
        
        JPanel padPanel = new JPanel();
        // With this preferred width of 300, the changes column takes the widest share of the
        // categories-and-authors row.
        padPanel.setPreferredSize(new Dimension(300,0));
        padPanel.setLayout(new BoxLayout(padPanel, BoxLayout.Y_AXIS));
        catAuthorPanel.add(padPanel);
        
        padPanel.add(new JLabel("Changes:", JLabel.LEFT));
        changedLabel = new JLabel("", JLabel.LEFT);
        padPanel.add(changedLabel);
        padPanel.add(Box.createVerticalGlue());
        
        vertBox.add(catAuthorPanel);
        
        // local e-copy
        vertBox.add(new JLabel("Local E-Copy:", JLabel.LEFT));
        ecopyField = new JTextField(30);
        ecopyField.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPaperPrintFromECopyField();
            }
        } );
        // Listens for every text edit, while the action listener above fires only on Enter, so
        // both paths run the same handler.
        WTools.addDocumentListener(ecopyField, new DocumentAdapter() {
            public void documentUpdated() {
                setPaperPrintFromECopyField();
            }
        } );
        JPanel ecopyPanel = empanel(ecopyField, FlowLayout.LEFT);
        
        chooseFile = new JButton("Choose File...");
        chooseFile.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ev) {
                FileDialog dialog = new FileDialog( JOptionPane.getFrameForComponent(chooseFile), "Locate Local E-Copy");
                dialog.setVisible(true);
                // getFile returns null when the user cancels the dialog, and the whole handler is
                // then skipped.
                String file = dialog.getFile();
                if ( file != null ) {
                    try {
                        File inFile = new File(dialog.getDirectory(), file);
                        // Only the file name is kept, so choosing /some/dir/a.pdf gives
                        // "PDFs/a.pdf", which is copied to DBUpdater.PDFS_DB_FOLDER/PDFs/a.pdf.
                        String dbName = "PDFs/" + inFile.getName();
                        // A file already found under that database name is not copied again; the
                        // paper is simply pointed at the existing one.
                        if ( Util.getFileFromPDFsDB(dbName) == null ) {
                            File outFile = new File(DBUpdater.PDFS_DB_FOLDER, dbName);
                            try ( InputStream in = new FileInputStream( inFile );
                                  OutputStream out = new FileOutputStream(outFile) ) {
                                OsUtil.transfer( in, out );
                            }
                            // give them a chance to delete the source file
                            int deleteOption = JOptionPane.showConfirmDialog( PaperEditorPanel.this, 
                                    "File copied.  Delete source" + inFile + "?", "Delete source file", JOptionPane.YES_NO_OPTION);           
                            if ( deleteOption == JOptionPane.YES_OPTION ) inFile.delete();
                        } else {
                            Util.getLogger("").info( "file was already in PDFs directory, and is now referenced in database.");
                        }
                        // Runs for both a new copy and an existing file. An IOException skips it,
                        // so the paper's print is left unchanged.
                        setPrint( dbName );
                    } catch ( IOException e ) {
                        WTools.warnUserOf(e);
                    }
                }
            }
        } );
        ecopyPanel.add(chooseFile);
        
        displayPdf = new JButton("Display PDF");
        displayPdf.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only for a paper with a local electronic copy, or after a
                // print path has been set.
                Util.displayPdf(paper);
            }
        } );
        displayPdf.setToolTipText( "Display the PDF in an external viewer");
        ecopyPanel.add( displayPdf );
        
        downloadPdf = new JButton("Download PDF");
        downloadPdf.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                downloadPdf();
            }
        } );
        downloadPdf.setToolTipText( "Points browser to download PDF");
        ecopyPanel.add( downloadPdf );

        linkToAds = new JButton("ADS Page");
        linkToAds.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only when getAdsURL() is non-null, so toString is not
                // called on null here.
                OsUtil.openWebPage( paper.getAdsURL().toString() );
            }
        } );
        linkToAds.setToolTipText( "Points browser to record on ADS website");
        ecopyPanel.add( linkToAds );
        
        vertBox.add(ecopyPanel);
        
        vertBox.add(new JLabel("Citation:", JLabel.LEFT));
        citationPanel = new CitationPanel();
        vertBox.add(citationPanel);

        vertBox.add(new JLabel("Submission:", JLabel.LEFT));
        submissionPanel = new CitationPanel();
        vertBox.add(submissionPanel);
        
        // Starts with every control disabled, because no paper is set until setPaper is called.
        setFieldsEnabled( false );
        
        vertBox.add(Box.createGlue());
        // JPanel's default FlowLayout gives vertBox its preferred size instead of stretching it.
        add(vertBox);
    }
    
    /**
     * used to create a JPanel that wraps a JComponent (or stack of components) in a FlowLayout,
     * with a particular alignment. makes it easy to get something to actually show up with the
     * width expected based on its preferredSize or packing.
     * 
     * @param aComponent
     * @param flowLayoutHint 
     */
    private static JPanel empanel(JComponent aComponent, int flowLayoutHint) {
        // FlowLayout keeps the component at its preferred size and aligns it using the hint, for
        // example FlowLayout.RIGHT for the add-category button.
        JPanel panel = new JPanel( new FlowLayout(flowLayoutHint) );
        panel.add( aComponent );
        return panel;
    }
    /**
     * adds the given component to this panel by first wrapping it in an aligned JPanel
     */
    private void addInNewPanel(JComponent aComponent) {
        // Adds the wrapped component straight to this panel, beside vertBox, using left alignment.
        add(empanel(aComponent, FlowLayout.LEFT));
    }
    private void addLabel(String text) {
        // Text is trailing-aligned and pinned to the top, so a label placed next to a tall
        // component stays at its upper edge.
        JLabel label = new JLabel(text, JLabel.TRAILING);
        label.setVerticalAlignment(JLabel.TOP);
        addInNewPanel(label);
    }
    /**
     * sets fields enabled/disabled depending on whether current paper can be edited.
     * 
     * allows this to just blindly set the title, print, citation all the way to the top,
     * and then coordinate whether things are on or off with this method.
     * 
     * @param enabled
     */
    private void setFieldsEnabled(boolean enabled) {
        titleField.setEnabled( enabled );
        categoriesTable.setEnabled( enabled );
        ecopyField.setEnabled( enabled );
        chooseFile.setEnabled( enabled );
        addCategory.setEnabled( enabled );
        citationPanel.setFieldsEnabled( enabled );
        submissionPanel.setFieldsEnabled( enabled );
        // The last three buttons also need a non-null paper that actually offers the target, so
        // they stay disabled even when enabled is true and the paper lacks a copy or URL.
        displayPdf.setEnabled( enabled && paper != null && paper.haveElectronicCopy() );
        downloadPdf.setEnabled( enabled && paper != null && paper.isElectronicCopyAvailable() );
        linkToAds.setEnabled( enabled && paper != null && null != paper.getAdsURL() );
    }
    
    private void downloadPdf() {
        // Called only from the download button, which is enabled only when
        // isElectronicCopyAvailable() is true for a non-null paper.
        OsUtil.openWebPage(paper.getAvailableECopyUrl().toString());
    }
    
    /**
     * called when the e-copy field is edited or its action fires
     */
    private void setPaperPrintFromECopyField() {
        if ( paper != null ) {
            String text = ecopyField.getText();
            // Only ever turns the display button on. Empty text leaves the button as it is, and
            // the typed path is not stored in the paper here.
            if ( !"".equals(text) ) {
                displayPdf.setEnabled( true );
            }
        }
    }
    /**
     * sets the current print to the given path
     * 
     * @param path
     */
    public void setPrint(String path) {
        // Needs a non-null paper; the choose-file button that calls this is enabled only while a
        // paper is set.
        paper.setPrint(path);
        WTools.setText( ecopyField, path);
        displayPdf.setEnabled( true );
    }
    /**
     * set the current paper
     * 
     * @param aPaper
     */
    public void setPaper(Paper aPaper) {
        // if they're the same don't do anything at all.  
        // this avoids loads of cascading updates when nothing really happened...
        if ( paper == aPaper ) return;
        // The identity check above means that setting the same object again does not refresh the
        // fields, even if the paper has changed since it was shown.
        paper = aPaper;
        // A null paper clears every widget and disables them, including the table model and the
        // authors and citation panels, so none of them keeps a reference to the old paper.
        if (paper == null) {
            titleField.setText( "" );
            categoriesModel.setPaper( null );
            bibcodeField.setText( "" );
            uriField.setText( "" );
            ecopyField.setText( "" );
            citationPanel.setCitation( null );
            submissionPanel.setCitation( null );
            authorsPanel.setAuthors( null );
            setFieldsEnabled( false );
            changedLabel.setText("");
        } else {
            WTools.setText( titleField, paper.getTitle() );
            bibcodeField.setText( paper.getBibcode() );
            uriField.setText( paper.getUri() );
            categoriesModel.setPaper( aPaper );
            // Shows the last print path as the e-copy text. The document listener then runs
            // setPaperPrintFromECopyField and may enable the display button before
            // setFieldsEnabled sets it below.
            ecopyField.setText( aPaper.getLastPrint() );
            citationPanel.setCitation( aPaper.getCitation() );
            submissionPanel.setCitation( aPaper.getSubmission() );
            authorsPanel.setAuthors( aPaper.getAuthors() );
            if ( aPaper.isChanged() ) {
                changedLabel.setText(aPaper.getChanges().toString());
            } else {
                changedLabel.setText("");
            }
            // Runs last so the button states are worked out from the newly assigned paper.
            setFieldsEnabled( true );
        }
    }
    
    public static void main(String args[]) throws Exception {
        // Asks the Windows shell, through its start command, to open one fixed PDF path; the
        // editor panel is not built here.
        Runtime.getRuntime().exec("cmd.exe /c start \"C:/Documents and Settings/sampleuser/Desktop/papers_jan19/PDFs/97JA02295.pdf\"");
    }

}
