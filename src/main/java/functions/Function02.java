package functions;

import core.FunctionBase;

/**
 * Adds no members, so implementors only meet FunctionBase's contract.
 */
public interface Function02 extends FunctionBase {
}
