package l3

class j_2 {
    var isComplete = false
        private set

    fun setCompleted() {
        isComplete = true
    }
}

interface g {
    fun d(o: Any?)
}

interface f_2 {
    fun onFailure(e: Exception)
}

interface e_2 {
    fun onComplete(j: j_2)
}
