/*
 * Untyped one-argument transform: takes any object and returns an object.
 */
package app.callback2;

public interface Function
{
    Object apply(Object input);
}
