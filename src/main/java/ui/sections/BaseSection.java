/*
 * Declares an abstract class that has no fields or methods.
 */
package ui.sections;

public abstract class BaseSection {
}
