/*
 * Adds a seven-argument invoke returning Object to kotlin's Function<Object>.
 */
package functions;

import kotlin.Function;

public interface Function7 extends Function<Object> {
   Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
}
