/*
 * No-argument supplier that returns an untyped object when called.
 */
package app.callback2;

public interface ValueCallback { Object call(); }
