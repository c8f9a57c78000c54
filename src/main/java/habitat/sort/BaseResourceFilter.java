/*
 * Empty abstract class with no members; subclasses inherit only its type.
 */
package habitat.sort;

public abstract class BaseResourceFilter {
}
