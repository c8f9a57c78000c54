/*
 * Abstract class with no fields or methods.
 */
package app.animation.sprite;

public abstract class AnimationMarker {

}
