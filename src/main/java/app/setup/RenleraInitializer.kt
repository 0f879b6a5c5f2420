package app.setup

import android.content.Context
import app.renlera.sdk.RenleraBuilder

/**
 * Sets up the SDK's graph for a [RenleraBuilder] and hands it its controllers.
 */
internal interface RenleraInitializer {
    /**
     * Must run before any code reads the graph it sets up.
     */
    fun initialize(appContext: Context, renleraBuilder: RenleraBuilder)
}
