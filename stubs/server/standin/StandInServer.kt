// Stand-in for the Renlera server, which can't be had here: a small in-memory replacement on OkHttp's
// MockWebServer, at the address that the SDK's renlera_api_url names. The tests and the example start it.
package standin

import app.network.moshi
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

@Suppress("UNCHECKED_CAST")
class StandInServer(apiUrl: String) : Dispatcher() {
    class Visitor(val id: String) {
        @Volatile
        var properties: Any? = null
        val groups: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    private val json = moshi.adapter(Any::class.java)
    private val surveys = ConcurrentHashMap<String, Map<String, Any?>>()
    private val server = MockWebServer()

    val visitors = ConcurrentHashMap<String, Visitor>()
    val events = CopyOnWriteArrayList<Map<String, Any?>>()
    val screens = CopyOnWriteArrayList<Map<String, Any?>>()
    val starts = CopyOnWriteArrayList<Map<String, Any?>>()
    val answers = CopyOnWriteArrayList<Map<String, Any?>>()
    val syncDisabledChannels: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** How many more requests the server answers; past that it answers 400. Null for no limit. */
    @Volatile
    var quota: Int? = null

    val requestCount get() = server.requestCount

    init {
        val url = apiUrl.toHttpUrl()
        server.dispatcher = this
        server.start(InetAddress.getByName(url.host), url.port)
    }

    /** Serves a survey: its JSON as the SDK reads it, with "privateSurvey" beside. */
    fun addSurvey(id: String, surveyJson: String) {
        surveys[id] = json.fromJson(surveyJson) as Map<String, Any?>
    }

    fun stop() = server.shutdown()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        quota?.let {
            if (it <= 0) return MockResponse().setResponseCode(400)
            quota = it - 1
        }
        val url = request.requestUrl!!
        val text = request.body.readUtf8()
        val body = if (text.isEmpty()) emptyMap<String, Any?>() else json.fromJson(text)
        val fields = body as? Map<String, Any?> ?: emptyMap()
        val answer: Any? = when (url.encodedPath) {
            "/init" -> {
                val visitor = visitor(fields["visitorId"] as String? ?: "visitor-${visitors.size + 1}")
                fields["properties"]?.let { visitor.properties = it }
                mapOf(
                    "visitorId" to visitor.id,
                    "session" to mapOf("id" to "session-${request.sequenceNumber}", "device" to fields["device"]),
                    "syncDisabled" to (fields["channelId"] in syncDisabledChannels),
                )
            }
            "/visitors" -> (fields["visitorId"] as String?)?.let { visitor(it).properties = fields["properties"] }
            "/groups" -> url.queryParameter("visitorId")?.let(::visitor)?.groups?.run {
                if (fields["assign"] == true) add(fields["name"] as String) else remove(fields["name"])
            }
            "/events" -> (body as List<Map<String, Any?>>).forEach {
                (if (it["type"] == "screen") screens else events).add(it + ("channelId" to url.queryParameter("channelId")))
            }
            "/surveys/start" -> {
                val survey = surveys[fields["surveyId"]] ?: return MockResponse().setResponseCode(404)
                val answered = answers.any { it["visitorId"] == fields["visitorId"] && it["surveyId"] == fields["surveyId"] }
                if (answered && fields["allowMultipleResponses"] == false) return MockResponse().setResponseCode(409)
                starts.add(fields)
                mapOf("privateSurvey" to survey["privateSurvey"])
            }
            "/answers" -> answers.add(fields)
            else -> surveys[url.pathSegments.last()] ?: return MockResponse().setResponseCode(404)
        }
        return MockResponse().setBody(json.toJson(answer as? Map<*, *> ?: emptyMap<String, Any?>()))
    }

    private fun visitor(id: String) = visitors.getOrPut(id) { Visitor(id) }
}
