package app.callback2;

/**
 * Toggle signal from a screen's menu; most presenters flip their sort order with it.
 */
public interface ActionCallbackBase { void toggleSortOrder(); }
