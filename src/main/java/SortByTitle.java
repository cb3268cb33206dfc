/*
 * Orders papers by title through a single shared comparator instance.
 */
import java.util.Comparator;

public final class SortByTitle implements Comparator {

	private static final SortByTitle instance = new SortByTitle();
	
	public static Comparator instance() {
		return instance;
	}
	
	private SortByTitle() { /* singleton */}
	
	public int compare(Object o1, Object o2) {
		Paper p1 = (Paper)o1;
		Paper p2 = (Paper)o2;
		// String.compareTo compares character codes, so capital letters sort before lowercase
		// ones.
		return p1.getTitle().compareTo(p2.getTitle());
	}
}
