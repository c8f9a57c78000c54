package app.errors;

import java.util.BitSet;

/**
 * Client feature switches, looked up by number. Flag 0 shows the old building art and flag 1 the
 * old unit icons, where such art exists. Every flag is off until it is switched on.
 */
public final class FeatureFlags {

    private static final BitSet ENABLED = new BitSet();

    private FeatureFlags() {
    }

    public static boolean isEnabled(int flag) {
        return ENABLED.get(flag);
    }
}
