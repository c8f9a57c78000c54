/*
 * Holds a URL together with the set of cookie strings sent with it.
 */
package com.dorrefen.bk.engine.net

class UrlWithCookies(val url: String, val cookie: Set<String>)
