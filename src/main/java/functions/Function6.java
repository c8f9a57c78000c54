package functions;

import kotlin.Function;

/**
 * Marker interface: it extends Function<Object> without declaring any members.
 */
public interface Function6 extends Function<Object> {
}
