/*
 * Empty abstract class with no members; the sections next to it extend other base classes.
 */
package app.sections3;

public abstract class BaseSection {}
