/*
 * OkHttp interceptor that always lets the request proceed. For any response code other than 400 it
 * clears the cached expiry flag and may restart syncing through LifecycleManager, which it fetches
 * lazily from a Provider only on that path.
 */
package app.network

import app.lifecycle.LifecycleManager
import app.logging.RenleraLogger
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Interceptor
import okhttp3.Response

internal class QuotaExceededInterceptor @Inject constructor(
    val lifecycleManagerProvider: Provider<LifecycleManager>,
    val renleraLog: RenleraLogger
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // Any response other than 400 lifts the kill switch
        if (response.code != 400) {
            renleraLog.log(TAG, "Disable KILL SWITCH")
            val lifecycleManager = lifecycleManagerProvider.get()
            lifecycleManager.cacheRepository.expiryFlag().set(false)
            // Sync resumes on the main dispatcher only when the cache does not report sync as
            // disabled. The response is returned unchanged in every case.
            if (!lifecycleManager.cacheRepository.isSyncDisabled()) {
                lifecycleManager.resumeSync(CoroutineScope(Dispatchers.Main))
            }
        }

        return response
    }

    companion object {
        private const val TAG = "QuotaExceededInterceptor"
    }
}
