/*
 * Passes an InitConfig to InitUseCase; InitControllerCoroutine runs that as a coroutine block that
 * logs failures instead of throwing them.
 */
package initialization

import app.logging.logFailures
import app.renlera.sdk.init.model.InitConfig
import usecase.InitUseCase

class InitController(private val initUseCase: InitUseCase) {
    fun init(initConfig: InitConfig) = initUseCase.init(initConfig)
}

fun InitControllerCoroutine(initController: InitController, initConfig: InitConfig) =
    logFailures("InitController") { initController.init(initConfig) }
