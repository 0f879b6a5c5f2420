/*
 * Asks the server to start a survey for a channel and visitor, blocking on the call, and returns
 * its reply.
 */
package session

import app.network.ApiService

class SessionStartController(private val apiService: ApiService) {
    /** The server's answer, or null when it refuses the start. */
    fun start(
        channelId: String,
        visitorId: String?,
        surveyId: String,
        allowMultipleResponses: Boolean,
        hiddenFields: HashMap<String, Any?>?,
    ): JsonStartResponse? = apiService.start(
        mapOf(
            "channelId" to channelId,
            "visitorId" to visitorId,
            "surveyId" to surveyId,
            "allowMultipleResponses" to allowMultipleResponses,
            "hiddenFields" to hiddenFields,
        )
    ).execute().body()
}

/**
 * privateSurvey reaches ActivityDisplay as showPrivateBrowsing, which makes it send answers
 * without the visitor id.
 */
data class JsonStartResponse(val privateSurvey: Boolean)
