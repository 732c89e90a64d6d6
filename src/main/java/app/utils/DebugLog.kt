package app.utils

/**
 * Callers still build their argument strings before reaching this empty body.
 */
object DebugLog {
    // Logging is switched off; the contents are ignored.
    fun log(vararg contents: Any?) {
    }
}
