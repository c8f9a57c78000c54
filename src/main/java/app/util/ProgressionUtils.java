package app.util;

public abstract class ProgressionUtils {

  /**
   * The end of progression using the 'step' element.
   * Note the returned value can differ from last if the range is not divisible by step.
   *
   * @param first the first progression value.
   * @param last the last progression value. If this is less than first than the result will be less too
   * @param step the step is the difference between two values
   *
   * @return the number of the last element (NOT 'end') as it would be by counting up (or down)
   * from start by the given progression difference step
   */
  public static final int progressionLastElement(int first,
                     int last,
                     int step) {
    // Example with step 4, first 1, last 10: differenceModulo gives 1, so the result is 9, the
    // last value in 1, 5, 9.
    int difference;
    if (step > 0) {
      difference = differenceModulo(last, first, step);
      // If first is not below last, the progression is empty and last is returned unchanged.
      return first < last?last - difference:last;
    } else if (step < 0) {
      // Example with step -4, first 10, last 1: the difference is 1, so the result is 2, the last
      // value in 10, 6, 2.
      difference = differenceModulo(first, last, -step);
      return first > last?last + difference:last;
    } else {
      throw new IllegalArgumentException("Step is zero.");
    }
  }

  private static final int differenceModulo(int a, int b, int c) {
    return mod(mod(a, c) - mod(b, c), c);
  }

  /**
   * Unlike Java's %, the result is never negative for a positive b: mod(-3, 4) is 1.
   */
  private static final int mod(int a, int b) {
    a %= b;
    return a >= 0?a:a + b;
  }
}
