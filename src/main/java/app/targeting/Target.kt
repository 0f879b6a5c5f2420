/*
 * Models targeting rules as a closed set of variants that share a string id. List-based rules pair
 * an Operator with the values to match, while the others carry one number or flag.
 * GenericServerSideTarget and NotSupportedTarget carry only the id.
 */
package app.targeting

/**
 * Because the class is sealed, a when over Target must cover every variant or use else, so adding
 * a variant forces those checks to be revisited.
 */
sealed class Target {
    abstract val id: String

    data class CountryTarget(
        override val id: String,
        val operator: Operator,
        val countryList: List<String>
    ) : Target()

    data class LanguageTarget(
        override val id: String,
        val operator: Operator,
        val languageList: List<String>
    ) : Target()

    data class DelayTarget(
        override val id: String,
        val delay: Int
    ) : Target()

    data class RecurrenceTarget(
        override val id: String,
        val interval: Int
    ) : Target()

    data class ScreenTarget(
        override val id: String,
        val operator: Operator,
        val screenPatternList: List<String>
    ) : Target()

    data class DeviceTarget(
        override val id: String,
        val operator: Operator,
        val deviceList: List<Device>
    ) : Target()

    data class MultipleTarget(
        override val id: String,
        val isMultiple: Boolean
    ) : Target()

    data class TimeBetweenSurveyTarget(
        override val id: String,
        val delayInSeconds: Int
    ) : Target()

    data class SessionDurationTarget(
        override val id: String,
        val durationInSeconds: Int
    ) : Target()

    data class GenericServerSideTarget(
        override val id: String
    ) : Target()

    data class NotSupportedTarget(
        override val id: String,
    ) : Target()
}
