/*
 * Holds measurement state: stored values for the session flag, last activity time, session id and
 * feature rules, along with a verbose logger and flag config. It also has a recorder that keeps
 * user properties and events in memory, a random app instance id and consent code parsing.
 */
package analytics

import android.os.Bundle
import android.util.Log
import java.util.UUID

class StoredValue<T>(private var value: T) {
    fun get(): T = value

    fun set(value: T) {
        this.value = value
    }
}

class MeasurementPrefs : HostComponent() {
    val startNewSession = StoredValue(false)
    val lastActivityTime = StoredValue(0L)
    val sessionId = StoredValue(0L)
    val featureRules = StoredValue<String?>(null)

    /**
     * A session has expired when more than 30 minutes (1,800,000 ms) have passed since the last
     * activity. Last 0 and now 12,345,678 is expired; last 12,345,678 and now 12,400,000, which is
     * 54,322 ms later, is not. Exactly 30 minutes does not count as expired.
     */
    fun isSessionExpired(now: Long): Boolean = now - lastActivityTime.get() > 30 * 60 * 1000L
}

class MeasurementLog : HostComponent() {
    val verbose = LogChannel()

    class LogChannel {
        fun log(message: String) {
            Log.v("Measurement", message)
        }

        fun logWithValue(message: String, value: Any?) {
            Log.v("Measurement", "$message: $value")
        }
    }
}

object FeatureFlags {
    const val sessionElapsedTime = "session_elapsed_time"
}

class MeasurementConfig {
    val enabledFlags = mutableSetOf<String>()

    /**
     * The flag is on only if it was added to enabledFlags; appId plays no part in the answer.
     */
    fun isFlagEnabled(appId: String?, flag: String): Boolean = flag in enabledFlags
}

class EventRecorder : HostComponent() {
    val userProperties = mutableMapOf<String, Any?>()
    val events = mutableListOf<Event>()

    fun setUserProperty(timeMillis: Long, value: Any?, origin: String, name: String) {
        // Only the latest value for each name is kept.
        userProperties[name] = value
    }

    fun logEvent(timeMillis: Long, elapsedMillis: Long, params: Bundle, origin: String, name: String) {
        events.add(Event(name, origin, params, timeMillis, elapsedMillis))
    }

    class Event(val name: String, val origin: String, val params: Bundle, val timeMillis: Long, val elapsedMillis: Long)
}

class IdentityStore {
    var appInstanceId = UUID.randomUUID().toString()
        private set

    fun resetIdentifiers() {
        // Every reset replaces the id with a fresh random UUID.
        appInstanceId = UUID.randomUUID().toString()
    }
}

enum class ConsentState(val code: Char) {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1'),
}

object ConsentCodes {
    /**
     * Any character with no matching state maps to UNINITIALIZED, just as '-' does.
     */
    fun fromCode(c: Char): ConsentState = ConsentState.values().firstOrNull { it.code == c } ?: ConsentState.UNINITIALIZED
}
