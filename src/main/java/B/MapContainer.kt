/*
 * Serves components from a fixed map of key to registered objects. Lookups by class become keys
 * with a null qualifier.
 */
package B

import Q3.ComponentContainer
import Q3.ComponentKey

/** A component container over the objects registered under each key. */
class MapContainer(val registered: Map<ComponentKey, Set<Any?>>) : ComponentContainer {
    fun get(cls: Class<*>): Any? = get(ComponentKey.of(cls))

    /**
     * An absent key or an empty set gives null. With several objects, the set's iteration order
     * decides which one comes first.
     */
    fun get(key: ComponentKey): Any? = registered[key]?.firstOrNull()

    fun setOf(key: ComponentKey): Set<Any?> = registered[key].orEmpty()

    /**
     * The provider looks the value up on every call, not once.
     */
    fun getProvider(cls: Class<*>): () -> Any? = { get(cls) }
}

fun interface ResultCallback {
    fun invoke(o: Any?)
}
