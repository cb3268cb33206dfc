/*
 * Static helpers for reading and building DOM content and for formatting strings. extractText and
 * extractInt read a node's first child as trimmed text, and spaceToUnderscore reuses the same trim
 * chain. monthToNum and numToMonth convert between month names and zero-based indices that match
 * the months array. appendTextInDivWithClass adds a classed div to any node, and statusBar builds
 * a one-character-or-number progress marker.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class PaperUtilities {

	private PaperUtilities() { }
	
	// gets the first child node of the supplied node's content which is a text
	// node, presumably.  Punts if it isn't an immediate text node child.
	public static String extractText(Node node) {
		// Only the first child is read. An element with no children gives the empty string without
		// reaching trim.
		Node child = node.getChildNodes().item(0);
		if (child == null)
			return "";
		Text	text = (Text) child;
		return trim(text.getData());
	}		
	
	// Treats the first immediate child of node as a text node,
	// tries to convert this to an integer, throwing an illegal
	// argument exception if it cannot.
	public static int extractInt(Node node) {
		String text = extractText(node);
		try {
			// An empty node gives "", which parseInt rejects, so it also ends in the
			// IllegalArgumentException.
			return Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException(
				node.getNodeName()
					+ " Node first child not a valid number: " + text);
		}
	}

	public static int monthToNum(String month) {
		     // Matching ignores case and the results are zero-based, so "march" gives 2 and
		     // numToMonth(2) gives "March" again.
		     if (month.equalsIgnoreCase("January"))
			return 0;
		else if (month.equalsIgnoreCase("February"))
			return 1;
		else if (month.equalsIgnoreCase("March"))
			return 2;
		else if (month.equalsIgnoreCase("April"))
			return 3;
		else if (month.equalsIgnoreCase("May"))
			return 4;
		else if (month.equalsIgnoreCase("June"))
			return 5;
		else if (month.equalsIgnoreCase("July"))
			return 6;
		else if (month.equalsIgnoreCase("August"))
			return 7;
		else if (month.equalsIgnoreCase("September"))
			return 8;
		else if (month.equalsIgnoreCase("October"))
			return 9;
		else if (month.equalsIgnoreCase("November"))
			return 10;
		else if (month.equalsIgnoreCase("December"))
			return 11;
		else throw new IllegalArgumentException("Unknown month: "
			+ month);
	}

	private static String[] months = new String[] {
		"January", "February", "March",
		"April", "May", "June",
		"July", "August", "September",
		"October", "November", "December"
	};

	public static String numToMonth(int month) {
		// month must be in 0..11, the range monthToNum returns; any other value is outside the
		// array.
		return months[month];
	}

	public static void addTextToDiv(String text, String klass, Element aDiv) {
		appendTextInDivWithClass(aDiv, text, klass);
	}

	public static void appendTextInDivWithClass(
		Node parent, String text, String aClass)
	{
		Document owner = parent.getOwnerDocument();
		Element	div = owner.createElement("div");
		div.setAttribute("class", aClass);
		// A null text becomes a single space, so the div always gets a text child.
		if (text == null) text = " ";
		div.appendChild(owner.createTextNode(text));
		parent.appendChild(div);
	}

	public static String ltrim(String source) {
		return source.replaceAll("^\\s+", "");
	}
	
	public static String rtrim(String source) {
		return source.replaceAll("\\s+$", "");
	}

	public static String itrim(String source) {
		// Whitespace runs are collapsed only between word characters: "a   b" becomes "a b", but
		// "a  ." is left alone because there is no word boundary before the dot.
		return source.replaceAll("\\b\\s{2,}\\b", " ");
	}
	
	public static String trim(String source) {
		// may as well do both, just in case.
		return itrim(source.trim());
	}
	
	public static String lrtrim(String source) {
		return ltrim(rtrim(source));
	}
	
	public static String spaceToUnderscore(String source) {
		if (source == null)
			return "foo";
		// Example: "Star Cluster: Ages" is lowercased, its colon becomes a space, and trim
		// collapses the double space to give "star cluster ages". Each remaining gap between words
		// then becomes "_", giving "star_cluster_ages".
		return trim(source.toLowerCase().replace(':', ' ')).replaceAll("\\b\\s+\\b", "_");
	}

	public static String statusBar(int index) {
		// The multiple-of-ten test comes first: index 9 gives "10" and 19 gives "20". Index 0
		// fails it and gives "1", and every other index gives ".".
		if ( ( (index+1) % 10) == 0 )
			return "" + (index + 1);
		else if (index == 0)
			return "1";
		else
			return ".";
	}

}
