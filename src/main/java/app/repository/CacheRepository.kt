package app.repository

import app.renlera.sdk.init.model.InitConfig
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import usecase.JsonSession

/**
 * What the SDK keeps in memory: its config, the visitor, the server's session and the kill switch.
 */
@Singleton
class CacheRepository @Inject constructor() {
    /**
     * SyncScheduler checks it before every sync.
     */
    private val expiryFlag = AtomicBoolean(false)

    /**
     * Volatile: written on IO threads and read on the sync and main threads.
     */
    @Volatile
    var initConfig: InitConfig? = null

    @Volatile
    var visitorId: String? = null

    @Volatile
    var session: JsonSession? = null

    @Volatile
    var syncDisabled = false

    /** The kill switch: while it is set, SyncScheduler sends nothing. */
    fun expiryFlag() = expiryFlag

    fun isSyncDisabled() = syncDisabled
}
