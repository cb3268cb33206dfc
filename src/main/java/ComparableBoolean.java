/**
 * Gives booleans an order for sorting table columns: false before true.
 */
public final class ComparableBoolean {

	private ComparableBoolean() {}

	public static Comparable valueOf(boolean value) {
		return Boolean.valueOf(value);
	}
}
