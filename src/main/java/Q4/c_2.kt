package Q4

interface c_2 {
    fun k(o: Any?)
}

interface b_2 {
    fun b(o: Any?, result: P4.i_2)
}
