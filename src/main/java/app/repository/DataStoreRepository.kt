/*
 * Keeps the last sync time across launches in the app-private "renlera" preferences, written as
 * ZonedDateTime's ISO text and parsed back.
 */
package app.repository

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton
import org.threeten.bp.ZonedDateTime

/**
 * What the SDK keeps across launches, in SharedPreferences.
 */
@Singleton
class DataStoreRepository @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("renlera", Context.MODE_PRIVATE)

    /**
     * Null until a sync date has been saved.
     */
    fun getLastSyncDate(): ZonedDateTime? = preferences.getString(LAST_SYNC_DATE, null)?.let(ZonedDateTime::parse)

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    fun setLastSyncDate(date: ZonedDateTime) = preferences.edit().putString(LAST_SYNC_DATE, date.toString()).apply()

    companion object {
        private const val LAST_SYNC_DATE = "last_sync_date"
    }
}
