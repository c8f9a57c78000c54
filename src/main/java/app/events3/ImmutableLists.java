package app.events3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {

	/**
	 * Copies the array, so later changes to it do not show in the list. Any null element throws
	 * NullPointerException before a list is returned.
	 */
	public static List unmodifiableListOf(Object[] varArgs) {
		List elements = new ArrayList(varArgs.length);
		for (Object entry : varArgs) {
			elements.add(Objects.requireNonNull(entry));
		}
		return Collections.unmodifiableList(elements);
	}
}
