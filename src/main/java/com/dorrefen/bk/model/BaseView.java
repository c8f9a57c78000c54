/*
 * Abstract base class with no members; defines no fields or methods.
 */
package com.dorrefen.bk.model;

public abstract class BaseView {
}
