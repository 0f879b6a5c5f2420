/*
 * Shows a loaded survey over one activity as a chain of dialogs. showSurvey fetches the survey on
 * an IO thread, then on the main thread stores it in shown and queues its questions. showNext pops
 * the queue into showWidget, which builds the question's view and replaces the previous dialog. A
 * tap sends the answer through sendAnswer, and its completion calls showNext, so each question
 * appears only after the previous answer's call has returned. shown, pending and dialog are
 * touched only on the main thread.
 */
package app.renlera.display

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.logFailures
import app.network.ApiService
import app.renlera.sdk.R
import app.renlera.sdk.survey.model.SurveyFormat
import app.renlera.widget.WidgetParameters
import app.repository.CacheRepository
import app.widget.PoweredByStyler
import c0.AnswerItem
import g0.ButtonsAdapter
import g0.CardAdapter
import k0.AnswerListener
import k0.ItemClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The [Display] of one resumed activity: it loads a survey's questions and shows them one after
 * another, each in a dialog over the activity.
 */
class ActivityDisplay(
    private val activity: Activity,
    private val apiService: ApiService,
    private val cacheRepository: CacheRepository,
) : Display {
    /**
     * Holds the survey being answered and the flags it started with; sendAnswer captures it so
     * that each answer carries its channel, survey and privacy.
     */
    private class ShownSurvey(
        val channelId: String,
        val surveyId: String,
        val showFullscreen: Boolean,
        val showPrivateBrowsing: Boolean,
        val survey: JsonSurvey,
    )

    /**
     * Null until a survey has loaded; while it is null, showWidget draws nothing.
     */
    private var shown: ShownSurvey? = null
    /**
     * Holds the questions still to show; showWidgets replaces it, so a newly loaded survey drops
     * whatever remained of the previous one.
     */
    private val pending = ArrayDeque<WidgetParameters>()
    private var dialog: Dialog? = null

    override fun showSurvey(channelId: String, surveyId: String, showFullscreen: Boolean, showPrivateBrowsing: Boolean) {
        CoroutineScope(Dispatchers.IO).launch(block = logFailures(TAG) {
            // A null body, as on a non-2xx reply, ends the load quietly with nothing shown.
            val survey = apiService.survey(surveyId).execute().body() ?: return@logFailures
            withContext(Dispatchers.Main) {
                shown = ShownSurvey(channelId, surveyId, showFullscreen, showPrivateBrowsing, survey)
                showWidgets(survey.questions)
            }
        })
    }

    override fun showWidgets(widgetParametersList: List<WidgetParameters>) {
        pending.clear()
        pending.addAll(widgetParametersList)
        showNext()
    }

    override fun showWidget(widgetParameters: WidgetParameters) {
        val shown = shown ?: return
        val survey = shown.survey
        val view = LayoutInflater.from(activity).inflate(R.layout.view_renlera_widget, null)
        view.setBackgroundColor(Color.parseColor(survey.backgroundColor))
        view.findViewById<TextView>(R.id.renlera_widget_question).apply {
            text = widgetParameters.question
            setTextColor(Color.parseColor(survey.textColor))
        }
        // This is the list the adapter draws, and click positions index into it.
        val answers = ArrayList(widgetParameters.answers)
        val answerList = view.findViewById<RecyclerView>(R.id.renlera_widget_answers)
        val answerListener = AnswerListener { answer -> sendAnswer(shown, widgetParameters, answer) }
        // A tap marks the answer selected and redraws its row, then sends it on through
        // answerListener.
        val itemClickListener = ItemClickListener { position ->
            answers[position].selected = true
            answerList.adapter?.notifyItemChanged(position)
            answerListener.onAnswer(answers[position])
        }
        // Only "choice" gets a vertical list of buttons; every other type, such as score or icon,
        // gets a horizontal row of cards.
        val isChoice = widgetParameters.type == "choice"
        answerList.layoutManager =
            LinearLayoutManager(activity, if (isChoice) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
        answerList.adapter = if (isChoice) {
            ButtonsAdapter(answers, answerListener, itemClickListener, survey.textColor, survey.accentColor, false, survey.format)
        } else {
            CardAdapter(answers, answerListener, itemClickListener, survey.accentColor, false, survey.format)
        }
        // The badge follows the text colour: light text stands on a dark background, where it goes white.
        PoweredByStyler.applyStyle(
            survey.disablePoweredBy, shown.channelId, shown.surveyId, activity, survey.textColor,
            view.findViewById(R.id.renlera_powered_by),
        )
        // Only one dialog stands at a time: the previous question's dialog is dismissed before the
        // next is built.
        dialog?.dismiss()
        val theme = if (shown.showFullscreen) android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen else 0
        dialog = Dialog(activity, theme).apply {
            // Android needs window features requested before the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            show()
            // The width always fills the screen; the height fills it only in fullscreen.
            val height = if (shown.showFullscreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
    }

    /** A private survey's answers go without the visitor id. */
    private fun sendAnswer(shown: ShownSurvey, question: WidgetParameters, answer: AnswerItem) {
        CoroutineScope(Dispatchers.IO).launch(block = logFailures(TAG) {
            apiService.answer(
                mapOf(
                    "channelId" to shown.channelId,
                    "surveyId" to shown.surveyId,
                    "visitorId" to cacheRepository.visitorId.takeUnless { shown.showPrivateBrowsing },
                    "questionId" to question.id,
                    "value" to answer.value,
                )
            ).execute()
            // Reached only when the answer call returned without throwing; if the call throws, the
            // failure is logged and no next question appears.
            withContext(Dispatchers.Main) { showNext() }
        })
    }

    private fun showNext() {
        // showWidget returns Unit, so the dismiss runs only when the queue is empty. With two
        // questions, the first answer shows the second and the second answer closes the dialog.
        pending.removeFirstOrNull()?.let(::showWidget) ?: dialog?.dismiss()
    }

    companion object {
        private const val TAG = "ActivityDisplay"
    }
}

/**
 * A survey as the server sends it: its format, colours and questions. The accent colour fills a
 * selected answer, and textColor must read on it as on the background.
 */
data class JsonSurvey(
    val format: SurveyFormat,
    val textColor: String,
    val backgroundColor: String,
    val accentColor: String,
    val disablePoweredBy: Boolean,
    val questions: List<WidgetParameters>,
)
