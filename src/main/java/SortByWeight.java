/*
 * Orders papers by priority times citation rate, highest first, once submitted but unpublished
 * papers have been put ahead of the rest.
 */
import java.util.Calendar;
import java.util.Comparator;

public final class SortByWeight implements Comparator {

	private static final SortByWeight instance = new SortByWeight();
	
	public static Comparator instance() {
		return instance;
	}
	
	private SortByWeight() { /* singleton */}
	
	public int compare(Object o1, Object o2) {
		Paper p1 = (Paper)o1;
		Paper p2 = (Paper)o2;
		
		long now = Calendar.getInstance().getTimeInMillis();
		
		double rate1 = (double)p1.getNumCites() / ((double)now - (double)p1.getSortDate());
		double rate2 = (double)p2.getNumCites() / ((double)now - (double)p2.getSortDate());
		
		// Example: priority 2 at rate 0.01 weighs 0.02 and comes before priority 1 at rate 0.015.
		double weighted = p1.getPriority() * rate1 - p2.getPriority() * rate2;
		
		// Exclusive-or is true only when exactly one paper is submitted but not published, and
		// that paper comes first whatever the weights are.
		if (p1.isSubmittedButNotPublished() ^ p2.isSubmittedButNotPublished()) {
			if (p1.isSubmittedButNotPublished()) return -1;
			return 1;
		}

		if (weighted > 0.0) return -1;
		if (weighted < 0.0) return 1;
		return 0;	
	}
}
