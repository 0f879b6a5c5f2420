/*
 * Ties survey display and sync to whichever activity is in front, as the application's activity
 * callbacks. Each resume builds a new ActivityDisplay for that activity, hands it to the shared
 * DisplayRelay and resumes sync on a main-thread scope. Each pause clears the relay and cancels
 * that sync.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.network.ApiService
import app.renlera.display.ActivityDisplay
import app.renlera.display.DisplayRelay
import app.repository.CacheRepository
import app.sync.SyncScheduler
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import tracking.EventStore

/**
 * Follows the host app's activities: the resumed one shows the surveys and resumes the sync, a
 * paused one stops both.
 */
@Singleton
class LifecycleCallback @Inject internal constructor(
    eventStore: EventStore,
    val syncScheduler: SyncScheduler,
    private val displayRelay: DisplayRelay,
    private val lifecycleManager: Provider<LifecycleManager>,
    private val apiService: ApiService,
    private val cacheRepository: CacheRepository,
) : Application.ActivityLifecycleCallbacks {
    val isResumed = AtomicBoolean(false)

    val pendingRequests = eventStore.pendingRequests

    override fun onActivityResumed(activity: Activity) {
        displayRelay.setDisplay(ActivityDisplay(activity, apiService, cacheRepository))
        // LifecycleManager is fetched through the Provider on every call instead of being held,
        // and every resume makes a new main-thread scope.
        lifecycleManager.get().resumeSync(CoroutineScope(Dispatchers.Main))
    }

    /**
     * When one activity replaces another, the old one pauses before the new one resumes, so its
     * display is cleared before the next one is set.
     */
    override fun onActivityPaused(activity: Activity) {
        displayRelay.clearDisplay()
        lifecycleManager.get().cancelSyncInMainScope()
    }

    /**
     * The remaining callbacks do nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
