/*
 * Declares an empty abstract class with no fields or methods.
 */
package ui.sections;

public abstract class AbstractSectionBase {
}
