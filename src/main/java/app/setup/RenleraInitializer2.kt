/*
 * Sets up time and emoji support, builds the Dagger component from the builder, and publishes it
 * through ComponentHolder. It then fills the builder's controllers and lifecycle callback. Every
 * controller wraps objects taken from that same component, mainly its API service.
 */
package app.setup

import android.content.Context
import app.renlera.sdk.RenleraBuilder
import com.jakewharton.threetenabp.AndroidThreeTen
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.twitter.TwitterEmojiProvider
import di.ComponentHolder
import di.DaggerRenleraComponent
import di.RenleraModule
import identity.IdentityController
import identity.IdentityRepository
import identity.TrackingEventSender
import initialization.InitController
import session.SessionStartController
import survey.StartController
import tracking.TrackingEventController
import usecase.InitUseCase

internal class RenleraInitializer2 : RenleraInitializer {
    override fun initialize(appContext: Context, renleraBuilder: RenleraBuilder) {
        // Both run before the component is built, so they are in place before any controller
        // exists.
        AndroidThreeTen.init(appContext)
        EmojiManager.install(TwitterEmojiProvider())

        val component = DaggerRenleraComponent.builder()
            .renleraModule(RenleraModule(renleraBuilder))
            .build()
        // The component is stored globally before the controllers are made, so anything that
        // reaches it through ComponentHolder sees this same graph.
        ComponentHolder.component = component
        renleraBuilder.initController = InitController(
            InitUseCase(
                apiService = component.apiService(),
                cacheRepository = component.cacheRepository(),
            )
        )
        renleraBuilder.startController = StartController(
            controller = SessionStartController(component.apiService())
        )
        renleraBuilder.identityController = IdentityController(
            repository = IdentityRepository(component.apiService())
        )
        // The identity controller here comes from the component graph, not the instance assigned
        // to renleraBuilder just above.
        renleraBuilder.trackingEventController = TrackingEventController(
            eventSender = TrackingEventSender(component.apiService()),
            eventStore = component.eventStore(),
            identityController = component.identityController(),
        )
        // Like the event store, the callback is taken from the component rather than constructed
        // here.
        renleraBuilder.lifecycleCallback = component.lifecycleCallback()

    }
}
