/*
 * Wraps an app name and returns that name as its persistence key.
 */
package L3

class App(val name: String) {
    fun getPersistenceKey(): String = name
}
