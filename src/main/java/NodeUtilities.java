/*
 * Static helpers for DOM work: they wrap Nodeable objects or text in new elements under an owner
 * document, and read the text of the first descendant with a given tag.
 */
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NodeUtilities {

	private NodeUtilities() { }
	
	public static Node nodeWithChildren(Document owner, String nodeName, List children) {
		Node root=owner.createElement(nodeName);
		NodeUtilities.appendChildren(
			root,
			children
		);
		return root;
	}
	public static void appendChildren(Node parent, List children) {
		Document owner=parent.getOwnerDocument();
		Iterator iter = children.listIterator();
		while(iter.hasNext()) {
			// Every list element must implement Nodeable, or this cast throws ClassCastException.
			Nodeable child=(Nodeable)iter.next();
			parent.appendChild(child.asNode(owner));
		}
	}
	
	public static Node nodeWithText(Document owner, String nodeName, String text) {
		Node node=owner.createElement(nodeName);
		node.appendChild(owner.createTextNode(text));
		return node;
	}

	public static void appendChildWithText(Node parent, String nodeName, String text) {
		Document owner=parent.getOwnerDocument();
		parent.appendChild(
			nodeWithText(
				owner,
				nodeName,text
			)
		);
	}
	public static void appendChildWithInt(Node parent, String nodeName, int anInt) {
		appendChildWithText(parent,nodeName,String.valueOf(anInt));
	}
	public static String textOfFirstChildNamed(
		Element anElement, String name) {
		// Searches all descendants, not only direct children; when nothing matches, item(0) is
		// null and that null goes to extractText.
		NodeList nodes=anElement.getElementsByTagName(name);
		return PaperUtilities.extractText(nodes.item(0));
	}
}
