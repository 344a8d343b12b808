/*
 * A runtime exception that carries a message and an integer kind.
 */
package jsonio

class JsonTypeException(message: String, val kind: Int) : RuntimeException(message)
