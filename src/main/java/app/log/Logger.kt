package app.log

import android.util.Log

class Logger(private val tag: String) {

    /**
     * Starts off, and only this class can change it, so log() stays silent unless enabled.
     */
    var enabled = false
        private set

    fun log(message: String) = run {
        if (enabled)
        {
            Log.v(tag, message)
        }
    }
}
