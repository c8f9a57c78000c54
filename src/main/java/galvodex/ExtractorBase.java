/*
 * An abstract base class with no members, so it cannot be instantiated directly.
 */
package galvodex;

public abstract class ExtractorBase {
}
