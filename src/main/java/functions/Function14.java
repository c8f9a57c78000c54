package functions;

import core.FunctionBase;

/**
 * Marker type with no members of its own beyond FunctionBase.
 */
public interface Function14 extends FunctionBase {
}
