/*
 * Exercises the Renlera SDK's public calls against the in-memory server that SdkTest starts fresh
 * for each test, then checks what the server recorded and what the SDK keeps in its cache. The SDK
 * answers on its own threads, so assertions poll with await, and idle marks a window in which
 * nothing may happen. Most tests begin with initSdk, which blocks until a session is cached. The
 * kill-switch tests instead set the server's quota so that it answers 400, then read the expiry
 * flag and the event store's pending requests.
 */
package app.renlera.sdk

import android.app.Activity
import app.renlera.display.DisplayRelay
import di.ComponentHolder
import exception.RenleraException
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.threeten.bp.Clock
import org.threeten.bp.ZonedDateTime

class RenleraTest : SdkTest() {
    @Test
    fun initSdkKeepsTheVisitorSessionAndSyncSettingThatTheServerGives() {
        server.syncDisabledChannels.add("ch")
        // No visitor id is passed, so the server names the visitor itself, as "visitor-1" for the
        // first one; the assertion below reads the id back from the cache instead of assuming it.
        Renlera.initSdk(app, "ch", visitorProperties = hashMapOf("plan" to "pro"))
        await { cache.session != null }
        assertEquals(mapOf("plan" to "pro"), server.visitors.getValue(cache.visitorId!!).properties)
        // The server copies the request's device field into the session, so "android" here is what
        // the SDK itself sent.
        assertEquals("android", cache.session!!.device.platform)
        assertTrue(cache.isSyncDisabled())
    }

    @Test
    fun pluginModeStartsOnPluginInit() {
        Renlera.initSdkWithContextOnly(app)
        Renlera.pluginInit("ch", "v1", hashMapOf("plan" to "pro"))
        await { cache.session != null }
        // The server holds only "v1", so the context-only init created no visitor of its own and
        // pluginInit's id went through.
        assertEquals(setOf("v1"), server.visitors.keys)
        assertFalse(cache.initConfig!!.isFullscreen)
    }

    @Test
    fun setIdentityAndSetVisitorPropertiesReachTheServer() {
        initSdk()
        Renlera.setIdentity("v2", hashMapOf("plan" to "pro"))
        await { server.visitors["v2"]?.properties == mapOf("plan" to "pro") }
        Renlera.setVisitorProperties(hashMapOf("plan" to "team"))
        await { server.visitors["v2"]?.properties == mapOf("plan" to "team") }
    }

    @Test
    fun assignGroupAndUnassignGroupReachTheServer() {
        initSdk()
        Renlera.assignGroup("plan", "pro", hashMapOf("seats" to "3"))
        // The server picks the visitor from the request's visitorId query parameter, which here is
        // "v1" from initSdk.
        await { "pro" in server.visitors.getValue("v1").groups }
        Renlera.unassignGroup("plan", "pro")
        await { server.visitors.getValue("v1").groups.isEmpty() }
    }

    @Test
    fun trackedEventsAndScreensAreSyncedAndTheSyncDateKept() {
        initSdk()
        Renlera.trackEvent("purchase", hashMapOf("amount" to "9"))
        Renlera.trackScreen("home")
        // Events and screens reach the same /events path; the server files an item whose type is
        // "screen" under screens.
        await { server.events.size == 1 && server.screens.size == 1 }
        assertEquals("v1", server.events[0]["visitorId"])
        // channelId is not read from the body but added by the server from the query parameter, so
        // this checks the URL the SDK builds.
        assertEquals("ch", server.events[0]["channelId"])
        assertEquals("home", server.screens[0]["name"])
        // The sync date is written on the SDK's side after the sync, so it too has to be awaited.
        await { ComponentHolder.component.lifecycleManager().dataStoreRepository.getLastSyncDate() != null }
    }

    @Test
    fun pauseStopsTheDisplayAndTheSyncAndResumeRestartsThem() {
        initSdk()
        val callback = ComponentHolder.component.lifecycleCallback()
        val relay = ComponentHolder.component.displayController() as DisplayRelay
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // setup() brings the activity to resumed, and at that point the relay holds a display.
        assertNotNull(relay.display)
        Renlera.trackEvent("purchase")
        activity.pause()
        await { !callback.isResumed.get() }
        assertNull(relay.display)
        assertTrue(callback.syncScheduler.scheduledFuture!!.isCancelled)
        // The event was queued before the pause; 700 ms with nothing at the server shows the
        // cancelled schedule did not send it, and resume later does.
        idle(700)
        assertTrue(server.events.isEmpty())
        activity.resume()
        await { server.events.size == 1 }
    }

    @Test
    fun theKillSwitchHoldsEventsUntilAnAnswerOtherThan400() {
        server.quota = 0
        // initSdk() would time out here, since an /init answered 400 gives no session.
        Renlera.initSdk(app, "ch", "v1")
        Renlera.trackEvent("purchase")
        idle(700)
        // With quota 0 every request gets 400, which sets the expiry flag and keeps the event in
        // the store's pending requests.
        assertTrue(cache.expiryFlag().get())
        assertEquals(1, ComponentHolder.component.eventStore().pendingRequests.size)
        server.quota = null
        // With the quota lifted, an answer other than 400 (here to setVisitorProperties) lifts the
        // kill switch, and the held event then goes out.
        Renlera.setVisitorProperties(hashMapOf("plan" to "pro"))
        await { server.events.size == 1 }
        assertFalse(cache.expiryFlag().get())
    }

    @Test
    fun syncDisabledKeepsEventsQueuedWhenTheKillSwitchLifts() {
        server.syncDisabledChannels.add("ch")
        initSdk()
        // The flag is set by hand because the server answers this init normally.
        cache.expiryFlag().set(true)
        Renlera.trackEvent("purchase")
        idle(700)
        Renlera.setVisitorProperties(hashMapOf("plan" to "pro"))
        await { !cache.expiryFlag().get() }
        idle(700)
        // The flag has cleared, yet the event stays queued because the channel's sync is disabled.
        assertTrue(server.events.isEmpty())
    }

    @Test
    fun theExpiryFlagIsSetWithNoSyncOrOneOver30DaysOld() {
        initSdk()
        val manager = ComponentHolder.component.lifecycleManager()
        val now = ZonedDateTime.now(Clock.systemUTC())
        // No sync date is stored yet, so the flag is set; a date 29 days back clears it and one 31
        // days back sets it again, bracketing 30 days.
        manager.updateExpiryFlag(now)
        assertTrue(cache.expiryFlag().get())
        manager.dataStoreRepository.setLastSyncDate(now.minusDays(29))
        manager.updateExpiryFlag(now)
        assertFalse(cache.expiryFlag().get())
        manager.dataStoreRepository.setLastSyncDate(now.minusDays(31))
        manager.updateExpiryFlag(now)
        assertTrue(cache.expiryFlag().get())
    }

    @Test
    fun aRegisteredListenerReceivesTheLogLines() {
        val lines = CopyOnWriteArrayList<String>()
        // This goes through RenleraBuilder directly rather than the Renlera object, so the
        // listener is registered on the built instance.
        val builder = RenleraBuilder.Builder().withContext(app).withChannelId("ch").withIdentity("v1").build()
        builder.registerListener(object : RenleraBuilder.LoggerListener {
            override fun onLog(logText: String) {
                lines.add(logText)
            }
        })
        builder.setVisitorProperties(hashMapOf("plan" to "pro"))
        // The answer to setVisitorProperties leads to a "Disable KILL SWITCH" log line, which the
        // listener must receive.
        await { lines.any { "Disable KILL SWITCH" in it } }
    }

    @Test
    fun buildNeedsAContextAndOutsidePluginModeAChannel() {
        assertThrows(RenleraException::class.java) { RenleraBuilder.Builder().withChannelId("ch").build() }
        // Without a context build throws; with a context but no channel id, outside plugin mode,
        // it throws too.
        assertThrows(RenleraException::class.java) { RenleraBuilder.Builder().withContext(app).build() }
    }

    @Test
    fun callsBeforeAnyInitDoNothing() {
        // Reflection clears the private renleraBuilder field on the Renlera object, so every call
        // below meets the state before any init.
        Renlera::class.java.getDeclaredField("renleraBuilder").apply { isAccessible = true }.set(Renlera, null)
        Renlera.pluginInit("ch", "v1", null)
        Renlera.setIdentity("v1")
        Renlera.setVisitorProperties(hashMapOf())
        Renlera.assignGroup(name = "pro")
        Renlera.unassignGroup(name = "pro")
        Renlera.trackEvent("purchase")
        Renlera.trackScreen("home")
        Renlera.startSurvey("nps")
        Renlera.startSurveyFromNotification("nps")
        idle(300)
        // A request count of zero after 300 ms shows that none of these calls, pluginInit
        // included, reached the server.
        assertEquals(0, server.requestCount)
    }
}
