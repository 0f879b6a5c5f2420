/*
 * Records what the visitor does. Events go into EventStore, and SyncScheduler later sends them in
 * a batch. Group changes go straight to the server through TrackingEventSender, blocking the
 * calling thread. Both carry the visitor id current at the moment of the call.
 */
package tracking

import app.logging.logFailures
import app.renlera.sdk.repository.datasource.JsonGroupAssignationRequest
import app.sync.SyncScheduler
import di.ComponentHolder
import identity.IdentityController
import identity.TrackingEventSender

class TrackingEventController(
    private val eventSender: TrackingEventSender,
    private val eventStore: EventStore,
    private val identityController: IdentityController,
    private val syncScheduler: SyncScheduler = ComponentHolder.component.syncScheduler(),
) {
    /** Queues the event for the current visitor; SyncScheduler sends it. */
    fun sendEvent(name: String, type: String, properties: HashMap<String, Any?>?) {
        eventStore.pendingRequests.add(
            TrackingEvent(identityController.visitorId, name, type, properties)
        )
        // Each event restarts the sync delay, so events tracked close together go out in one
        // request.
        syncScheduler.schedule()
    }

    fun assignGroup(name: String, type: String?, properties: HashMap<String, Any?>?) =
        sendGroup(JsonGroupAssignationRequest(assign = true, type = type, name = name, properties = properties))

    /**
     * A removal sends no properties.
     */
    fun unassignGroup(name: String, type: String?) =
        sendGroup(JsonGroupAssignationRequest(assign = false, type = type, name = name, properties = null))

    /**
     * A thrown failure reaches the caller, and the Coroutine wrappers below log it.
     */
    private fun sendGroup(request: JsonGroupAssignationRequest) =
        eventSender.sendGroup(identityController.channelId, identityController.visitorId, request)
}

fun AssignGroupCoroutine(
    trackingEventController: TrackingEventController,
    name: String,
    type: String?,
    properties: HashMap<String, Any?>?,
) = logFailures("TrackingEventController") { trackingEventController.assignGroup(name, type, properties) }

fun UnassignGroupCoroutine(trackingEventController: TrackingEventController, name: String, type: String?) =
    logFailures("TrackingEventController") { trackingEventController.unassignGroup(name, type) }
