/*
 * Holds a list of papers loaded from the "paper" elements of an XML file or copied from a given
 * list. Merges, updates and removals report through PapersDBListener callbacks and set the changed
 * flag, which construction leaves false. While loading from a file, papers whose journal is on a
 * shared exclude list are dropped, and e-copy prints are queued with a running DBUpdater's
 * downloader. The list can be written as XML, BibTeX or a templated XHTML site. Several getters
 * sort the one shared list in place, so its order is whatever the last sorting call left.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PapersDB implements Nodeable {

	/**
	 * PapersDBListener objects, notified in the order they were added.
	 */
	private List	listeners;

	private String	fileName;

	/**
	 * Order used by getPapers and getPapersOfCategory; setComparator swaps it for an entry of
	 * comparisons.
	 */
	private Comparator	compare = SortByWeight.instance();

	private Comparator[]	comparisons = new Comparator[] {
		SortByCiteRate.instance(),
		SortByCites.instance(), SortByDate.instance(),
		SortByWeight.instance()
	};

	/**
	 * These indices must follow the order of comparisons, e.g. setComparator(SORT_BY_DATE) selects
	 * SortByDate.
	 */
	public final int SORT_BY_CITE_RATE = 0;
	public final int SORT_BY_CITES = 1;
	public final int SORT_BY_DATE = 2;
	public final int SORT_BY_WEIGHT = 3;

	/**
	 * The single backing list. papers() hands it out directly, and getPapers and
	 * getNMostRecentPapers reorder it in place.
	 */
	private ArrayList paperList = new ArrayList();

	boolean changed;

	public PapersDB(String file)
		throws IOException, SAXException {
		journalExcludeList.add("American Geophysical Union");
		listeners = new ArrayList();
		fileName = file;
		DOMParser parser = new DOMParser();
		// With external entities disabled, parsing does not pull in content from outside the named
		// file.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Util.getLogger("").info("reading file "
			+ new File(file).getAbsoluteFile());
		parser.parse(file);
		Document doc = parser.getDocument();
		// Matches "paper" elements at any depth, in document order.
		NodeList paperNodes = doc.getElementsByTagName("paper");
		int size = paperNodes.getLength();
		for (int i = 0; i < size; i++) {
			Paper p = new Paper(paperNodes.item(i));
			// Excluded papers are neither queued for download nor merged.
			if (isAcceptablePaper(p)) {
				// Register each print of an electronic copy with the downloader of a running
				// DBUpdater; the Downloader command has none
				if(p.isElectronicCopyAvailable() && p.getPrints()!=null && DBUpdater.getInstance()!=null)
				{
					List list = p.getPrints().printList();
					for(int iprint=0;iprint<list.size();iprint++)
					{
						Print print = (Print) list.get(iprint);
						String name = print.getName();
						DBUpdater.getInstance().getDownloader().add(name);
					}					
				}
				// mergeWith(Paper) folds a paper equal to an earlier one into the existing record,
				// so repeated entries in the file end up as one paper.
				mergeWith(p);
			}
		}
		// A freshly loaded database counts as unchanged.
		changed = false;
	}

	public PapersDB(List listOfPapers) {
		journalExcludeList.add("American Geophysical Union");
		listeners = new ArrayList();
		// The list is copied, so later edits to the caller's list do not affect this database. No
		// journal exclusion is applied on this path.
		paperList = new ArrayList(listOfPapers);
		changed = false;
	}

	static List	journalExcludeList = new ArrayList();

	private boolean isAcceptablePaper(Paper p) {
		if (journalExcludeList.contains(p.getJournal()))
			return false;
		return true;
	}

	public void addPapersDBListener(PapersDBListener aListener) {
		listeners.add(aListener);
	}

	public void removePapersDBListener(PapersDBListener aListener) {
		listeners.remove(aListener);
	}

	/**
	 * The flag is set before notifying, so a listener calling isChanged already sees true.
	 */
	private void fireDatabaseChanged() {
		setChanged(true);
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			PapersDBListener listener = (PapersDBListener)iter.next();
			listener.databaseChanged(this);
		}
	}

	public String fileName() {
		return fileName;
	}

	public int size() {
		return paperList.size();
	}

	public String toString() {
		return "PapersDB w/" + size() + " papers";
	}

	public String toBibTeX() {
		StringBuffer result = new StringBuffer();
		Iterator	iter = papers().iterator();
		while (iter.hasNext()) {
			Paper	paper = (Paper) iter.next();
			// Trashed papers are left out, and output follows the current list order.
			if (!paper.isTrash())
				result.append(paper.toBibTeX());
		}
		return result.toString();
	}

	private Set titles() {
		HashSet titles = new HashSet();
		Iterator iter = papers().iterator();
		while (iter.hasNext()) {
			Paper paper = (Paper)iter.next();
			titles.add(paper.getTitle());
		}
		return titles;
	}

	private List listOfTitles() {
		List titles = new ArrayList();
		Iterator iter = papers().iterator();
		while (iter.hasNext()) {
			Paper paper = (Paper)iter.next();
			titles.add(paper.getTitle());
		}
		return titles;
	}

	public void updateWith(PapersDB aPapersDB) {
		// The keys are the papers themselves, so matching relies on Paper.equals and hashCode. A
		// paper of the other database with no equal here is ignored rather than added.
		Map	byTitle = new HashMap();
		Iterator iter1 = papers().iterator();
		while (iter1.hasNext()) {
			Paper	paper = (Paper)iter1.next();
			byTitle.put(paper, paper);
		}
		
		boolean changed = false;
		Iterator iter2 = aPapersDB.papers().iterator();
		while (iter2.hasNext()) {
			Paper p2 = (Paper)iter2.next();
			Paper p1 = (Paper)byTitle.get(p2);
			if (p1 != null)
				changed |= p1.updateWith(p2);
		}
	
		if (changed) fireDatabaseChanged();
	}

	public void removeAll(PapersDB aPapersDB) {
		List	papers = aPapersDB.papers();
		ListIterator myiter = papers().listIterator();
		boolean	changed = false;
		while (myiter.hasNext()) {
			Paper	mypaper = (Paper) myiter.next();
			// The iterator's remove deletes while walking, and every copy equal to a paper of the
			// other database is removed.
			if (papers.contains(mypaper)) {
				changed = true;
				myiter.remove();
			}
		}
		
		if (changed) fireDatabaseChanged();
	}

	private void mergeWith(List papers) {
		Iterator iter = papers.iterator();
		boolean changed = false;
		while (iter.hasNext()) {
			Paper paper = (Paper)iter.next();
			// Each paper is merged quietly, then one notification is sent for the whole batch.
			changed |= mergeWith(paper);
		}
		if (changed) fireDatabaseChanged();
	}

	private boolean mergeWith(Paper paper) {
		boolean changed = false;
	
		// contains and indexOf use Paper.equals, so the first equal record absorbs the update.
		if (!paperList.contains(paper)) {
				changed = true;
				paperList.add(paper);
		} else {
			Paper oldRecord = (Paper) paperList.get(paperList.indexOf(paper));
			changed = oldRecord.updateWith(paper);
			Util.getLogger("developer").info("merging paper " + paper);

		}
		return changed;
	}

	public void mergeWith(PapersDB aPapersDB) {
		// getPapers sorts the other database's list in place with its comparator before merging,
		// so new papers are appended in that order.
		mergeWith(aPapersDB.getPapers());
	}

	public void addPaperQuietly(Paper aPaper) {
		// The paper goes to the front without notifying listeners or touching the changed flag.
		paperList.add(0, aPaper);	
	}

	public Node asNode(Document owner) {
		// Papers become children of one "papers" element, in current list order.
		return NodeUtilities.nodeWithChildren(owner, "papers", papers());
	}

	public Document asDocument() {
		Document doc = new DocumentImpl();
		doc.appendChild(this.asNode(doc));
		return doc;
	}

	public void serializeTo(String file) throws IOException {
		Util.getLogger("").info("writing " + this + " to " + file);
		OutputStream	out = new FileOutputStream(file);
		try {
			// Indented UTF-8 output without line wrapping
			Document document = asDocument();
			OutputFormat	format = new OutputFormat();
			format.setIndenting(true);
			format.setEncoding("UTF-8");
			format.setLineWidth(0);
			XMLSerializer	serializer = new XMLSerializer(out, format);
			serializer.serialize(document);
		} finally {
			if (out != null)
				out.close();
		}
	}

	public void writeXhtml(String path) throws IOException, SAXException {
		Util.getLogger("").warning("Writing HTML, this will take a while");
		// The template folder is copied into the output directory first. PageUtilities then reads
		// templates from the folder and writes pages under path.
		File templatesFolder = new File(DBUpdater.PAPERS_DB_FOLDER, "htmlTemplates");
		OsUtil.copyRecursive(templatesFolder, new File(path));
		String templatePath = templatesFolder.toString();
	
		PageUtilities.setBasePath(templatePath);
		PageUtilities.setOutputPath(path);
	
		PageUtilities.setBasePage("general_template.html");
		PageUtilities.setBaseStyle("stars.css");
		Map	categories = CategoryMap.categorize(this);
		Iterator	iter = CategoryMap.categoriesIterator();
	
		while (iter.hasNext()) {
			String theCat = iter.next().toString();
			Util.getLogger("").info("writing category " + theCat);
			PageUtilities.serializePapers(theCat,
				(List) categories.get(theCat));
		}
		Util.getLogger("").info("writing ten most recent");
		// The category map is also looked up under this fixed key.
		PageUtilities.serializePapers("Ten Most Recent",
			(List) categories.get("Ten Most Recent"));
		Util.getLogger("").info("writing index");
		Document	index = PageUtilities.indexPageTemplate();
		Element navigator = PageUtilities.makeNavBar(index);
		// Replace the template's navigator with the new one.
		index.getElementById("right").replaceChild(navigator,
			index.getElementById("nav"));
		// The writer is closed even when serialization throws.
		try (FileWriter	theIndex = new FileWriter(new File(path,
			"index.html"))) {
			XMLSerializer	serializer = new XMLSerializer(theIndex,
				PageUtilities.xhtmlOut);
			serializer.serialize(index);
		}
		Util.getLogger("").warning("done writing HTML to directory \"" + path
			+ "\"");
	}

	public void setComparator(int theIndex) {
		// An index out of range, such as -1 or 4, leaves the current comparator in place.
		if (theIndex >= 0 && theIndex < comparisons.length)
			compare = comparisons[theIndex];
	}
	
	public Paper firstPaper() {
		List papers = papers();
		// Takes the first paper in current order, or null when there are none.
		return papers.isEmpty() ? null : (Paper) papers.get(0);
	}
	
	public Iterator selectedPapersIterator() {
		return selectedPapers().iterator();
	}
	
	public List selectedPapers() {
		List selected = new ArrayList();
		Iterator iter = papersIterator();
		while (iter.hasNext()) {
			Paper p = (Paper)iter.next();
			if (p.isSelected()) {
				selected.add(p);
			}
		}
		return selected;
	}
	
	public Iterator papersIterator() {
		return papers().iterator();
	}
	
	public List papers() {
		return paperList;
	}
	
	public ArrayList getPapers() {
		// This returns the shared list itself, now reordered, not a copy.
		Collections.sort(paperList, compare);
		return paperList;
	}

	public ArrayList getNMostRecentPapers(int n) {
		Collections.sort(paperList, SortByDate.instance());
		// n is clamped, so asking for 10 of 4 papers returns all 4. The result is a copy, but
		// paperList stays sorted by date afterwards.
		int toIndex = Math.min(n, paperList.size());
		return new ArrayList(paperList.subList(0, toIndex));
	}
	public ArrayList getPapersOfCategory(String aCategory) {
		ArrayList theList = new ArrayList();
		Iterator	iter = paperList.iterator();
		while (iter.hasNext()) {
			Paper paper = (Paper)iter.next();
			if (paper.isInCategory(aCategory))
			theList.add(paper);
		}
		// Only the filtered list is sorted; paperList keeps its order here.
		Collections.sort(theList, compare);
		return theList;
	}

	public ArrayList getPapersOfCategory(String aCategory, int n) {
		ArrayList theList = new ArrayList();
		Iterator iter = paperList.iterator();
		while (iter.hasNext()) {
			Paper paper = (Paper)iter.next();
			if (paper.isInCategory(aCategory))
				theList.add(paper);
		}
		Collections.sort(theList, compare);
		// Same clamp as getNMostRecentPapers: n above the match count returns every match.
		int toIndex = Math.min(n, theList.size());
		return new ArrayList(theList.subList(0, toIndex));
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

}
