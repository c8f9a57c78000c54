/*
 * Empty abstract base type that declares no fields or methods.
 */
package app.errors;

public abstract class BaseModel {
}
