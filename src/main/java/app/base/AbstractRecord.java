/*
 * Empty abstract base type with no fields, methods or constructors.
 */
package app.base;

public abstract class AbstractRecord {
}
