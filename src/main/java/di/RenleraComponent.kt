/*
 * Lists the Dagger graph's entry points, which ComponentHolder.component exposes to code the graph
 * doesn't build, such as the logger in logFailures and the default arguments of the controllers.
 */
package di

import app.lifecycle.LifecycleCallback
import app.lifecycle.LifecycleManager
import app.logging.RenleraLogger
import app.network.ApiService
import app.renlera.display.DisplayController
import app.repository.CacheRepository
import app.sync.SyncScheduler
import dagger.Component
import identity.IdentityController
import javax.inject.Singleton
import tracking.EventStore

@Singleton
@Component(modules = [RenleraModule::class])
internal interface RenleraComponent {
    fun apiService(): ApiService
    fun cacheRepository(): CacheRepository
    fun eventStore(): EventStore
    fun identityController(): IdentityController
    fun lifecycleCallback(): LifecycleCallback
    fun lifecycleManager(): LifecycleManager
    fun syncScheduler(): SyncScheduler
    fun displayController(): DisplayController
    fun logger(): RenleraLogger
}
