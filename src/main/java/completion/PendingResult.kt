/*
 * Keeps a reference to a source object and has no behavior.
 */
package completion

class PendingResult(val source: Any?)
