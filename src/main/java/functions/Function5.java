package functions;

import core.FunctionBase;

/**
 * Adds no methods, so implementing it only requires FunctionBase's members.
 */
public interface Function5 extends FunctionBase {
}
