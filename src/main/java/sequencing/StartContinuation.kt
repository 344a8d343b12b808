/*
 * A resumable holder with a label counter and a result slot, a creation state enum, and an empty
 * sequencer.
 */
package sequencing

import continuations.ResumeHandle

class StartContinuation(val owner: Any?, val completion: ResumeHandle) : ResumeHandle {
    var label = 0
    var result: Any? = null
}

enum class CreationState { PENDING, CREATING, CREATED }

class ConcurrentSequencer
