/*
 * An unchecked exception that carries no message or cause, only its type.
 */
package com.dorrefen.bk.ext.exceptions;

public class ExtremelyDumbDeveloperException extends RuntimeException {}
