/*
 * Holds at most one Display in a shared singleton and forwards widget and survey calls to it.
 * Calls made before setDisplay or after clearDisplay are silently dropped, not queued.
 */
package app.renlera.display

import app.renlera.widget.WidgetParameters
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [DisplayController] implementation that relays method calls to a backing [Display].
 */
@Singleton
internal class DisplayRelay @Inject constructor() : DisplayController {

    /**
     * Java callers can read or overwrite this directly, bypassing setDisplay.
     */
    @JvmField
    var display: Display? = null

    override fun setDisplay(display: Display) {
        this.display = display
    }

    override fun clearDisplay() {
        // Later show calls become no-ops until a new Display is set.
        display = null
    }

    override fun showWidget(widgetParameters: WidgetParameters) {
        display?.showWidget(widgetParameters)
    }

    override fun showWidgets(widgetParametersList: List<WidgetParameters>) {
        display?.showWidgets(widgetParametersList)
    }

    override fun showSurvey(channelId: String, surveyId: String, showFullscreen: Boolean, showPrivateBrowsing: Boolean) {
        display?.showSurvey(channelId, surveyId, showFullscreen, showPrivateBrowsing)
    }
}
