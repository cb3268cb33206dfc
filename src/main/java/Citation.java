import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds where and when an article was published: a journal and a PaperDate, either of which may
 * be missing.
 */
public class Citation implements Nodeable {
	private String journal;
	private PaperDate date;

	public Citation() {}

	public Citation(Citation aCitation) {
		journal = aCitation.journal;
		date = aCitation.date;
	}

	/**
	 * Reads the journal and date children of a citation (or submitted) element.
	 * @param n - The Citation Node.
	 */
	public Citation(Node n) {
		NodeList children = n.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("journal")) {
				journal = PaperUtilities.extractText(child);
			} else if (child.getNodeName().equals("date")) {
				date = new PaperDate(child);
			}
		}
	}

	public boolean isEmpty() {
		return journal == null && date == null;
	}

	public boolean hasDate() {
		return date != null;
	}

	public PaperDate getDate() {
		return date;
	}

	/** @param aDate - a date such as "Mar 1988", as PaperDate.parseDate takes it. */
	public void setDate(String aDate) {
		date = PaperDate.parseDate(aDate);
	}

	public String getJournal() {
		return journal;
	}

	public void setJournal(String aJournal) {
		journal = aJournal;
	}

	protected void appendDataTo(Node parent) {
		if (journal != null) NodeUtilities.appendChildWithText(parent, "journal", journal);
		if (date != null) parent.appendChild(date.asNode(parent.getOwnerDocument()));
	}

	public Node asNode(Document owner) {
		Node citation = owner.createElement("citation");
		appendDataTo(citation);
		return citation;
	}

	/**
	 * @param paperRecord - a nested environment to append a representation of
	 *        this object to.
	 */
	public void addTo(Element paperRecord) {
		Document doc = paperRecord.getOwnerDocument();
		Element div = doc.createElement("div");
		div.setAttribute("class", "citation");
		if (journal != null) PaperUtilities.addTextToDiv(journal, "journal", div);
		if (date != null) date.addTo(div);
		paperRecord.appendChild(div);
	}
}
