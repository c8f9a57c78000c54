/*
 * Mutable single-value holder, so one value can be read and replaced in place.
 */
package com.dorrefen.bk.ui.view.canvas;

interface CanvasValue<T> {

   void setValue(T value);

   T getValue();
}
