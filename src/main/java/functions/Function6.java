package functions;

import core.FunctionBase;

/**
 * Marker interface: it extends FunctionBase without declaring any members.
 */
public interface Function6 extends FunctionBase {
}
