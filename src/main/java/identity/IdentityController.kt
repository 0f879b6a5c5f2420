/*
 * Sets and reports the current visitor for the other controllers. It reads the channel and visitor
 * from CacheRepository and sends visitor changes through IdentityRepository. The two Coroutine
 * functions wrap each call as a coroutine block that logs its failures.
 */
package identity

import app.logging.logFailures
import app.repository.CacheRepository
import di.ComponentHolder
import javax.inject.Inject

/**
 * The current visitor. Its id lives in [CacheRepository], so every instance sees the same visitor.
 */
class IdentityController @Inject constructor(
    private val repository: IdentityRepository,
    private val cacheRepository: CacheRepository = ComponentHolder.component.cacheRepository(),
) {
    /**
     * Null until InitUseCase has stored a config; until then, the visitors call carries a null
     * channel.
     */
    val channelId: String?
        get() = cacheRepository.initConfig?.channelId

    val visitorId: String?
        get() = cacheRepository.visitorId

    fun setIdentity(uniqueVisitorId: String, visitorProperties: HashMap<String, Any?>?) {
        // The id is stored before the send, so later events and groups use it even when the send
        // throws.
        cacheRepository.visitorId = uniqueVisitorId
        repository.sendVisitor(channelId, uniqueVisitorId, visitorProperties)
    }

    fun setVisitorProperties(visitorProperties: HashMap<String, Any?>) {
        repository.sendVisitor(channelId, visitorId, visitorProperties)
    }
}

fun SetIdentityCoroutine(
    identityController: IdentityController,
    uniqueVisitorId: String,
    visitorProperties: HashMap<String, Any?>?,
) = logFailures("IdentityController") { identityController.setIdentity(uniqueVisitorId, visitorProperties) }

fun SetVisitorPropertiesCoroutine(identityController: IdentityController, visitorProperties: HashMap<String, Any?>) =
    logFailures("IdentityController") { identityController.setVisitorProperties(visitorProperties) }
