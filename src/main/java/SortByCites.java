/*
 * Orders papers by citation count, most cited first, through one shared instance.
 */
import java.util.Comparator;

public final class SortByCites implements Comparator {

	private static final SortByCites instance = new SortByCites();
	
	public static Comparator instance() {
		return instance;
	}
	
	private SortByCites() {}

	/**
	 * More cites = earlier.
	 */
	public int compare(Object p1, Object p2) {
		// Negating the difference puts the larger count first: 7 cites against 3 gives -4.
		return -(((Paper)p1).getNumCites() - ((Paper)p2).getNumCites());
	}
}
