/*
 * An ad controller that holds one optional listener, null until it is set.
 */
package adhost

class AdController {
    var adListener: AdListener? = null
}

fun interface AdListener {
    fun k0()
}
