/*
 * Holds two integer resource identifiers that differ by one, assigned once in a static
 * initializer.
 */
package app.resids;

public abstract class ResIdsTwo {

	public static final int firstId;
	public static final int secondId;

	static {
		firstId = 0x7f06003f;
		secondId = 0x7f060040;
	}
}
