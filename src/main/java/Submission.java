import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds information about where an article was submitted.
 */
public class Submission extends Citation implements Nodeable {	
	public Submission() {}
	
	public Submission(Submission aSubmission) {
		super(aSubmission);
	}
	
	/** 
	 * Creates a Submission from a DOM node.
	 * @param n - The Submission Node.
	 */
	public Submission(Node n) {
		super(n);
	}
		
	/** 
	 * @param owner - Document used to build the new Node.
	 * @return a Node that represents this Submission.
	 */
	public Node asNode(Document owner) {
		// The element is named "submitted", not "submission".
		Node submission = owner.createElement("submitted");
		appendDataTo(submission);
		return submission;
	}
	
	/**
	 * @param paperRecord - a nested environment to append a representation of
	 *        this object to.
	 */
	public void addTo(Element paperRecord) {
		Document doc = paperRecord.getOwnerDocument();
		Element div = doc.createElement("div");
		div.setAttribute("class", "submission");
		// Produces text such as "Submitted to J in " followed by the date. Without a journal it
		// gives "Submitted " followed by the date.
		PaperUtilities.addTextToDiv("Submitted ", "preamble", div);
		String journal = getJournal();
		if (journal != null) {
			PaperUtilities.addTextToDiv("to ", "filler", div);
			PaperUtilities.addTextToDiv(journal, "journal", div);
			PaperUtilities.addTextToDiv(" in ", "filler", div); 
		}
		// getDate() must not return null, because it is called without a check.
		getDate().addTo(div);
		paperRecord.appendChild(div);
	}
}
