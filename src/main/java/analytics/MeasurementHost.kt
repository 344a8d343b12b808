/*
 * Gives the measurement parts a shared initialized flag and groups them under a host tied to one
 * worker thread. initialize raises the flag on prefs, log and recorder. The companion checks and
 * the SessionComponent asserts throw IllegalStateException when a flag is down or the caller is on
 * another thread. Config and the identity store have no flag.
 */
package analytics

/** A part of the host that must be initialized before it is used. */
open class HostComponent {
    /**
     * Volatile, so a flag raised on one thread is seen by checks made on another.
     */
    @Volatile
    var initialized = false
}

/** The measurement side of a session; every call other than a check runs on [worker]. */
class MeasurementHost(val worker: Thread) {
    val prefs = MeasurementPrefs()
    val log = MeasurementLog()
    val config = MeasurementConfig()
    val recorder = EventRecorder()
    private val identityStore = IdentityStore()
    var enabled = true

    fun identityStore(): IdentityStore = identityStore

    fun isEnabled(): Boolean = enabled

    fun initialize() {
        // Until this runs, the companion checks fail for these three parts.
        prefs.initialized = true
        log.initialized = true
        recorder.initialized = true
    }

    companion object {
        fun checkPrefsReady(component: HostComponent) = checkReady(component)

        fun checkLogReady(component: HostComponent) = checkReady(component)

        fun checkRecorderReady(component: HostComponent) = checkReady(component)

        private fun checkReady(component: HostComponent) = check(component.initialized) { "Component not initialized" }
    }
}

class SessionComponent(val host: MeasurementHost) : HostComponent() {
    /**
     * Compares thread identity, so only the exact Thread object given to the host passes.
     */
    fun assertOnWorker() = check(Thread.currentThread() === host.worker) { "Call expected from worker thread" }

    fun assertInitialized() = check(initialized) { "Not initialized" }
}
