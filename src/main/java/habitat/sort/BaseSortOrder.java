/*
 * Empty abstract class; declares nothing, so it contributes only a shared supertype.
 */
package habitat.sort;

public abstract class BaseSortOrder {
}
