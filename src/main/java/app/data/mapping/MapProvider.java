/*
 * Supplies a raw, untyped property Map through one accessor.
 */
package app.data.mapping;

import java.util.Map;

public interface MapProvider {

    Map getPropertyMap();
}
