/*
 * Lets a menu host cancel pending hover callbacks, or schedule the next one, for a menu and item.
 */
package widget

import menu.MenuEntry
import menu.MenuModel

interface MenuHoverListener {
    fun cancelCallbacks(menu: MenuModel?, item: MenuEntry?)
    fun scheduleNext(menu: MenuModel?, item: MenuEntry?)
}
