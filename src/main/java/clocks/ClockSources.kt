/*
 * Two clock source types, each tagged only by an integer kind.
 */
package clocks

class WallClockSource(val kind: Int)

class UptimeClockSource(val kind: Int)
