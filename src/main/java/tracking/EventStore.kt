package tracking

import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The tracked events that wait for SyncScheduler to send them.
 */
@Singleton
class EventStore @Inject constructor() {
    /**
     * A lock-free queue: tracking threads add while the sync thread polls.
     */
    val pendingRequests = ConcurrentLinkedQueue<TrackingEvent>()
}

data class TrackingEvent(
    val visitorId: String?,
    val name: String,
    val type: String,
    val properties: HashMap<String, Any?>?,
)
