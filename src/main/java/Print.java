import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Print extends TextObject {

	public Print(String text) {
		super("print", text);
	}
	
	public Print(Node aNode) {
		super("print", aNode);
	}
	
	public String getName() {
		return toString();
	}
	public String fileExtension() {
		String path = toString();
		// With no dot, lastIndexOf returns -1 and the whole path becomes the extension. For
		// example, "a/b.pdf" gives "PDF".
		int dot = path.lastIndexOf('.');
		return path.substring(dot + 1).toUpperCase();
	}

	/**
	 * Adds a print location as a link to the paperRecord.  This should
	 * be a folder separate from the HTML pages.  (Assuming the HTML pages
	 * go in the paperRecord folder.)
	 * @param paperRecord
	 */
	public void addTo(Element paperRecord) {
		String path = toString();
		// Strips one leading slash so the link is relative to the record's folder.
		if (path.startsWith("/")) path = path.substring(1);
		PageUtilities.appendAHref(paperRecord, path, fileExtension());
	}
}
