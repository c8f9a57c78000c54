package app.callback2;

/**
 * Completion signal; the units presenter uses it to flip sorting.
 */
public interface ActionCallbackBase { void onDone(); }
