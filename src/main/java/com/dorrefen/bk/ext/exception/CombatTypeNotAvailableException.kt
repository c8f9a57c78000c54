/*
 * Illegal-state exception carrying an optional message about combat type availability.
 */
package com.dorrefen.bk.ext.exception

class CombatTypeNotAvailableException(message: String?) : IllegalStateException(message)
