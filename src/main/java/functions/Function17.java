package functions;

import core.FunctionBase;

/**
 * Marker interface: it extends FunctionBase without declaring any members.
 */
public interface Function17 extends FunctionBase {
}
