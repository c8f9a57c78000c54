/*
 * Untyped callback that receives three objects at once and returns nothing.
 */
package app.callback2;

public interface TransitVisitor
{
    void accept(Object first, Object second, Object third);
}
