/*
 * Called with the answer a visitor picked.
 */
package k0

import c0.AnswerItem

fun interface AnswerListener {
    fun onAnswer(answer: AnswerItem)
}
