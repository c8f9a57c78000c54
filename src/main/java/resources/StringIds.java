/*
 * Four int constants grouped as static fields of an abstract class.
 */
package resources;

public abstract class StringIds
{
  public static final int a = 2132017156;
  public static final int b = 2132017792;
  public static final int c = 2132017804;
  public static final int d = 2132017805;
}
