package app.data.mapping

/**
 * The push settings the server reported with the world list: the device token it knows and the
 * bitmap of enabled notification types. The option reader saves them.
 */
data class NotificationSettings(
    val deviceToken: String?,
    val notificationEnabledBitmap: Int
)
