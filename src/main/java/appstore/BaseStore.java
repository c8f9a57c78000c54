/*
 * Empty abstract class that declares no members and implements nothing.
 */
package appstore;

public abstract class BaseStore {
}
