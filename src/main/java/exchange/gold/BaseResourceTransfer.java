/*
 * Declares an empty abstract class that has no fields or methods.
 */
package exchange.gold;

public abstract class BaseResourceTransfer {
}
