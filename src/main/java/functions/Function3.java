/*
 * Adds a three-argument invoke2 returning Object to kotlin's Function<Object>.
 */
package functions;

import kotlin.Function;

public interface Function3 extends Function<Object> {
   Object invoke2(Object arg1, Object arg2, Object arg3);
}
