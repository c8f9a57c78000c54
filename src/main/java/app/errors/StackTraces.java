/*
 * Drops the first stack frame, so a helper that builds and throws an exception, as requireNonNull
 * does, does not show as its origin. An empty trace stays unchanged.
 */
package app.errors;

public abstract class StackTraces {
    public static void trimTopFrame(final Exception throwable) {
        final StackTraceElement[] oldStackTrace = throwable.getStackTrace();
        if (oldStackTrace.length > 0) {
            final StackTraceElement[] newStackTrace = new StackTraceElement[oldStackTrace.length - 1];
            System.arraycopy(oldStackTrace, 1, newStackTrace, 0, newStackTrace.length);
            throwable.setStackTrace(newStackTrace);
        }
    }
}
