package Q3

data class t_2(val type: Class<*>, val qualifier: Class<*>?) {
    companion object {
        fun a(type: Class<*>) = t_2(type, null)
    }
}

interface c_2

interface f_2 {
    fun create(c: c_2): Any?
}
