/*
 * Side-effect callback with no arguments or result; ArmyView's showOptions receives one.
 */
package app.callback2;

public interface Action { void call(); }
