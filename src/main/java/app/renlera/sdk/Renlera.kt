package app.renlera.sdk

import android.content.Context
import androidx.annotation.Keep

/**
 * Renlera SDK
 */
@Keep
object Renlera {

    /**
     * This stays null until initSdk or initSdkWithContextOnly runs. Until then, every public call
     * below silently does nothing.
     */
    private var renleraBuilder: RenleraBuilder? = null

    /**
     * Entrypoint for the plugin mode, once the SDK was initialized with [initSdkWithContextOnly].
     *
     * @param channelId Your Channel ID.
     * @param visitorId uniqueId of the visitor (optional).
     * @param visitorProperties Properties regarding the visitor (optional).
     */
    @Keep
    fun pluginInit(channelId: String, visitorId: String?, visitorProperties: HashMap<String, Any?>?) {
        // This has no effect unless an init call has already set renleraBuilder.
        renleraBuilder?.pluginInit(channelId, visitorId, visitorProperties)
    }

    /**
     * Initializes the Renlera SDK in plugin mode with only a context, in place of [initSdk].
     *
     * @param context the application context.
     */
    @Keep
    @Suppress("MemberVisibilityCanBePrivate")
    fun initSdkWithContextOnly(context: Context) {
        // This replaces any existing builder without a channel ID. The channel is supplied later
        // through pluginInit.
        renleraBuilder = RenleraBuilder.Builder()
            .withContext(context)
            .withPluginMode(true)
            .build()
    }

    /**
     * Entrypoint of the Renlera SDK.
     *
     * @param context the application context.
     * @param channelId Your Channel ID.
     * @param visitorId Your visitor's identity (optional).
     * @param visitorProperties Your visitor's properties (optional).
     * @param isFullscreenMode Option to display your surveys and widget in full screen (defaults to false).
     */
    @Keep
    @Suppress("MemberVisibilityCanBePrivate")
    fun initSdk(
        context: Context,
        channelId: String,
        visitorId: String? = null,
        visitorProperties: HashMap<String, Any?>? = null,
        isFullscreenMode: Boolean? = null,
    ) {
        // Each call builds a new builder and replaces any previous one, whichever init ran before.
        // A null isFullscreenMode becomes false. Identity and properties are applied only when
        // they are non-null.
        renleraBuilder = RenleraBuilder.Builder()
            .withContext(context)
            .withChannelId(channelId)
            .withFullScreenMode(isFullscreenMode ?: false)
            .apply { visitorId?.let { this.withIdentity(it) } }
            .apply { visitorProperties?.let { this.withProperties(it) } }
            .build()
    }

    /**
     * Starts a survey to be displayed to the user
     *
     * @param surveyId The surveyId to display.
     * @param allowMultipleResponses If the survey can be answered more than once (defaults to true).
     * @param hiddenFields Optional hidden fields attached to the survey.
     */
    @Keep
    fun startSurvey(surveyId: String, allowMultipleResponses: Boolean = true, hiddenFields: HashMap<String, Any?>? = null) {
        // allowMultipleResponses defaults to true, so a caller that omits it allows repeat
        // answers.
        renleraBuilder?.startSurvey(surveyId, allowMultipleResponses, hiddenFields)
    }

    /**
     * Sets the identity of the current visitor.
     *
     * @param uniqueVisitorId The uniqueID of your visitor.
     * @param properties Optional properties of this visitor.
     */
    @Keep
    fun setIdentity(uniqueVisitorId: String, properties: HashMap<String, Any?>? = null) {
        renleraBuilder?.setIdentity(uniqueVisitorId, properties)
    }

    /**
     * Sets the properties of the current visitor.
     *
     * @param visitorProperties Your visitor's properties.
     */
    @Keep
    fun setVisitorProperties(visitorProperties: HashMap<String, Any?>) {
        renleraBuilder?.setVisitorProperties(visitorProperties)
    }

    /**
     * Assign the current user to a group.
     *
     * @param type Group type of the group to assign the current user to.
     *
     * @param name Identifier of the group to assign the current user to.
     *
     * @param properties Optional Group-related additional information.
     */
    @Keep
    fun assignGroup(type: String? = null, name: String, properties: HashMap<String, Any?>? = null) {
        // The builder takes name before type, the reverse of this method's parameter order. Keep
        // the swap if either signature changes.
        renleraBuilder?.assignGroup(name, type, properties)
    }

    /**
     * Unassign the current user from the passed group.
     *
     * @param type Group type of the group to unassign the current user from.
     *
     * @param name Identifier of the group to unassign the current user from.
     *
     * @param properties Not forwarded.
     */
    @Keep
    fun unassignGroup(type: String? = null, name: String, properties: HashMap<String, Any?>? = null) {
        // Only name and type are forwarded. The properties argument is accepted for signature
        // symmetry with assignGroup but is dropped.
        renleraBuilder?.unassignGroup(name, type)
    }

    /**
     * Track events that happen in your app to trigger surveys on certain conditions.
     *
     * @param name The name of the event tracked in your app.
     *
     * @param trackingEventProperties Optional properties you want to attach to the event.
     */
    @Keep
    fun trackEvent(name: String, trackingEventProperties: HashMap<String, Any?>? = null) {
        renleraBuilder?.trackEvent(name, trackingEventProperties)
    }

    /**
     * Track screens that have been watched by users in your app so you can also trigger your surveys upon some pages.
     *
     * @param name The name of the screen tracked in your app.
     *
     * @param trackingEventProperties Optional properties you want to attach to the screen.
     */
    @Keep
    fun trackScreen(name: String, trackingEventProperties: HashMap<String, Any?>? = null) {
        renleraBuilder?.trackScreen(name, trackingEventProperties)
    }

    /**
     * Starts a survey from a push notification.
     *
     * @param surveyId The survey id provided by the notification.
     */
    @Keep
    fun startSurveyFromNotification(surveyId: String?) {
        // A null surveyId is passed through unchanged. The builder decides how to handle it.
        renleraBuilder?.startSurveyFromNotification(surveyId)
    }
}
