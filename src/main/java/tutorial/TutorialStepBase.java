/*
 * Declares an empty abstract class that has no fields or methods.
 */
package tutorial;

public abstract class TutorialStepBase
{
}
