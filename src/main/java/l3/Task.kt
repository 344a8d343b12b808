/*
 * A task whose completion flag only setCompleted can raise, and never lowers. Also holds the
 * interfaces for success, failure and completion listeners.
 */
package l3

class Task {
    var isComplete = false
        private set

    fun setCompleted() {
        isComplete = true
    }
}

interface OnSuccessListener {
    fun onSuccess(result: Any?)
}

interface OnFailureListener {
    fun onFailure(e: Exception)
}

interface OnCompleteListener {
    fun onComplete(task: Task)
}
