package L3

class g(val name: String) {
    fun c(): String = name
}
