/*
 * Any object that can render itself as a DOM node belonging to a given document.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Node;

	public interface Nodeable {
		public Node asNode(Document owner);
	}
