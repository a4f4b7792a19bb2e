/*
 * Binds the data layer. Three repository interfaces map to their Impl classes, and TeamRepository
 * is provided as itself. Each is a singleton built from the Application or from the WellaNorClient
 * passed to the component builder.
 */
package io.wellanor.modulo.di.module

import android.app.Application

import dagger.Module
import dagger.Provides

import io.wellanor.modulo.data.ContactsRepository
import io.wellanor.modulo.data.ContactsRepositoryImpl
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.data.SessionRepositoryImpl
import io.wellanor.modulo.data.TeamRepository
import io.wellanor.modulo.data.UserRepository
import io.wellanor.modulo.data.UserRepositoryImpl
import io.wellanor.wellanorSdk.WellaNorClient

import javax.inject.Singleton

/**
 * Installing this module also installs ViewModelModule and ValidationModule. ValidationModule
 * includes ViewModelModule again, which Dagger accepts because included modules are merged.
 */
@Module(
        includes = arrayOf(
            ViewModelModule::class,
            ValidationModule::class
        )
)
class AppRepositoryModule {

    @Singleton
    @Provides
    fun provideContactsRepository(application: Application): ContactsRepository {
        return ContactsRepositoryImpl(application)
    }

    @Singleton
    @Provides
    fun provideSessionRepository(client: WellaNorClient): SessionRepository {
        return SessionRepositoryImpl(client)
    }

    @Singleton
    @Provides
    fun provideUserRepository(client: WellaNorClient): UserRepository {
        return UserRepositoryImpl(client)
    }

    @Singleton
    @Provides
    fun provideTeamRepository(client: WellaNorClient): TeamRepository {
        return TeamRepository(client)
    }
}
