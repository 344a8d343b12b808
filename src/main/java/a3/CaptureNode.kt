/*
 * An empty capture node class with no state or behavior.
 */
package a3

class CaptureNode
