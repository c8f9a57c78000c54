/*
 * Illegal-state exception that requires a non-null message.
 */
package com.dorrefen.bk.ext.exception

class EmptyModelException(message: String): IllegalStateException(message)
