package app.binding;

/**
 * Handles the class that a {@link app.callbacks.ServiceBinder} binds it to.
 */
public interface BindingHandler {
}
