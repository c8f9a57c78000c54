package functions;

import kotlin.Function;

/**
 * Marker interface: it extends Function<Object> without declaring any members.
 */
public interface Function17 extends Function<Object> {
}
