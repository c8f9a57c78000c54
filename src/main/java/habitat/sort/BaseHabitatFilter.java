/*
 * Empty abstract class; it declares no fields or methods, only a supertype.
 */
package habitat.sort;

public abstract class BaseHabitatFilter {
}
