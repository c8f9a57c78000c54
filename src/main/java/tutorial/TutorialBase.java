/*
 * Declares an empty abstract base type with no members or behavior.
 */
package tutorial;

public abstract class TutorialBase {}
