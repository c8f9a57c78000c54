package drawerext

import drawer.DrawerItem

/** Sets the title from a string resource; it replaces a title set as text. */
fun DrawerItem<*>.setTitle(titleRes: Int) {
    this.titleRes = titleRes
    this.titleText = null
}

/** Sets the title as text; it replaces a title set from a resource. */
fun DrawerItem<*>.setTitleText(title: CharSequence?) {
    this.titleText = title
    this.titleRes = 0
}

fun DrawerItem<*>.setIcon(iconRes: Int) {
    this.iconRes = iconRes
}

fun DrawerItem<*>.setDescription(description: CharSequence?) {
    this.description = description
}
