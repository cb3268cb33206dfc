import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Superclass of any class that wraps its representation. Like a date year or page number.
 *
 */
public class TextObject implements Comparable, Nodeable {

	/** 
	 * The data in string form.
	 */
	private String text;
	
	/**
	 * The name of the TEXT node.
	 */
	private String nodeName;
	
	public TextObject(String aNodeName, String theText) {
		nodeName = aNodeName;
		text = theText;
	}
	
	public TextObject(String aNodeName, Node aNode) {
		this(aNodeName, PaperUtilities.extractText(aNode));
	}
	
	public final Node asNode(Document owner) {
		return NodeUtilities.nodeWithText(owner, nodeName, toString());
	}
	
	private boolean hasSameClassAs(Object o) {
		// Exact class match, so subclasses never compare equal to their parent class or to each
		// other.
		return getClass().equals(o.getClass());
	}
	
	/**
	 * Puts the toStrings in lexical order.
	 */	
	public final int compareTo(Object o) {
		// Mixing different TextObject classes in a sort throws instead of ordering by text.
		if (! hasSameClassAs(o))
			throw new ClassCastException("Can't cast " + o.getClass() + " to " + this.getClass());
		return toString().compareTo(o.toString());
	}
	
	public final boolean equals(Object o) {
		if (o == null || ! hasSameClassAs(o)) return false;
		// Equality, order and hash all depend on the text alone, so they stay consistent with one
		// another.
		return toString().equals(o.toString());
	}
	
	public final String toString() {
		return text;
	}
	
	public final int hashCode() {
		return toString().hashCode();
	}
}
