package formatting;

import java.util.Locale;

/**
 * Turns a server text into the name of the string resource that translates it: lower case, each
 * placeholder such as "%1$d" as "x1_d", and every run of other characters as one underscore. For
 * example "Vacation mode starts in %1$s." becomes "vacation_mode_starts_in_x1_s".
 */
public final class NameFormatter {

    private NameFormatter() {
    }

    /**
     * @return the resource name, empty for null
     */
    public static String format(final String text) {
        if (text == null) {
            return "";
        }
        final String name = text.replaceAll("%(\\d*)\\$?([a-zA-Z])", " x$1 $2 ")
                .toLowerCase(Locale.US)
                .replaceAll("[^a-z0-9]+", "_");
        return name.replaceAll("^_+|_+$", "");
    }
}
