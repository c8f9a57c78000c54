/*
 * Holds one integer resource identifier, assigned once in a static initializer.
 */
package app.resids;

public abstract class ResIdsThree {
	public static final int id;

	static {
		id = 0x7f14012d;
	}
}
