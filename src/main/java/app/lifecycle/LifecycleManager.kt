/*
 * Pauses and resumes pending sync work and keeps a cached expiry flag current from the stored last
 * sync date. cancelSyncInMainScope and resumeSync both set the shared isResumed flag on
 * lifecycleCallback and act only when its pendingRequests is non-empty. Cancelling also resets the
 * global SyncScheduler.isSyncScheduled flag after cancelling the scheduled future.
 */
package app.lifecycle

import app.repository.CacheRepository
import app.repository.DataStoreRepository
import app.sync.SyncScheduler
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.Clock
import org.threeten.bp.ZonedDateTime

internal class LifecycleManager @Inject constructor(
    val lifecycleCallback: LifecycleCallback,
    val cacheRepository: CacheRepository,
    val dataStoreRepository: DataStoreRepository,
    val clock: Clock
) {

    fun cancelSyncInMainScope() {
        // Runs in a new main-dispatcher scope, so the method returns before the flag changes, and
        // isResumed is set to false even when nothing is pending.
        CoroutineScope(Dispatchers.Main).launch {
            lifecycleCallback.isResumed.set(false)

            if (lifecycleCallback.pendingRequests.isNotEmpty()) {
                // Only cancel when a sync is currently scheduled
                if (SyncScheduler.isSyncScheduled.get()) {
                    lifecycleCallback.syncScheduler.scheduledFuture?.cancel(false)
                    SyncScheduler.isSyncScheduled.set(false)
                }
            }
        }
    }

    fun resumeSync(scope: CoroutineScope) {
        // The caller supplies the scope, and sync() starts only when requests are pending.
        scope.launch {
            lifecycleCallback.isResumed.set(true)

            if (lifecycleCallback.pendingRequests.isNotEmpty()) {
                lifecycleCallback.syncScheduler.sync()
            }
        }
    }

    fun updateExpiryFlag(date: ZonedDateTime?) {
        val referenceDate = date ?: ZonedDateTime.now(clock)

        if (dataStoreRepository.getLastSyncDate() != null) {
            val lastSyncDate = dataStoreRepository.getLastSyncDate()
            // Example: if the reference is 40 days after the last sync, thirtyDaysAgo falls 10
            // days after it, so isBefore is true and the flag is set. Exactly 30 days gives false
            // because isBefore is strict.
            val thirtyDaysAgo = referenceDate.minusDays(30)
            cacheRepository.expiryFlag().set(
                lastSyncDate?.isBefore(thirtyDaysAgo) ?: false
            )
        } else {
            // If no last sync date is stored, the data is treated as expired.
            cacheRepository.expiryFlag().set(true)
        }
    }
}
