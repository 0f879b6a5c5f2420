/*
 * One answer's sent value and label; ActivityDisplay sets selected when it is tapped.
 */
package c0

data class AnswerItem(
    val value: String,
    val label: String,
    var selected: Boolean = false,
)
