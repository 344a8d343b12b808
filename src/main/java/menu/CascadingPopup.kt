/*
 * A cascading popup keeps the menus it shows in a list, plus a Handler for submenu hovering.
 * MenuModel closes menus and performs items.
 */
package menu

import android.os.Handler

class CascadingPopup(val subMenuHoverHandler: Handler) {
    val showingMenus = mutableListOf<ShownMenuInfo>()
}

class ShownMenuInfo(val menu: MenuModel?)

interface MenuModel {
    fun close(closeAll: Boolean)
    fun performItemAction(item: MenuEntry?)
}

interface MenuEntry
