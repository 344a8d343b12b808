/*
 * A listener for completed results, a holder for one l3 task, and an empty task chain.
 */
package tasks

interface SuccessListener {
    fun onCompleted(result: Any?)
}

class TaskHolder(val task: l3.Task)

class TaskChain
