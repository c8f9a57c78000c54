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
}
