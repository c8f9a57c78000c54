/*
 * Declares an abstract class with no members or behaviour of its own.
 */
package app.sound;

public abstract class AbstractSoundHandler {

}
