/*
 * Maps a session response's device and client details with Moshi, translating snake_case keys
 * through @Json names; timezone is the only nullable field and defaults to null when absent.
 */
package app.renlera.sdk.repository.datasource

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class JsonResponseSessionDevice(
  @Json(name = "user_agent")
  val userAgent: String,
  val support: String,
  val locale: String,
  val timezone: String? = null,
  val platform: String,
  @Json(name = "api_version")
  val apiVersion: String,
  @Json(name = "sdk_version")
  val sdkVersion: String,
  val os: String,
  @Json(name = "brand_name")
  val brandName: String
)
