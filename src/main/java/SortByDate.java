/*
 * Orders papers with unpublished ones first, then by sort date with the newest first, through one
 * shared instance.
 */
import java.util.Comparator;

public final class SortByDate implements Comparator {

	private static final SortByDate instance = new SortByDate();
	
	public static Comparator instance() {
		return instance;
	}
	
	private SortByDate() {}

	/* 
	 * More Recent = earlier.
	 */
	public int compare(Object o1, Object o2) {
        Paper p1 = (Paper)o1;
        Paper p2 = (Paper)o2;
        
        // An unpublished paper precedes a published one; when both have the same status, the dates
        // decide.
        if (! p1.isPublished()) {
        	if (p2.isPublished()) return -1;
        } else if (! p2.isPublished()) return 1;
        
        long d1 = p1.getSortDate();
        long d2 = p2.getSortDate();
        
        long diff = d1 - d2;
        
        // A larger date value is newer, so a positive difference puts p1 first.
        if (diff > 0)
            return -1;
        if (diff < 0)
            return 1;
        return 0;
	}
}
