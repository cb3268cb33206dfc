import org.w3c.dom.Node;

/**
 * Utility that creates simple objects that wrap text nodes.
 *
 */
public abstract class TextObjectFactory {

	private String nodeName;
			
	public TextObjectFactory(String nodeName) {
		this.nodeName = nodeName;
	}

	public final String nodeName() {
		return nodeName;
	}
	
	/**
	 * @param aNode - The node from which an Object will be made.
	 * @return an Object of the class this factory builds.
	 */
	public final Object objectFrom(Node aNode) {
		String name = aNode.getNodeName();
		// Refuses nodes with another name, so a collection is never filled with mixed kinds of
		// elements.
		if (! nodeName.equals(name)) {
			throw new IllegalArgumentException("Expected " + nodeName + "; got " + name);
		}
		// Only the text content is kept, and subclasses build the object from that text alone.
		String text = PaperUtilities.extractText(aNode);
		return objectFromText(text);
	}
	
	/**
	 * @param text - the essence of the object.
	 * @return an Object of the class this factory builds.
	 */
	public abstract Object objectFromText(String text);
}
