package app.sync

import app.repository.CacheRepository
import app.repository.DataStoreRepository
import identity.TrackingEventSender
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import org.threeten.bp.Clock
import org.threeten.bp.ZonedDateTime
import tracking.EventStore

/**
 * Sends the events in [EventStore] to the server, on a thread of its own.
 */
@Singleton
class SyncScheduler @Inject constructor(
    private val eventStore: EventStore,
    private val eventSender: TrackingEventSender,
    private val cacheRepository: CacheRepository,
    private val dataStoreRepository: DataStoreRepository,
    private val clock: Clock,
) {
    /**
     * One thread, so syncs never overlap. Daemon, so it never keeps the process alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "renlera-sync").apply { isDaemon = true } }

    var scheduledFuture: ScheduledFuture<*>? = null

    /** Syncs a moment from now, so that events tracked together are sent together. */
    fun schedule() {
        // cancel(false) lets a sync already running finish. Each new call pushes the sync back by
        // the delay.
        scheduledFuture?.cancel(false)
        isSyncScheduled.set(true)
        scheduledFuture = executor.schedule({
            isSyncScheduled.set(false)
            sync()
        }, SYNC_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    /**
     * Sends the pending events unless the kill switch is on; those that fail stay pending. They go
     * to the channel that init keeps, which may come after the events were tracked.
     */
    fun sync() {
        executor.execute {
            if (cacheRepository.expiryFlag().get()) return@execute
            // Drains only what is queued now. Events added meanwhile wait for the next sync.
            val events = generateSequence { eventStore.pendingRequests.poll() }.toList()
            if (events.isEmpty()) return@execute
            // A thrown error and a non-2xx answer both count as failure. The events go back at the
            // tail, after any queued since.
            if (runCatching { eventSender.sendEvents(cacheRepository.initConfig?.channelId, events) }.getOrDefault(false)) {
                dataStoreRepository.setLastSyncDate(ZonedDateTime.now(clock))
            } else {
                eventStore.pendingRequests.addAll(events)
            }
        }
    }

    companion object {
        /**
         * Events at 0 ms and 300 ms go out together in one call at 800 ms.
         */
        private const val SYNC_DELAY_MS = 500L

        val isSyncScheduled = AtomicBoolean(false)
    }
}
