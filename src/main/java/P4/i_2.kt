package P4

fun interface i_2 {
    fun k(reply: Any?)
}
