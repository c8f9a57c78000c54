package app.text;

import android.content.Context;

import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;

/**
 * Checks text that a player types in.
 */
public final class TextValidator {

    private TextValidator() {
    }

    /**
     * Returns the message of messageResId, formatted with minLength, when the text, without
     * surrounding blanks, is shorter than minLength; otherwise null, which means the text is valid.
     * A hidden message (empty) gives the readable minimum-length message, so a short text is still refused.
     */
    public static String validate(Context context, CharSequence text, int messageResId, int minLength) {
        if (text == null || text.toString().trim().length() < minLength) {
            String message = ResourceManager.getInstance().getFormattedStringFromContext(context, messageResId, minLength);
            return message.isEmpty()
                ? ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.name_min_length, minLength) : message;
        }
        return null;
    }
}
