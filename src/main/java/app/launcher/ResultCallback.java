/*
 * Declares a single callback that receives an untyped result object.
 */
package app.launcher;

public interface ResultCallback {
  void onResult(Object request);
}
