package app.callback2;

/**
 * Receives one untyped value; the receiver casts it as needed.
 */
public interface ResultCallback { void accept(Object value); }
