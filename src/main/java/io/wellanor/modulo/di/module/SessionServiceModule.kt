/*
 * Declares an injector for WellaNorService so it can receive the component's singletons through a
 * generated subcomponent.
 */
package io.wellanor.modulo.di.module

import dagger.Module
import dagger.android.ContributesAndroidInjector

import io.wellanor.modulo.service.WellaNorService

@Module
abstract class SessionServiceModule {
    @ContributesAndroidInjector()
    abstract fun contributeWellaNorService(): WellaNorService
}
