/*
 * Holds the string resource id the IronSource adapter reads its app key from.
 */
package rewarded;

public abstract class IronSourceResources {
	public static final int appKeyResId;
	
	static {
		appKeyResId = 2131955962;
	}
}
