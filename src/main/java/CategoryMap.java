import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The categories of the web site, in order, each mapped to the name of its page (without
 * ".html"), which is the name that PageUtilities.serializePapers gives the page's file.
 */
public class CategoryMap {

	private static final CategoryMap defaultMap = new CategoryMap();

	private Map pageNames = new LinkedHashMap();

	private List listeners = new ArrayList();

	private CategoryMap() {
		// Preprints has no papers listed under it: Paper.isInCategory derives it.
		addCategory("Preprints");
	}

	public static CategoryMap defaultCategoryMap() {
		return defaultMap;
	}

	/** Adds the category, unless it is known, and tells the listeners. */
	public void addCategory(String name) {
		if (pageNames.containsKey(name)) return;
		pageNames.put(name, PaperUtilities.spaceToUnderscore(name));
		Iterator iter = new ArrayList(listeners).iterator();
		while (iter.hasNext()) {
			((ChangeListener) iter.next()).stateChanged(new ChangeEvent(this));
		}
	}

	/** Adds the categories the paper is in. */
	public void addCategoriesOf(Paper aPaper) {
		if (aPaper.getCategories() == null) return;
		Iterator names = aPaper.getCategories().getCategories().iterator();
		while (names.hasNext()) {
			addCategory(names.next().toString());
		}
	}

	/** Adds the categories of every paper of the database. */
	public void addCategoriesOf(PapersDB db) {
		Iterator papers = db.papersIterator();
		while (papers.hasNext()) {
			addCategoriesOf((Paper) papers.next());
		}
	}

	public void addChangeListener(ChangeListener aListener) {
		listeners.add(aListener);
	}

	/** The category names in order, as a copy. */
	public static List categories() {
		return new ArrayList(defaultMap.pageNames.keySet());
	}

	public static Iterator categoriesIterator() {
		return categories().iterator();
	}

	public static String get(String name) {
		return (String) defaultMap.pageNames.get(name);
	}

	/**
	 * Adds every category of the database's papers to the map.
	 * @return each category's name mapped to the list of its papers, and "Ten Most Recent"
	 *         mapped to the ten most recent papers.
	 */
	public static Map categorize(PapersDB db) {
		defaultMap.addCategoriesOf(db);
		Map result = new HashMap();
		Iterator names = categoriesIterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			result.put(name, db.getPapersOfCategory(name));
		}
		result.put("Ten Most Recent", db.getNMostRecentPapers(10));
		return result;
	}
}
