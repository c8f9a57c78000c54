/*
 * Declares no members of its own; only extends kotlin's Function<Object>.
 */
package functions;

import kotlin.Function;

public interface Function9 extends Function<Object> {
}
