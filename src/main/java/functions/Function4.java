package functions;

import core.FunctionBase;

/**
 * Adds one invoke method taking four Object arguments and returning Object.
 */
public interface Function4 extends FunctionBase {
   Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
