/*
 * A timing session that forwards to a reporter, which receives timings with cardinality and keys,
 * and elapsed times with codes.
 */
package tracking

class TimingSession(val reporter: TimingReporter)

interface TimingReporter {
    fun reportTiming(cardinality: Int, elapsed: Long, a: String?, b: String?, key: String?)
    fun reportElapsed(elapsed: Long, code: Int)
}
