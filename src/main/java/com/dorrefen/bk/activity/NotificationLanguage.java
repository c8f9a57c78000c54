/*
 * Abstract base type with no fields or methods of its own.
 */
package com.dorrefen.bk.activity;

public abstract class NotificationLanguage {
}
