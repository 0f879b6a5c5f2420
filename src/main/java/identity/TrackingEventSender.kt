/*
 * Sends batched events and group changes to the server, blocking on each call.
 */
package identity

import app.network.ApiService
import app.renlera.sdk.repository.datasource.JsonGroupAssignationRequest
import javax.inject.Inject
import tracking.TrackingEvent

class TrackingEventSender @Inject constructor(private val apiService: ApiService) {
    /** True when the server took the events. */
    fun sendEvents(channelId: String?, events: List<TrackingEvent>): Boolean =
        apiService.events(channelId, events).execute().isSuccessful

    /**
     * The reply is not read: a refused group change passes quietly, and only a thrown failure
     * reaches the caller.
     */
    fun sendGroup(channelId: String?, visitorId: String?, request: JsonGroupAssignationRequest) {
        apiService.group(channelId, visitorId, request).execute()
    }
}
