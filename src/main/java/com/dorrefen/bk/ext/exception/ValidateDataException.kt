/*
 * Checked exception built from a CharSequence message.
 */
package com.dorrefen.bk.ext.exception

class ValidateDataException(msg: CharSequence) : Exception(msg as String?)
