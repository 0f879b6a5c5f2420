/*
 * Declares the Retrofit endpoints that the SDK calls, relative to the base URL that RenleraModule
 * sets, together with the Moshi instance its converter uses. Callers run each Call with execute,
 * which blocks, so they stay off the main thread.
 */
package app.network

import app.renlera.display.JsonSurvey
import app.renlera.sdk.repository.datasource.JsonGroupAssignationRequest
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import session.JsonStartResponse
import tracking.TrackingEvent
import usecase.JsonInitResponse

/**
 * The SDK's server calls.
 */
interface ApiService {
    @POST("init")
    fun init(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<JsonInitResponse>

    @POST("visitors")
    fun visitor(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<Unit>

    /**
     * Retrofit leaves a null query value out of the URL.
     */
    @POST("groups")
    fun group(
        @Query("channelId") channelId: String?,
        @Query("visitorId") visitorId: String?,
        @Body request: JsonGroupAssignationRequest,
    ): Call<Unit>

    @POST("events")
    fun events(@Query("channelId") channelId: String?, @Body events: List<@JvmSuppressWildcards TrackingEvent>): Call<Unit>

    @POST("surveys/start")
    fun start(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<JsonStartResponse>

    @GET("surveys/{surveyId}")
    fun survey(@Path("surveyId") surveyId: String): Call<JsonSurvey>

    @POST("answers")
    fun answer(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<Unit>
}

/**
 * Moshi has no adapter of its own for a platform HashMap: this one hands it on to Moshi's Map adapter.
 */
object HashMapJsonAdapter {
    /**
     * Writing passes the same map on as a plain Map.
     */
    @ToJson
    fun toJson(map: HashMap<String, Any?>): Map<String, Any?> = map

    /**
     * Reading copies Moshi's map into a new HashMap.
     */
    @FromJson
    fun fromJson(map: Map<String, @JvmSuppressWildcards Any?>): HashMap<String, Any?> = HashMap(map)
}

/**
 * Moshi tries adapters in the order they were added, so HashMapJsonAdapter comes before
 * KotlinJsonAdapterFactory.
 */
val moshi: Moshi = Moshi.Builder().add(HashMapJsonAdapter).add(KotlinJsonAdapterFactory()).build()
