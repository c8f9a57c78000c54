package res

import com.dorrefen.bk.R

/** View type and view ids of the navigation drawer's section header row. */
object DrawerConstants {
    /** The item view type of a section header. */
    const val TYPE_HEADER = 1

    @JvmField
    val DIVIDER_ID = R.id.drawer_header_divider

    @JvmField
    val NAME_ID = R.id.drawer_header_name
}
