package formatting;

import android.content.Context;

/**
 * Checks entered text against its rules and gives the message to show.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * @param tooShortId message for a text shorter than minLength, with minLength as its argument
     * @return that message, or an empty text when the trimmed text is long enough
     */
    public static String format(final Context context, final CharSequence text, final int tooShortId,
                                final int minLength) {
        final int length = text == null ? 0 : text.toString().trim().length();
        return length < minLength ? context.getString(tooShortId, minLength) : "";
    }
}
