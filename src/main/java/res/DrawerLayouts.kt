package res

import com.dorrefen.bk.R

/** Layouts of the navigation drawer's rows. */
object DrawerLayouts {
    /** A section header: a divider line above the title. */
    @JvmField
    val HEADER_LAYOUT = R.layout.drawer_item_header
}
