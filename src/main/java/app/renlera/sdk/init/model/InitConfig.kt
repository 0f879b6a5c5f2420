package app.renlera.sdk.init.model

/**
 * What the SDK starts with: the channel, the visitor and whether surveys show full screen.
 */
data class InitConfig(
    val channelId: String,
    val visitorId: String?,
    val visitorProperties: HashMap<String, Any?>?,
    val isFullscreen: Boolean = false,
)
