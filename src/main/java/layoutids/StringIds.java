package layoutids;

/** Constant resource id. */
public abstract class StringIds {

    /**
     * Fixed resource id; it must match the generated resource table.
     */
    public static final int stringId = 2132018403;
}
