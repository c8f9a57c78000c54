/*
 * Declares a single method through which a CallbackResult is delivered.
 */
package app.callback;

public interface Callback {
   void onResult(CallbackResult result);
}
