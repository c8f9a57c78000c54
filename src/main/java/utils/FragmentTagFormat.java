package utils;

import java.util.Locale;

/**
 * Builds the tag of a fragment in a stack from the stack's id and the fragment's index in it.
 */
public enum FragmentTagFormat {
    DEFAULT("stack:%d:%d");

    private final String pattern;

    FragmentTagFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(int id, int index) {
        return String.format(Locale.US, pattern, id, index);
    }
}
