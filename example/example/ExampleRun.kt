/*
 * Drives ExampleActivity through one visit and prints the server state at three moments: after
 * launch, after the upgrade and after the survey closes. Every step first waits through await for
 * the server or the dialog to reach the expected state, because the SDK sends from background
 * threads.
 */
package example

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.renlera.sdk.R
import app.renlera.sdk.SdkTest
import app.renlera.sdk.SurveyTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the example app under Robolectric against the stand-in server, taps as a person would, and
 * prints what the server records and what the screen shows. An example, not a test: it asserts
 * nothing.
 */
class ExampleRun : SdkTest() {
    @Test
    fun run() {
        server.addSurvey("app-feedback", SurveyTest.SURVEY)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // Launch counts as done once a screen is recorded and the visitor has at least one group.
        await { server.screens.isNotEmpty() && server.visitors["visitor-42"]?.groups?.isNotEmpty() == true }
        printServer("The app started")
        activity.window.decorView.findViewWithText(ExampleActivity.UPGRADE).performClick()
        // Done once an event has arrived and the groups are exactly pro, which needs both the
        // unassign of free and the assign of pro.
        await { server.events.isNotEmpty() && server.visitors.getValue("visitor-42").groups == setOf("pro") }
        printServer("The visitor upgraded")
        activity.window.decorView.findViewWithText(ExampleActivity.FEEDBACK).performClick()
        for (question in 1..2) {
            // Each question gets its own dialog, and waiting for answer rows covers the gap
            // between the dialog showing and its list filling.
            await { ShadowDialog.getLatestDialog()?.isShowing == true && answerList().childCount > 0 }
            val dialog = ShadowDialog.getLatestDialog()
            println("Screen: \"${dialog.findViewById<TextView>(R.id.renlera_widget_question).text}\"")
            (0 until answerList().childCount).forEach { println("  answer: " + describe(answerList().getChildAt(it))) }
            println("  tapping: " + describe(answerList().getChildAt(0)))
            answerList().getChildAt(0).performClick()
            // The next question shows only after the server has taken this answer, so the wait is
            // for the answer count to reach 1, then 2.
            await { server.answers.size == question }
        }
        // With no question left, the display dismisses its dialog.
        await { !ShadowDialog.getLatestDialog().isShowing }
        printServer("The survey closed")
    }

    private fun answerList() = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.renlera_widget_answers)

    private fun printServer(moment: String) {
        println("== $moment. The server recorded:")
        server.visitors.values.forEach { println("  visitor ${it.id}: properties ${it.properties}, groups ${it.groups}") }
        println("  events ${server.events}\n  screens ${server.screens}")
        println("  starts ${server.starts}\n  answers ${server.answers}")
    }

    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // single throws unless exactly one view matches, so two views sharing a label would stop
        // the run.
        return found.single()
    }

    /** The texts and the icons' drawable names of a view. */
    private fun describe(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ImageView -> "[" + view.resources.getResourceEntryName(shadowOf(view.drawable).createdFromResId) + "]"
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { describe(view.getChildAt(it)) }
        else -> ""
    }
}
