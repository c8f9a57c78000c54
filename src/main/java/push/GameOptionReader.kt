package push

import app.data.mapping.NotificationSettings
import app.support.GameSession
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.net.RxNetworkHandler
import com.dorrefen.bk.ui.main.gameoptions.GameOption
import host.ActivityHost

/**
 * Reads and changes which push notifications the account receives. The server sends the enabled
 * push types as a bitmap with the world list; it is kept in the preferences, each push option
 * being one bit of it ([GameOption.getPushBit]). Changes are stored there and sent to the server
 * with the device's push registration.
 */
class GameOptionReader(private val preferences: PreferenceStore) {

    /** Whether the push option is on; before the server sent a bitmap, the option's default. */
    fun isEnabled(option: GameOption): Boolean = isEnabled(preferences, option)

    /** The account's push types as a bitmap: the server's, or the options' defaults before it sent one. */
    fun enabledBitmap(): Int = preferences.getInt(KEY_ENABLED_BITMAP, defaultBitmap())

    /** Keeps the account's push settings that the server sent. */
    fun save(settings: NotificationSettings) {
        preferences.edit()
            .putInt(KEY_ENABLED_BITMAP, settings.notificationEnabledBitmap)
            .putString(KEY_DEVICE_TOKEN, settings.deviceToken)
            .apply()
    }

    /** Turns the push type of this bit on or off for the account playing the world. */
    fun apply(enabled: Boolean, pushBit: Int, world: BkServerWorld?) {
        store(mapOf(pushBit to enabled))
    }

    /** Turns each push type of the map (bit to on/off) on or off and sends the new settings. */
    fun updatePushBits(pushBits: Map<Int, Boolean>, activity: ActivityHost) {
        val bitmap = store(pushBits)
        val app = GameSession.from(activity.applicationContext) ?: return
        val pushManager = app.pushManager ?: return
        val accountManager = app.accountManager ?: return
        val client = RxNetworkHandler.RxNetworkHandlerBuilder.create(app).forActivity(activity)
            .withLoadingDialog(false).build() ?: return
        pushManager.updateRegistration(client, bitmap, preferences.getString(KEY_DEVICE_TOKEN, null),
            accountManager) { params -> client.request(NetworkApi.setDeviceToken(params)) }
    }

    private fun store(pushBits: Map<Int, Boolean>): Int {
        var bitmap = preferences.getInt(KEY_ENABLED_BITMAP, defaultBitmap())
        for ((bit, enabled) in pushBits) {
            bitmap = if (enabled) bitmap or bit else bitmap and bit.inv()
        }
        preferences.edit().putInt(KEY_ENABLED_BITMAP, bitmap).apply()
        return bitmap
    }

    private fun defaultBitmap(): Int =
        GameOption.values().filter { it.isPush && it.isDefaultEnabled }.fold(0) { bits, option -> bits or option.pushBit }

    companion object {
        private const val KEY_ENABLED_BITMAP = "notificationEnabledBitmap"
        private const val KEY_DEVICE_TOKEN = "notificationDeviceToken"

        /** Whether the push option is on in the stored settings, or the option's default. */
        @JvmStatic
        fun isEnabled(preferences: PreferenceStore, option: GameOption): Boolean =
            if (preferences.contains(KEY_ENABLED_BITMAP)) {
                preferences.getInt(KEY_ENABLED_BITMAP, 0) and option.pushBit != 0
            } else {
                option.isDefaultEnabled
            }
    }
}
