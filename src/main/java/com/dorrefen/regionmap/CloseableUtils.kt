/*
 * Closes streams without letting an IOException escape: closeQuietly closes any Closeable and
 * flushAndClose flushes and then closes an output stream, each logging a failure instead of
 * throwing and ignoring a null argument.
 */
package com.dorrefen.regionmap

import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class CloseableUtils {
  companion object {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
      try {
        closeable?.close()
      }
    catch (re: IOException) {
        Log.e("CloseableUtils", re.message, re)
      }
    }
  
    fun flushAndClose(flushable: OutputStream?) {
      try {
        // If flush throws, close still runs.
        try { flushable?.flush() } finally { flushable?.close() }
      } catch (re: IOException) {
        Log.e("CloseableUtils", re.message, re)
      }
    }
  }
}
