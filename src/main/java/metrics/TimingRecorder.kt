/*
 * Records timings with a key and cardinality, and elapsed times with a code.
 */
package metrics

interface TimingRecorder {
    fun recordTiming(millis: Long, key: String?, cardinality: Int)
    fun recordElapsed(startMillis: Long, code: Int)
}
