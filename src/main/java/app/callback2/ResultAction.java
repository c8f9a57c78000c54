package app.callback2;

/**
 * An action that gives back a result when it is run.
 */
public interface ResultAction { Object call(); }
