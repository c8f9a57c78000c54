/*
 * A private constructor leaves one shared instance; doNothing has no effect.
 */
package app.errors;

public final class NoOp {

    private NoOp() {
    }

    public static final NoOp INSTANCE = new NoOp();

    public static final void doNothing() {
    }
}
