import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The author names of a paper, such as "Smith, J. A.", in the order of the file: first author
 * first. The string form joins them with " and ", as BibTeX reads an author list.
 */
public class Authors implements Comparable, Nodeable {

	private List names = new ArrayList();

	public Authors() {}

	public Authors(Node n) {
		NodeList children = n.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("author")) {
				names.add(PaperUtilities.extractText(child));
			}
		}
	}

	public Node asNode(Document owner) {
		Node authors = owner.createElement("authors");
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			NodeUtilities.appendChildWithText(authors, "author", (String) iter.next());
		}
		return authors;
	}

	/**
	 * The surname is the text before the comma ("Smith" in "Smith, J. A."), or the whole name
	 * where there is no comma; letter case does not count.
	 */
	public boolean hasAuthorWithSurname(String surname) {
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			int comma = name.indexOf(',');
			if (comma != -1) name = name.substring(0, comma);
			if (name.trim().equalsIgnoreCase(surname.trim())) return true;
		}
		return false;
	}

	public void addTo(Element paperRecord) {
		PaperUtilities.appendTextInDivWithClass(paperRecord, toString(), "authors");
	}

	public int compareTo(Object o) {
		return toString().compareTo(o.toString());
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			result.append(iter.next());
			if (iter.hasNext()) result.append(" and ");
		}
		return result.toString();
	}
}
