/*
 * Supplies the graph's bindings that come from the RenleraBuilder or from libraries: the app
 * context, the logger, a UTC clock, DisplayRelay as the DisplayController, and the Retrofit
 * ApiService with its quota interceptor and Moshi converter.
 */
package di

import android.content.Context
import app.logging.RenleraLogger
import app.network.ApiService
import app.network.QuotaExceededInterceptor
import app.network.moshi
import app.renlera.display.DisplayController
import app.renlera.display.DisplayRelay
import app.renlera.sdk.R
import app.renlera.sdk.RenleraBuilder
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import org.threeten.bp.Clock
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
internal class RenleraModule(private val renleraBuilder: RenleraBuilder) {
    /**
     * Throws a NullPointerException when the builder holds no context.
     */
    @Provides
    fun context(): Context = renleraBuilder.context!!

    /**
     * This binding is unscoped, so every request makes a new logger over the same builder.
     */
    @Provides
    fun renleraLogger() = RenleraLogger(renleraBuilder)

    /**
     * SyncScheduler stamps the last sync date with this clock, so saved dates are in UTC.
     */
    @Provides
    fun clock(): Clock = Clock.systemUTC()

    @Provides
    fun displayController(displayRelay: DisplayRelay): DisplayController = displayRelay

    /** The server's address is the string resource renlera_api_url. */
    @Provides
    @Singleton
    fun apiService(context: Context, quotaExceededInterceptor: QuotaExceededInterceptor): ApiService =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.renlera_api_url))
            .client(OkHttpClient.Builder().addInterceptor(quotaExceededInterceptor).build())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ApiService::class.java)
}
