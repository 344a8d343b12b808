/*
 * The order matters here: the deeper menu closes before the item's action runs. A null next or
 * menu skips that step.
 */
package dispatch

import menu.MenuEntry
import menu.MenuModel
import menu.ShownMenuInfo

/** The deferred submenu switch: closes the deeper menu, then performs the hovered item. */
class DeferredAction(
    val owner: Any?,
    val next: ShownMenuInfo?,
    val item: MenuEntry?,
    val menu: MenuModel?,
    val kind: Int,
    val closeAll: Boolean,
) : Runnable {
    override fun run() {
        next?.menu?.close(closeAll)
        menu?.performItemAction(item)
    }
}
