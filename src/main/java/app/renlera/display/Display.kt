/*
 * Where surveys go to be shown: by survey id, as a queue of questions, or as one question.
 */
package app.renlera.display

import app.renlera.widget.WidgetParameters

/**
 * What shows surveys on screen.
 */
interface Display {
    fun showWidget(widgetParameters: WidgetParameters)

    fun showWidgets(widgetParametersList: List<WidgetParameters>)

    fun showSurvey(channelId: String, surveyId: String, showFullscreen: Boolean, showPrivateBrowsing: Boolean)
}
