/*
 * Shows a host screen that drives the Renlera SDK. On creation it starts the SDK with a channel
 * and a visitor on the free plan, identifies that visitor, puts them in the free plan group and
 * tracks the home screen. It then lays out two buttons: one upgrades the plan and the other starts
 * a survey.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import app.renlera.sdk.Renlera

/**
 * A host app's screen: it starts the SDK for its visitor, and two buttons upgrade the visitor's plan
 * and ask for feedback.
 */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initSdk comes before every other SDK call, and all of the calls name the same visitor
        // id.
        Renlera.initSdk(application, "example-channel", "visitor-42", hashMapOf("plan" to "free"))
        Renlera.setIdentity("visitor-42", hashMapOf("plan" to "free", "language" to "en"))
        Renlera.assignGroup("plan", "free")
        Renlera.trackScreen("home")
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(button(UPGRADE) {
                // The upgrade sends the visitor's full property map again, moves them from the
                // free group to the pro group and records a priced event.
                Renlera.setVisitorProperties(hashMapOf("plan" to "pro", "language" to "en"))
                Renlera.unassignGroup("plan", "free")
                Renlera.assignGroup("plan", "pro", hashMapOf("seats" to 3))
                Renlera.trackEvent("upgrade", hashMapOf("price" to 9.99))
            })
            addView(button(FEEDBACK) { Renlera.startSurvey("app-feedback", hiddenFields = hashMapOf("screen" to "home")) })
        })
    }

    private fun button(label: String, onClick: () -> Unit) = Button(this).apply {
        text = label
        setOnClickListener { onClick() }
    }

    companion object {
        const val UPGRADE = "Upgrade to Pro"
        const val FEEDBACK = "Give feedback"
    }
}
