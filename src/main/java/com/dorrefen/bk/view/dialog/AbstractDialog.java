/*
 * Empty abstract base type; it declares no members and no behavior.
 */
package com.dorrefen.bk.view.dialog;

public abstract class AbstractDialog {
}
