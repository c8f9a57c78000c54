/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package massaction;

public abstract class AbstractMassAction {
}
