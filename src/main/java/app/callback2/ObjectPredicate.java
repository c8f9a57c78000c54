package app.callback2;

public interface ObjectPredicate
{
    /**
     * Tells whether the given untyped value matches; returns true or false.
     */
    boolean test(Object value);
}
