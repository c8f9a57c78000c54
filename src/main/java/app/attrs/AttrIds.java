/*
 * Holds shared integer constants for attribute handling: mode values, index values and two arrays
 * of styleable attribute ids. Every member is public static final on an abstract class, so callers
 * read them through the class and never create an instance.
 */
package app.attrs;

public abstract class AttrIds {

    public static final int ATTR_MODE_NONE = 0;
    public static final int ATTR_MODE_ONE = 1;
    public static final int ATTR_MODE_TWO = 2;
    public static final int ATTR_MODE_FOUR = 4;
    public static final int ATTR_MODE_SIX = 6;

    /**
     * The index constants cover 0 to 2. The arrays below hold seven and three ids.
     */
    public static final int ATTR_INDEX_ZERO = 0;
    public static final int ATTR_INDEX_ONE = 1;
    public static final int ATTR_INDEX_TWO = 2;

    /**
     * Styleable Attribute Set with the Main Attributes
     */
    public static final int[] STYLEABLE_MAIN = {
            16842927,
            16842948,
            2130968979,
            2130969261,
            2130969283,
            2130969369,
            2130970031
    };

    /**
     * Styleable Attribute Set with the Extra Attributes
     */
    public static final int[] STYLEABLE_EXTRA = {
            16842931,
            2130969354,
            2130969362,
    };
}
