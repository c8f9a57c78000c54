/*
 * An empty abstract class; subclasses inherit no fields or behaviour from it.
 */
package app.util.base;

public abstract class BaseModelB {
}
