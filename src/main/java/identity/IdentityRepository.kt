/*
 * Posts a visitor's channel, id and properties to the visitors endpoint, blocking until the reply,
 * whose body it ignores.
 */
package identity

import app.network.ApiService
import javax.inject.Inject

class IdentityRepository @Inject constructor(private val apiService: ApiService) {
    fun sendVisitor(channelId: String?, visitorId: String?, properties: HashMap<String, Any?>?) {
        apiService.visitor(mapOf("channelId" to channelId, "visitorId" to visitorId, "properties" to properties))
            .execute()
    }
}
