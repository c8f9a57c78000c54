/*
 * Static helper that returns a value, or the given non-null default when that value is null.
 */
package galvodex.internal;

import androidx.annotation.NonNull;

public final class NullAbleHelper {

    private NullAbleHelper() {
        throw new AssertionError("No instances.");
    }

    @NonNull
    public static <T> T returnNonNull(T field, @NonNull T defValue) {
        return field == null ? defValue : field;
    }
}
