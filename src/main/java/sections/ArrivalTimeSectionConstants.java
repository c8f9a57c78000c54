/*
 * Empty abstract class with no members; it declares nothing to use.
 */
package sections;

public abstract class ArrivalTimeSectionConstants {
}
