package app.errors;

/**
 * Static helpers only; abstract so it is never instantiated.
 */
public abstract class BooleanUtils {
  /** Converts the boolean value to an integer in which zero
   * is false and one is true. */
  public static int toInt(boolean b) {
    return b ? 1 : 0;
  }

  /** Converts the boolean object reference to a primitive; null is false. */
  public static boolean toBoolean(Boolean b) {
    if (b != null) {
      return b.booleanValue();
    }
    return false;
  }
}
