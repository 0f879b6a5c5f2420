/*
 * Carries a group assignation request for Moshi: a required flag and name, plus an optional type
 * and property map.
 */
package app.renlera.sdk.repository.datasource

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class JsonGroupAssignationRequest (
  val assign: Boolean,
  val type: String?,
  val name: String,
  val properties: HashMap<String, Any?>?
)
