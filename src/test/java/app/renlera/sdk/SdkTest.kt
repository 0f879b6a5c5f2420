package app.renlera.sdk

import android.app.Application
import android.os.Looper
import di.ComponentHolder
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * Runs each test against a new stand-in server and lets it wait for the SDK's threads.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    protected lateinit var server: StandInServer

    protected val app: Application
        get() = RuntimeEnvironment.getApplication()

    protected val cache
        get() = ComponentHolder.component.cacheRepository()

    @Before
    fun startServer() {
        // Listens on the host and port that renlera_api_url names, so the SDK's requests come here
        // unchanged.
        server = StandInServer(app.getString(R.string.renlera_api_url))
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [condition] holds, for ten seconds at most. */
    protected fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Virtual looper time moves main-thread work on, and the real sleep gives other
            // threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        } while (!condition())
    }

    /** Runs the main looper for [millis], to see that something doesn't happen in that time. */
    protected fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // Goes through await so the looper keeps running while it waits.
        await { System.currentTimeMillis() > end }
    }

    protected fun initSdk() {
        Renlera.initSdk(app, "ch", "v1")
        await { cache.session != null }
    }
}
