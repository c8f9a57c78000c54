/*
 * Builds a single list row saying that notifications are not permitted, with an image button that
 * runs the given action. The fragment uses that action to open the app's system settings.
 */
package com.dorrefen.bk.ui.main.gameoptions.notifications

import android.content.Context
import app.callback2.Action
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class NotificationPermissionSection(private val openAppNotificationSettingsAction: Action) : SimpleSection() {

    override fun cellClassOf() = MainCell::class.java

    /**
     * The message id serves as the row's item.
     */
    override fun item() = StringIds.Grundeinstellungen_Push_noPermissionMessage

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cell as MainCell
        cell.setTitleMultiRes(context, StringIds.Grundeinstellungen_Push_noPermissionMessage)
        cell.setImageButton(
            DrawableIds.app_ui_settings,
            ResourceManager.getInstance().getStringFromContext(context, StringIds.Alle_einstellungen),
            openAppNotificationSettingsAction
        )
    }

    override fun sectionName(): String = "NotificationPermissionInfoSection"
}
