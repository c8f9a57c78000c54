package functions;

import core.FunctionBase;

/**
 * Declares nothing itself, so everything comes from FunctionBase alone.
 */
public interface Function15 extends FunctionBase {
}
