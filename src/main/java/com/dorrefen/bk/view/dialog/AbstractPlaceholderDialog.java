/*
 * Declares an abstract class with an empty body, so it adds no state or behaviour.
 */
package com.dorrefen.bk.view.dialog;

public abstract class AbstractPlaceholderDialog {
}
