package functions;

import core.FunctionBase;

/**
 * Adds a single three-argument method, named invoke2 rather than invoke.
 */
public interface Function3 extends FunctionBase {
   Object invoke2(Object arg1, Object arg2, Object arg3);
}
