package K6

fun interface o0 {
    fun s(handler: (Throwable?) -> Unit)
}

interface F_2 : o0 {
    fun getCompleted(): Any?
}
