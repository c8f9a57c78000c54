/*
 * Subclass of LkActivity that adds no members, so all behaviour is inherited.
 */
package com.dorrefen.lkclient

class LkActivityAliasBlack : LkActivity()
