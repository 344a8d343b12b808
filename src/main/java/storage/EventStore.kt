/*
 * An event store assembled from wall and uptime clocks, a config and a schema migrator.
 * StoreConfig keeps one shared default instance.
 */
package storage

import clocks.UptimeClockSource
import clocks.WallClockSource

class SchemaMigrator

class StoreConfig {
    companion object {
        val defaultConfig = StoreConfig()
    }
}

class EventStore(
    val wallClock: WallClockSource,
    val uptimeClock: UptimeClockSource,
    val config: StoreConfig,
    val migrator: SchemaMigrator,
)
