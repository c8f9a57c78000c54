/*
 * Holds one compile-time boolean flag, which is fixed to false.
 */
package app.launcher;

public abstract class LauncherFlags {

  public static final boolean enabled = false;
}
