/*
 * Logs an error with its throwable under the app's log tag.
 */
package logging

object Logger {
    fun error(message: String, throwable: Throwable) {
        android.util.Log.e("NexTv", message, throwable)
    }
}
