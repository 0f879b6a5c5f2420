/*
 * Shows surveys through the SDK's dialog and checks what the server records as starts and answers.
 * Before each test the server serves SURVEY under "nps", the SDK is initialised, and an activity
 * is set up for the dialog to show over. Tests tap answers in the dialog's list by position and
 * wait for the next question or for the dialog to close.
 */
package app.renlera.sdk

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class SurveyTest : SdkTest() {
    private val dialog
        get() = ShadowDialog.getLatestDialog()

    private val question
        get() = dialog.findViewById<TextView>(R.id.renlera_widget_question).text.toString()

    @Before
    fun startActivityWithSurvey() {
        server.addSurvey("nps", SURVEY)
        initSdk()
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    private fun tapAnswer(position: Int) {
        val answers = dialog.findViewById<RecyclerView>(R.id.renlera_widget_answers)
        // The list fills in after the question appears, so the row at position is awaited before
        // it is clicked.
        await { answers.childCount > position }
        answers.getChildAt(position).performClick()
    }

    @Test
    fun startSurveyShowsTheQuestionsInTurnAndSendsEachAnswer() {
        Renlera.startSurvey("nps")
        await { dialog?.isShowing == true }
        assertEquals("How do you like the app?", question)
        // Position 1 of the first question is "😐" and position 0 of the second is "like", the two
        // values recorded in that order below.
        tapAnswer(1)
        await { question == "Would you recommend it?" }
        tapAnswer(0)
        await { !dialog.isShowing }
        assertEquals(listOf("😐", "like"), server.answers.map { it["value"] })
        assertEquals("v1", server.answers[0]["visitorId"])
    }

    @Test
    fun aRepeatStartIsRefusedUnlessRepeatAnswersAreAllowed() {
        Renlera.startSurvey("nps", hiddenFields = hashMapOf("source" to "home"))
        await { dialog?.isShowing == true }
        tapAnswer(0)
        await { server.answers.size == 1 }
        // A refused start gets 409 and records nothing, so the test waits for the request count to
        // rise instead of for a start.
        val requests = server.requestCount
        Renlera.startSurvey("nps", allowMultipleResponses = false)
        await { server.requestCount > requests }
        assertEquals(1, server.starts.size)
        Renlera.startSurvey("nps", allowMultipleResponses = true)
        await { server.starts.size == 2 }
        // The first start kept the hidden fields it was given.
        assertEquals(mapOf("source" to "home"), server.starts[0]["hiddenFields"])
    }

    @Test
    fun startSurveyFromNotificationShowsTheSurveyAndANullIdNothing() {
        // The same survey with its privateSurvey flag turned to true.
        server.addSurvey("private", SURVEY.replace("\"privateSurvey\":false", "\"privateSurvey\":true"))
        Renlera.startSurveyFromNotification(null)
        idle(300)
        assertNull(dialog)
        Renlera.startSurveyFromNotification("private")
        await { dialog?.isShowing == true }
        tapAnswer(0)
        await { server.answers.size == 1 }
        assertNull("a private survey's answer goes without the visitor", server.answers[0]["visitorId"])
    }

    companion object {
        const val SURVEY = """{"format":"CHAT","textColor":"#303140","backgroundColor":"#FFFFFF",
            "accentColor":"#FFD54F","disablePoweredBy":false,"privateSurvey":false,"questions":[
            {"id":"q1","type":"choice","question":"How do you like the app?",
             "answers":[{"value":"😀","label":"A lot"},{"value":"😐","label":"So so"}]},
            {"id":"q2","type":"icon","question":"Would you recommend it?",
             "answers":[{"value":"like","label":"Yes"},{"value":"dislike","label":"No"}]}]}"""
    }
}
