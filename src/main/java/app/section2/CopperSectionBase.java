/*
 * An empty abstract class that declares no fields or methods.
 */
package app.section2;

public abstract class CopperSectionBase {

}
