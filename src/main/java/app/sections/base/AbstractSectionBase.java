/*
 * Empty abstract base type with no members or behavior.
 */
package app.sections.base;

public abstract class AbstractSectionBase {}
