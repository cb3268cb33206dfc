/**
 * Callback that PapersDB invokes, passing itself, after its paper list changes.
 */
public interface PapersDBListener {
	
	void databaseChanged(PapersDB db);
}
