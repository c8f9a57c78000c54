/*
 * Wraps android.util.Log behind a per-tag object and static helpers. All leveled methods and
 * aliases funnel into one private writer, which picks out a throwable, builds the message and
 * prints it. Only the log overloads check the enabled flag; every other method writes regardless.
 */
package app.log

import android.util.Log

class Logger(private val tag: String) {

    /**
     * Starts false, and only this class can change it, so log and logMessage print nothing until
     * it is set.
     */
    var enabled = false
        private set

    fun log(message: String) = run {
        if (enabled)
        {
            // Unlike the vararg overload, the text goes to Log.v unchanged, with no formatting or
            // throwable handling.
            Log.v(tag, message)
        }
    }

    fun log(vararg parts: Any?) = run {
        if (enabled)
        {
            write(Log.VERBOSE, tag, parts)
        }
    }

    fun logMessage(vararg parts: Any?) = log(*parts)

    /**
     * Builds a fresh Logger, so this instance's tag and enabled flag play no part.
     */
    fun logTagged(tag: String, message: String) = Logger(tag).debug(message)

    fun debug(vararg parts: Any?) = write(Log.DEBUG, tag, parts)

    fun d(vararg parts: Any?) = debug(*parts)

    fun info(vararg parts: Any?) = write(Log.INFO, tag, parts)

    fun warn(vararg parts: Any?) = write(Log.WARN, tag, parts)

    fun warning(vararg parts: Any?) = warn(*parts)

    fun logWarning(vararg parts: Any?) = warn(*parts)

    fun error(vararg parts: Any?) = write(Log.ERROR, tag, parts)

    fun e(vararg parts: Any?) = error(*parts)

    fun severe(vararg parts: Any?) = error(*parts)

    fun exception(vararg parts: Any?) = error(*parts)

    fun logError(vararg parts: Any?) = error(*parts)

    fun logException(vararg parts: Any?) = error(*parts)

    fun logThrowable(vararg parts: Any?) = error(*parts)

    fun report(vararg parts: Any?) = error(*parts)

    fun reportError(vararg parts: Any?) = error(*parts)

    /**
     * Static entry points for Java callers; the four factories are interchangeable, and each
     * returns a new Logger whose flag is off.
     */
    companion object {

        @JvmStatic
        fun tag(tag: String) = Logger(tag)

        @JvmStatic
        fun forTag(tag: String) = Logger(tag)

        @JvmStatic
        fun withTag(tag: String) = Logger(tag)

        @JvmStatic
        fun getLogger(tag: String) = Logger(tag)

        @JvmStatic
        fun debug(tag: String, message: String) = write(Log.DEBUG, tag, arrayOf(message))

        // With the default null throwable, write drops it and logs the message alone.
        @JvmStatic
        @JvmOverloads
        fun d(tag: String, message: String?, throwable: Throwable? = null) = write(Log.DEBUG, tag, arrayOf(message, throwable))

        @JvmStatic
        fun e(tag: String, message: String) = write(Log.ERROR, tag, arrayOf(message))

        @JvmStatic
        @JvmOverloads
        fun error(tag: String, message: String?, throwable: Throwable? = null) = write(Log.ERROR, tag, arrayOf(message, throwable))

        @JvmStatic
        fun logError(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)

        @JvmStatic
        fun logException(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)

        // Session events go at INFO level under the fixed tag "Session", and screens under
        // "Screen".
        @JvmStatic
        fun setUser(user: Any?) = write(Log.INFO, "Session", arrayOf("user: $user"))

        @JvmStatic
        fun start() = write(Log.INFO, "Session", arrayOf("started"))

        @JvmStatic
        fun stop() = write(Log.INFO, "Session", arrayOf("stopped"))

        @JvmStatic
        fun logScreen(screen: String) = write(Log.INFO, "Screen", arrayOf(screen))

        /**
         * The first Throwable among the parts is logged with its stack trace; the other parts make
         * the message: a first text with '%' is a format for the rest, else they are joined by
         * spaces.
         */
        private fun write(priority: Int, tag: String, parts: Array<out Any?>)
        {
            val throwable = parts.firstOrNull { it is Throwable } as Throwable?
            val rest = parts.filter { it != null && it !== throwable }
            val first = rest.firstOrNull()
            // Formatting needs a String containing '%' and at least one argument. For example,
            // ["x=%d", 5] gives "x=5", while ["100%"] alone is printed as is.
            val message = if (first is String && first.contains('%') && rest.size > 1)
            {
                String.format(first, *rest.drop(1).toTypedArray())
            }
            else
            {
                rest.joinToString(" ")
            }
            // From d(tag, null, err), rest is empty, so the text is an empty message, a newline,
            // then the stack trace.
            val text = if (throwable == null) message else message + '\n' + Log.getStackTraceString(throwable)
            Log.println(priority, tag, text)
        }
    }
}
