/*
 * Starts a survey from the SDK's cached state. It reads the channel and the fullscreen flag from
 * the init config, asks SessionStartController for the start, and hands the reply's privacy flag
 * to the DisplayController. The two Coroutine functions wrap start so that its failures are
 * logged.
 */
package survey

import app.logging.logFailures
import app.renlera.display.DisplayController
import app.repository.CacheRepository
import di.ComponentHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import session.SessionStartController

/**
 * Starts a survey on the server and, when the server agrees, shows it.
 */
class StartController(
    private val controller: SessionStartController,
    private val cacheRepository: CacheRepository = ComponentHolder.component.cacheRepository(),
    private val displayController: DisplayController = ComponentHolder.component.displayController(),
) {
    suspend fun start(surveyId: String, allowMultipleResponses: Boolean, hiddenFields: HashMap<String, Any?>?) {
        // Before init has stored a config, a start does nothing.
        val initConfig = cacheRepository.initConfig ?: return
        val answer = controller.start(
            initConfig.channelId, cacheRepository.visitorId, surveyId, allowMultipleResponses, hiddenFields
        ) ?: return
        // The display builds dialogs, so it is called on the main thread.
        withContext(Dispatchers.Main) {
            displayController.showSurvey(initConfig.channelId, surveyId, initConfig.isFullscreen, answer.privateSurvey)
        }
    }
}

fun StartSurveyCoroutine(
    startController: StartController,
    surveyId: String,
    allowMultipleResponses: Boolean,
    hiddenFields: HashMap<String, Any?>?,
) = logFailures("StartController") { startController.start(surveyId, allowMultipleResponses, hiddenFields) }

/**
 * A start from a notification always allows another response and sends no hidden fields.
 */
fun StartFromNotificationCoroutine(startController: StartController, surveyId: String) =
    logFailures("StartController") { startController.start(surveyId, allowMultipleResponses = true, hiddenFields = null) }
