/*
 * Declares an empty abstract class that has no fields or methods.
 */
package app.alliance.help;

public abstract class AllianceSectionStubB {
}
