package app.logging

import android.util.Log
import app.renlera.sdk.RenleraBuilder
import di.ComponentHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Writes the SDK's log lines to android.util.Log and to the builder's log listener.
 */
class RenleraLogger(private val renleraBuilder: RenleraBuilder) {
    fun log(tag: String, text: String) {
        Log.d(tag, text)
        // The listener gets one line, "tag: text".
        renleraBuilder.onLog("$tag: $text")
    }
}

/**
 * A coroutine block that logs what fails in [block], a server call most often, instead of throwing it.
 */
fun logFailures(tag: String, block: suspend CoroutineScope.() -> Unit): suspend CoroutineScope.() -> Unit = {
    try {
        // Only Exception is caught: an Error still propagates.
        block()
    } catch (e: Exception) {
        // Reads the graph through ComponentHolder, so it must be built before a block fails.
        ComponentHolder.component.logger().log(tag, "failed: $e")
    }
}
