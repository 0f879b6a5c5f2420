/*
 * Opens the SDK's session. It stores the config and visitor, updates the kill switch, and posts
 * the channel, visitor, properties and a device description to init. On a reply it takes the
 * server's visitor id, session and sync switch.
 */
package usecase

import android.os.Build
import app.network.ApiService
import app.renlera.sdk.init.model.InitConfig
import app.renlera.sdk.repository.datasource.JsonResponseSessionDevice
import app.repository.CacheRepository
import di.ComponentHolder
import java.util.Locale
import java.util.TimeZone

/**
 * Starts the SDK's session with the server and keeps what it answers in [CacheRepository].
 */
class InitUseCase(
    private val apiService: ApiService,
    private val cacheRepository: CacheRepository,
) {
    fun init(initConfig: InitConfig) {
        // These are stored before the call, so the other controllers have the channel and the
        // caller's visitor id even when init fails.
        cacheRepository.initConfig = initConfig
        cacheRepository.visitorId = initConfig.visitorId
        // The kill switch stays on until the server answers, unless a sync ran in the last 30 days.
        ComponentHolder.component.lifecycleManager().updateExpiryFlag(null)
        val answer = apiService.init(
            mapOf(
                "channelId" to initConfig.channelId,
                "visitorId" to initConfig.visitorId,
                "properties" to initConfig.visitorProperties,
                "device" to device(),
            )
        ).execute().body() ?: return
        // The server's visitor id replaces the caller's; on a null body, as from a non-2xx reply,
        // the caller's id stays.
        cacheRepository.visitorId = answer.visitorId
        cacheRepository.session = answer.session
        cacheRepository.syncDisabled = answer.syncDisabled
    }

    /**
     * userAgent falls back to an empty string when the http.agent property is unset.
     */
    private fun device() = JsonResponseSessionDevice(
        userAgent = System.getProperty("http.agent") ?: "",
        support = "android-sdk",
        locale = Locale.getDefault().toLanguageTag(),
        timezone = TimeZone.getDefault().id,
        platform = "android",
        apiVersion = Build.VERSION.SDK_INT.toString(),
        sdkVersion = SDK_VERSION,
        os = "Android ${Build.VERSION.RELEASE}",
        brandName = Build.BRAND,
    )

    companion object {
        private const val SDK_VERSION = "1.0.0"
    }
}

data class JsonInitResponse(val visitorId: String, val session: JsonSession, val syncDisabled: Boolean)

data class JsonSession(val id: String, val device: JsonResponseSessionDevice)
