/*
 * Supplies a value on demand through get.
 */
package provision

interface ValueProvider {
    fun get(): Any?
}
