/*
 * Empty abstract base class for political map types, with no members.
 */
package app.regionmap.render;

public abstract class AbstractPoliticalMap {
}
