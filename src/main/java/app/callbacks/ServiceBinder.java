/*
 * Binds a class with a BindingHandler and returns a ServiceBinder, so binds can chain.
 */
package app.callbacks;

import app.binding.BindingHandler;

public interface ServiceBinder {
    ServiceBinder bind(Class<?> cls, BindingHandler callback);
}
