/**
 * Builds Print objects from the text of print nodes through objectFromText.
 */
public class PrintFactory extends TextObjectFactory {
	public PrintFactory() {
		super("print");
	}
	public Object objectFromText(String text) {
		return new Print(text);
	}
}
