package tasks;

import app.log.Logger;

/**
 * Runs the wrapped runnable on an executor thread; a failure is logged instead of ending that
 * thread.
 */
public class RunnableWrapper implements Runnable {

    private final Runnable runnable;

    public RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            Logger.error("RunnableWrapper", "Error while running request.", e);
        }
    }
}
