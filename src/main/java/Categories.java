import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * The names of the categories a paper is in, kept as "category" children of "categories".
 */
public class Categories extends TextObjectCollection {

	/** Stands for a paper without categories where a value is needed, as in sorting. */
	public static final Categories NULL_CATEGORIES = new Categories();

	private static TextObjectFactory factory() {
		return new TextObjectFactory("category") {
			public Object objectFromText(String text) {
				return new TextObject("category", text);
			}
		};
	}

	public Categories() {
		super("categories", factory());
	}

	public Categories(Node n) {
		super(n, factory());
	}

	public Categories(Categories aCategories) {
		super(aCategories);
	}

	private Categories(Categories aCategories, Categories anotherCategories) {
		super(aCategories, anotherCategories);
	}

	public List getCategories() {
		return elements();
	}

	public Categories mergeWith(Categories aCategories) {
		return new Categories(this, aCategories);
	}

	public void addCategory(String aCategory) {
		if (!hasCategory(aCategory)) addElement(aCategory);
	}

	public void removeCategory(String aCategory) {
		removeElement(aCategory);
	}

	public boolean hasCategory(String aCategory) {
		Iterator iter = elements().iterator();
		while (iter.hasNext()) {
			if (iter.next().toString().equals(aCategory)) return true;
		}
		return false;
	}
}
