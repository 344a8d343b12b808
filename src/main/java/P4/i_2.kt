package P4

interface i_2 {
    fun k(reply: Any?)
}
