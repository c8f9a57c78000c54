package com.dorrefen.regionmap.exception

/**
 * The region map is read from the cache, and the cache holds no map.
 */
class EmptyCachedMapException(message: String) : RuntimeException(message)
