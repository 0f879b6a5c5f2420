/*
 * A survey's format as its JSON names it, matched by constant name.
 */
package app.renlera.sdk.survey.model

enum class SurveyFormat {
    CHAT,
    CARD,
}
