/*
 * Empty abstract base class with no members or behaviour.
 */
package app.network2;

public abstract class NetworkCommand {
}
