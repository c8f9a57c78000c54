/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dorrefen.bk.ext;

public abstract class AbstractBaseHolder {
}
