package drawer

/**
 * An entry of the navigation drawer. The drawer finds an entry by its [identifier] and, on a
 * click, runs the Action kept in its [tag]. VH is the view holder type of the entry's row.
 */
interface DrawerItem<VH> {
    var identifier: Long
    var tag: Any?
    var isSelected: Boolean

    /** The title as a string resource, or 0 when the title is given as [titleText]. */
    var titleRes: Int
    var titleText: CharSequence?
    var iconRes: Int
    var description: CharSequence?
}
