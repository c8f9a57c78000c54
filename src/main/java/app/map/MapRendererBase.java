/*
 * Empty abstract base with no members, adding no behaviour to subclasses.
 */
package app.map;

public abstract class MapRendererBase {
}
