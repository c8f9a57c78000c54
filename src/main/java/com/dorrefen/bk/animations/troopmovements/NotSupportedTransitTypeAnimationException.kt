package com.dorrefen.bk.animations.troopmovements

/**
 * Exception for a transit type that has no supported animation.
 *
 * @param message The detail message.
 */
class NotSupportedTransitTypeAnimationException(message: String) : Exception(message)
