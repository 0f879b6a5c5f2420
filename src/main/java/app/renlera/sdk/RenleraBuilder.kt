package app.renlera.sdk

import android.app.Application
import android.content.Context

import androidx.annotation.Keep

import app.renlera.sdk.init.model.InitConfig

import exception.RenleraException

import app.setup.RenleraInitializer
import app.setup.RenleraInitializer2

import app.lifecycle.LifecycleCallback

import initialization.InitController
import initialization.InitControllerCoroutine

import tracking.AssignGroupCoroutine
import tracking.TrackingEventController
import tracking.UnassignGroupCoroutine

import identity.IdentityController
import identity.SetIdentityCoroutine
import identity.SetVisitorPropertiesCoroutine

import survey.StartController
import survey.StartFromNotificationCoroutine
import survey.StartSurveyCoroutine

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * [RenleraBuilder] is a builder class responsible for initializing and managing
 * the Renlera SDK. It provides methods to configure the SDK, start surveys, set user identity,
 * track events, and manage group assignments.
 *
 * Use [Builder] to create an instance of [RenleraBuilder].
 */
@Keep
public class RenleraBuilder private constructor(
    private val appContext: Context?,
    private var initConfig: InitConfig?,
) {
    @Inject
    lateinit var initController: InitController

    @Inject
    lateinit var startController: StartController

    @Inject
    lateinit var identityController: IdentityController

    @Inject
    lateinit var trackingEventController: TrackingEventController

    @Inject
    lateinit var lifecycleCallback: LifecycleCallback

    private var loggerListener: LoggerListener? = null

    private val renleraInitializer: RenleraInitializer = RenleraInitializer2()

    val context: Context?
        get() = appContext

    init {
        renleraInitializer.initialize(appContext!!, this)

        // Registration is skipped when injection did not fill lifecycleCallback. The cast requires
        // the context passed in to be an Application. Any other Context throws ClassCastException.
        if (::lifecycleCallback.isInitialized) {
            (appContext as Application).registerActivityLifecycleCallbacks(lifecycleCallback)
        }
        // In plugin mode initConfig is null here, so nothing starts until pluginInit supplies a
        // channel.
        init()
    }

    /**
     * Starts the SDK for plugin use.
     *
     * @param channelId The channel ID for the SDK.
     * @param visitorId Optional visitor ID.
     * @param visitorProperties Optional visitor properties.
     */
    @Keep
    fun pluginInit(channelId: String, visitorId: String?, visitorProperties: HashMap<String, Any?>?) {
        // This replaces any earlier config. isFullscreen is not passed here, so plugin mode never
        // carries the builder's fullscreen flag.
        initConfig = InitConfig(
            channelId = channelId,
            visitorId = visitorId,
            visitorProperties = visitorProperties,
        )
        // Each call launches a new init coroutine, so calling pluginInit twice runs the init
        // twice.
        init()
    }

    fun init() {
        // This does nothing while initConfig is null, as in plugin mode before pluginInit, or
        // while initController is not injected. A later pluginInit call retries it.
        initConfig?.takeIf { ::initController.isInitialized }?.let { initConfig ->
            CoroutineScope(Dispatchers.Default).launch(block = InitControllerCoroutine(initController, initConfig))
        }
    }

    /**
     * Starts a survey with the given survey ID.
     *
     * @param surveyId The ID of the survey to start.
     * @param allowMultipleResponses Whether multiple responses are allowed.
     * @param hiddenFields Optional hidden fields for the survey.
     */
    @Keep
    fun startSurvey(surveyId: String, allowMultipleResponses: Boolean = true, hiddenFields: HashMap<String, Any?>? = null) {
        // Each call starts its own detached scope on Dispatchers.Default. Calls are not ordered
        // against each other and are not cancelled with this object. startController must already
        // be injected, or reading it throws UninitializedPropertyAccessException.
        CoroutineScope(Dispatchers.Default).launch(
            block = StartSurveyCoroutine(
                startController = startController,
                surveyId = surveyId,
                allowMultipleResponses = allowMultipleResponses,
                hiddenFields = hiddenFields,
            ),
        )
    }

    /**
     * Sets the visitor identity and optional properties.
     *
     * @param uniqueVisitorId The unique identifier for the visitor.
     * @param properties Optional visitor properties.
     */
    @Keep
    fun setIdentity(uniqueVisitorId: String, properties: HashMap<String, Any?>? = null) {
        // This runs on its own coroutine, so a startSurvey or trackEvent issued right after it may
        // execute before the identity is applied.
        CoroutineScope(Dispatchers.Default).launch(
            block = SetIdentityCoroutine(
                identityController = identityController,
                uniqueVisitorId = uniqueVisitorId,
                visitorProperties = properties,
            ),
        )
    }

    /**
     * Updates visitor properties.
     *
     * @param visitorProperties The properties to update.
     */
    @Keep
    fun setVisitorProperties(visitorProperties: HashMap<String, Any?>) {
        CoroutineScope(Dispatchers.Default).launch(
            block = SetVisitorPropertiesCoroutine(
                identityController = identityController,
                visitorProperties = visitorProperties,
            ),
        )
    }

    /**
     * Assigns a group to the visitor.
     *
     * @param name The name of the group to assign.
     * @param type The type of the group.
     * @param properties Optional properties for the group assignment.
     */
    @Keep
    fun assignGroup(name: String, type: String? = null, properties: HashMap<String, Any?>? = null) {
        CoroutineScope(Dispatchers.Default).launch(
            block = AssignGroupCoroutine(
                trackingEventController = trackingEventController,
                name = name,
                type = type,
                properties = properties,
            ),
        )
    }

    /**
     * Removes a group assignment from the visitor.
     *
     * @param name The name of the group to unassign.
     * @param type The type of the group.
     */
    @Keep
    fun unassignGroup(name: String, type: String? = null) {
        CoroutineScope(Dispatchers.Default).launch(
            block = UnassignGroupCoroutine(
                trackingEventController = trackingEventController,
                name = name,
                type = type,
            ),
        )
    }

    /**
     * Tracks an event with the given name and properties.
     *
     * @param name The name of the event.
     * @param trackingEventProperties Optional properties for the event.
     */
    @Keep
    fun trackEvent(name: String, trackingEventProperties: HashMap<String, Any?>? = null) {
        // Unlike the other calls, this runs synchronously on the caller's thread with the event
        // type "track". It throws if trackingEventController was not injected.
        trackingEventController.sendEvent(name, "track", trackingEventProperties)
    }

    /**
     * Tracks a screen view with the given name and properties.
     *
     * @param name The name of the screen.
     * @param trackingEventProperties Optional properties for the screen view.
     */
    @Keep
    fun trackScreen(name: String, trackingEventProperties: HashMap<String, Any?>? = null) {
        // This uses the same controller as trackEvent, but with the type "screen".
        trackingEventController.sendEvent(name, "screen", trackingEventProperties)
    }

    /**
     * Starts a survey from a notification.
     *
     * @param surveyId The ID of the survey to start.
     */
    @Keep
    fun startSurveyFromNotification(surveyId: String?) {
        // A null surveyId is ignored silently, so a notification without an id launches nothing.
        surveyId?.let {
            CoroutineScope(Dispatchers.Default).launch(
                block = StartFromNotificationCoroutine(
                    startController = startController,
                    surveyId = surveyId,
                ),
            )
        }
    }

    fun onLog(logText: String) {
        // Messages are dropped until a listener is registered.
        loggerListener?.onLog(logText)
    }

    /**
     * Registers a logger listener to receive log messages.
     *
     * @param loggerListener The listener to register.
     */
    public fun registerListener(loggerListener: LoggerListener) {
        // Only one listener is kept, and a new registration replaces the previous one.
        this.loggerListener = loggerListener
    }

    /**
     * Builder class for creating instances of [RenleraBuilder].
     */
    @Keep
    public data class Builder(
        var appContext: Context? = null,
        var channelId: String? = null,
        var visitorId: String? = null,
        var visitorProperties: HashMap<String, Any?>? = null,
        var isPluginMode: Boolean = false,
        var isFullscreenMode: Boolean = false,
    ) {
        /**
         * Sets the application context.
         *
         * @param context The application context.
         * @return The builder instance.
         */
        @Keep
        fun withContext(context: Context) = apply { appContext = context }

        /**
         * Sets the channel ID.
         *
         * @param channelId The channel ID.
         * @return The builder instance.
         */
        @Keep
        fun withChannelId(channelId: String) = apply { this.channelId = channelId }

        /**
         * Sets the visitor identity.
         *
         * @param identity The visitor identity.
         * @return The builder instance.
         */
        @Keep
        fun withIdentity(identity: String) = apply { this.visitorId = identity }

        /**
         * Sets the visitor properties.
         *
         * @param properties The visitor properties.
         * @return The builder instance.
         */
        @Keep
        fun withProperties(properties: HashMap<String, Any?>) = apply { this.visitorProperties = properties }

        /**
         * Sets whether plugin mode is enabled.
         *
         * @param isPluginMode Whether plugin mode is enabled.
         * @return The builder instance.
         */
        @Keep
        fun withPluginMode(isPluginMode: Boolean) = apply { this.isPluginMode = isPluginMode }

        /**
         * Sets whether fullscreen mode is enabled.
         *
         * @param isFullscreenMode Whether fullscreen mode is enabled.
         * @return The builder instance.
         */
        @Keep
        fun withFullScreenMode(isFullscreenMode: Boolean) = apply {
            this.isFullscreenMode = isFullscreenMode
        }

        /**
         * Builds the [RenleraBuilder] instance.
         *
         * @return The initialized [RenleraBuilder] instance.
         */
        @Keep
        fun build(): RenleraBuilder = RenleraBuilder(
            appContext = appContext ?: throw RenleraException("Context should not be null"),
            initConfig = if (isPluginMode) {
                // Plugin mode needs no channelId at build time. Initialization is deferred to
                // pluginInit.
                null
            } else {
                // Outside plugin mode a missing channelId throws RenleraException here, before any
                // SDK setup runs.
                InitConfig(
                    channelId = channelId ?: throw RenleraException("Channel should not be null"),
                    visitorId = visitorId,
                    visitorProperties = visitorProperties,
                    isFullscreen = isFullscreenMode,
                )
            },
        )
    }

    /**
     * Listener interface for receiving log messages.
     */
    @Keep
    public interface LoggerListener {
        /**
         * Called when a log message is received.
         *
         * @param logText The log message.
         */
        public fun onLog(logText: String)
    }
}
