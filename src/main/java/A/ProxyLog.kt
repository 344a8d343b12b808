/*
 * Logs failures to create Dart proxy instances to the Android error log, first wrapping the loose
 * channel error fields into a ChannelError.
 */
package A

import android.util.Log

object ProxyLog {
    fun logCreationFailure(exception: Throwable, typeName: String, instance: Any?) {
        Log.e("PigeonProxyApiRegistrar", "Failed to create new Dart proxy instance of $typeName: $instance. $exception")
    }

    fun logChannelError(code: String, message: String, details: String?, typeName: String, instance: Any?) =
        logCreationFailure(a5.ChannelError(code, message, details), typeName, instance)
}
