/*
 * An empty abstract base type with no members; it can only be subclassed.
 */
package ui.cells;

public abstract class AbstractPlaceholder {
}
