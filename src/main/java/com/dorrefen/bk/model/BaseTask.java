/*
 * Abstract base class with no members; subclasses inherit nothing from it.
 */
package com.dorrefen.bk.model;

public abstract class BaseTask {
}
