package app.renlera.widget

import c0.AnswerItem

/**
 * One question of a survey, as the server sends it. [type] is "choice", "score" or "icon".
 */
data class WidgetParameters(
    val id: String,
    val type: String,
    val question: String,
    val answers: List<AnswerItem>,
)
