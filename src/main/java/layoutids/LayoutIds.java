package layoutids;

/** Constant resource id. */
public abstract class LayoutIds {

    /**
     * Fixed resource id; it must match the generated resource table.
     */
    public static final int layoutId = 2130968940;
}
