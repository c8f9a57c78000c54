package app.events3;

import java.util.List;

public abstract class ListUtils {

	/**
	 * Returns an unmodifiable three-element list. A null argument throws NullPointerException.
	 */
	public static List of(Object a1, Object a2, Object a3) {
		return ImmutableLists.unmodifiableListOf(new Object[]{a1, a2, a3});
	}
}
