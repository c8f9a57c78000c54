/*
 * Declares a key accessor and a check on whether a given key is allowed.
 */
package app.launcher;

public interface NavigationHandler {
  boolean isAllowed(String key);
  String getKey();
}
