/*
 * find returns the first registered quirk that is an instance of the class, or null if there is
 * none.
 */
package quirks

/** The quirks that the device layer adds. */
object QuirkRegistry {
    val quirks = mutableListOf<Any>()

    fun <T> find(cls: Class<T>): T? = quirks.filterIsInstance(cls).firstOrNull()
}
