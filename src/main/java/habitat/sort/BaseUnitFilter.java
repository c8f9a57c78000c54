/*
 * Empty abstract class without fields or methods; it provides only a type.
 */
package habitat.sort;

public abstract class BaseUnitFilter {
}
