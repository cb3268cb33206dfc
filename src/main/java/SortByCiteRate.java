/*
 * Orders papers by citations per millisecond since their sort date, highest rate first, through
 * one shared instance.
 */
import java.util.Calendar;
import java.util.Comparator;

public final class SortByCiteRate implements Comparator {

	private static final SortByCiteRate instance = new SortByCiteRate();
	
	public static Comparator instance() {
		return instance;
	}
	
	private SortByCiteRate() { /* singleton */}
	
	public int compare(Object o1, Object o2) {
		Paper p1 = (Paper)o1;
		Paper p2 = (Paper)o2;
		
		long now = Calendar.getInstance().getTimeInMillis();
		
		double rate1 = (double)p1.getNumCites() / ((double)now - (double)p1.getSortDate());
		double rate2 = (double)p2.getNumCites() / ((double)now - (double)p2.getSortDate());
		
		// A positive difference means p1 has the higher rate, so p1 comes first: 10 cites over
		// 1000 ms (0.01) precedes 5 cites over 1000 ms (0.005).
		if (rate1 - rate2 > 0.0) return -1;
		if (rate1 - rate2 < 0.0) return 1;
		return 0;
	}
}
