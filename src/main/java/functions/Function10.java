package functions;

import core.FunctionBase;

/**
 * Declares nothing itself, so everything comes from FunctionBase alone.
 */
public interface Function10 extends FunctionBase {
}
