package app.callback2;

public interface ObjectPredicate<T>
{
    /**
     * Tells whether the given value matches; returns true or false.
     */
    boolean matches(T value);
}
