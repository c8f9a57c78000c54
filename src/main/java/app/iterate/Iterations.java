package app.iterate;

import java.io.IOException;

/**
 * Loop helper for retrying or chaining IO calls.
 */
public abstract class Iterations {
   // Applies the function repeatedly; the combiner yields the next input or null to stop.
   public static Object iterate(int attempts, Object input, IoFunction function, BinaryFunction combiner) throws IOException {
      // With attempts below 1 the function still runs exactly once, and the combiner is never
      // called.
      if (attempts < 1) {
         return function.apply(input);
      } else {
         Object result;
         // Runs at most attempts times. With attempts 3, the loop ends after three calls or sooner
         // when the combiner returns null. The last result is returned.
         do {
            result = function.apply(input);
            input = combiner.combine(input, result);
         } while(input != null && --attempts >= 1);

         return result;
      }
   }
}
