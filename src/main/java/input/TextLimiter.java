package input;

import android.content.Context;

/**
 * Checks a typed name against its minimum length.
 */
public final class TextLimiter {

    private TextLimiter() {
    }

    /**
     * Returns the message of messageResId (formatted with the minimum length) while the text is
     * shorter than minLength, and an empty text once it is long enough.
     */
    public static CharSequence limit(Context context, CharSequence text, int messageResId, int minLength) {
        int length = text == null ? 0 : text.length();
        if (length < minLength) {
            return context.getString(messageResId, minLength);
        }
        return "";
    }
}
