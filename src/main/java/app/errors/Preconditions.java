package app.errors;

public abstract class Preconditions {
    /**
     * Throws NullPointerException with the message and drops this method's frame, so the trace
     * starts at the caller.
     */
    public static <T> T requireNonNull(final T reference, final String errorMessage) {
        if (reference == null) {
            final NullPointerException throwable = new NullPointerException(errorMessage);
            StackTraces.trimTopFrame(throwable);
            throw throwable;
        }
        return reference;
    }

    public static <T> T requireNonNull(final T reference) {
        return requireNonNull(reference, null);
    }

    /**
     * Throws IllegalArgumentException when the condition fails; the message is a format for the
     * arguments, such as "maxSize (%s) must >= 0".
     */
    public static void checkArgument(final boolean condition, final String messageFormat, final Object... arguments) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(messageFormat, arguments));
        }
    }
}
