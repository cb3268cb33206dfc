/*
 * Holds one labelled link read from a link element's label and uri children, and writes it back
 * either as the same XML element or as an anchor appended to a page element.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

	public class Link implements Nodeable {
		private String label;
		private String uri;

		public Link(Node aNode) {
			// The cast throws if the node is not an Element.
			Element anElement=(Element)aNode;
			label=NodeUtilities.textOfFirstChildNamed(anElement,"label");

			uri=NodeUtilities.textOfFirstChildNamed(anElement,"uri");
		}

		public Node asNode(Document owner) {
			Node root=owner.createElement("link");
			NodeUtilities.appendChildWithText(root,"label",label);
			NodeUtilities.appendChildWithText(root,"uri",uri);
			return root;
		}

		public String uri() {
			return uri;
		}

		public String label() {
			return label;
		}
		
		public void addTo(Element links) {
			PageUtilities.appendAHref(
					links,
				uri(),label()
			);
		}
	}
