package io.wellanor.modulo.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import io.realm.Realm
import io.realm.RealmConfiguration
import io.wellanor.modulo.di.component.AppComponent
import io.wellanor.modulo.di.component.DaggerAppComponent
import io.wellanor.modulo.managers.AppStateManager
import io.wellanor.modulo.managers.ContextManager
import io.wellanor.modulo.notifications.PersistentNotificationBuilder
import io.wellanor.modulo.realm.MessageDataMigration
import io.wellanor.wellanorSdk.WellaNorClient
import io.wellanor.wellanorSdk.WellaNorConfiguration

import javax.inject.Inject

class WellaNorApplication : Application(), HasAndroidInjector {

    @Inject lateinit var injector: DispatchingAndroidInjector<Any>

    lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()

        ContextManager.init(this)

        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(MessageDataMigration())
                .build())

        AppStateManager.init(this)

        // The client must exist before the graph is built, because the component binds it.
        WellaNorClient.Initialize(this, WellaNorConfiguration(
                System.getProperty("wellanor.appId"),
                System.getProperty("wellanor.appKey"),
                System.getProperty("wellanor.appSecret")))

        initDagger()

        createNotificationChannels()
    }

    /**
     * Builds a new graph, so every session singleton is dropped. Called again on logout.
     */
    fun initDagger() {
        component = DaggerAppComponent.builder()
                .application(this)
                .client(WellaNorClient.getInstance())
                .build()
        component.inject(this)
    }

    override fun androidInjector(): AndroidInjector<Any> = injector

    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(
                PersistentNotificationBuilder.CHANNEL_ID,
                PersistentNotificationBuilder.CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW).apply {
            description = PersistentNotificationBuilder.CHANNEL_DESCRIPTION
        })
        manager.createNotificationChannel(NotificationChannel(
                MESSAGE_CHANNEL_ID,
                "Messages",
                NotificationManager.IMPORTANCE_HIGH))
    }

    companion object {
        /**
         * The channel ActiveNotificationBuilder and PassiveNotificationBuilder post on.
         */
        private const val MESSAGE_CHANNEL_ID = "modulo-message-notification-channel"
    }
}
