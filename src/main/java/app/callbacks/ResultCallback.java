/*
 * Single-method callback that hands a ServiceBinder to its receiver.
 */
package app.callbacks;

public interface ResultCallback {
    void onResult(ServiceBinder binder);
}
