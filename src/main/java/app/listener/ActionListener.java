/*
 * Declares callbacks for start, message, toggle, finish and cancel events.
 */
package app.listener;

public interface ActionListener {
    void onStart();

    void onMessage(String message);

    void onToggle(boolean enabled);

    void onFinish();

    void onCancel();
}
