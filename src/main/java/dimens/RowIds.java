package dimens;

/** Constant resource id. */
public abstract class RowIds {

    /**
     * Fixed resource id; it must match the generated resource table.
     */
    public static final int rowLayoutId = 2130969674;
}
