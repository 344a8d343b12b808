/*
 * An Error subclass for internal reflection failures that carries only a message.
 */
package failures

class InternalReflectionError(message: String) : Error(message)
