/*
 * Builds the root Dagger graph for the app. The component is scoped @Singleton, so each @Singleton
 * provider in the listed modules yields one instance for the component's lifetime. The
 * WellaNorClient and the Application come in through the builder and reach the module providers as
 * ordinary dependencies. AndroidSupportInjectionModule collects the injector factories that the
 * contributing modules declare.
 */
package io.wellanor.modulo.di.component

import android.app.Application

import dagger.BindsInstance
import dagger.Component
import dagger.android.support.AndroidSupportInjectionModule

import io.wellanor.modulo.application.WellaNorApplication
import io.wellanor.modulo.di.module.AndroidModule
import io.wellanor.modulo.di.module.AppBluetoothModule
import io.wellanor.modulo.di.module.AppManagerModule
import io.wellanor.modulo.di.module.AppRepositoryModule
import io.wellanor.modulo.di.module.AuthFragmentsModule
import io.wellanor.modulo.di.module.NetworkModule
import io.wellanor.modulo.di.module.SessionActivityModule
import io.wellanor.modulo.di.module.SessionFragmentModule
import io.wellanor.modulo.di.module.SessionReceiverModule
import io.wellanor.modulo.di.module.SessionServiceModule
import io.wellanor.modulo.utility.misc.PTTTouchListener
import io.wellanor.modulo.utility.misc.TTTTouchListener
import io.wellanor.wellanorSdk.WellaNorClient

import javax.inject.Singleton

@Singleton
@Component(
        modules = arrayOf(
                AndroidSupportInjectionModule::class,
                AndroidModule::class,
                AppRepositoryModule::class,
                AppBluetoothModule::class,
                AuthFragmentsModule::class,
                SessionActivityModule::class,
                SessionServiceModule::class,
                SessionFragmentModule::class,
                SessionReceiverModule::class,

                AppManagerModule::class,
                NetworkModule::class
        )
)
interface AppComponent {
    /**
     * build() only succeeds after both client() and application() have been called, because each
     * bound instance is a required, non-null input to the graph.
     */
    @Component.Builder
    interface Builder {
        fun build(): AppComponent

        @BindsInstance
        fun client(client: WellaNorClient): Builder

        @BindsInstance
        fun application(application: Application): Builder
    }

    /**
     * These are entry points for types that have no contributed injector in the listed modules, so
     * each caller must pass itself in to have its fields filled.
     */
    fun inject(app: WellaNorApplication)
    fun inject(touchListener: PTTTouchListener)
    fun inject(touchListener: TTTTouchListener)
}
