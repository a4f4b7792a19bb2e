/*
 * Builds the Bluetooth stack as singletons. BleScanner wraps the platform BluetoothManager, and
 * BleController combines the scanner, a BLE button dispatcher and the SCO manager, so BLE control
 * and SCO audio share one BluetoothSCOManager. The settings and sound dependencies come from
 * AppManagerModule.
 */
package io.wellanor.modulo.di.module

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context

import dagger.Module
import dagger.Provides

import io.wellanor.modulo.managers.BleController
import io.wellanor.modulo.managers.BleScanner
import io.wellanor.modulo.managers.BluetoothSCOManager
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.managers.SoundManager
import io.wellanor.modulo.managers.dispatchers.BleButtonDispatcher
import io.wellanor.modulo.managers.dispatchers.BluetoothSCOButtonDispatcher
import io.wellanor.modulo.managers.dispatchers.MediaButtonDispatcher

import javax.inject.Singleton

@Module
class AppBluetoothModule {

    @Singleton
    @Provides
    fun provideBluetoothManager(application: Application): BluetoothManager {
        return application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    @Provides
    @Singleton
    fun provideBluetoothSCOManager(
            application: Application,
            settingsManager: SettingsManager,
            soundManager: SoundManager
    ): BluetoothSCOManager {
         // The SCO button dispatcher is constructed inline rather than injected, so it has no
         // binding of its own and only this manager holds it. It reads the component-wide
         // SettingsManager.
         return BluetoothSCOManager(
                application,
                BluetoothSCOButtonDispatcher(application, settingsManager),
                soundManager
         )
    }

    @Provides
    @Singleton
    fun provideBluetoothLEManager(
            application: Application,
            bluetoothSCOManager: BluetoothSCOManager,
            dispatcher: BleButtonDispatcher,
            scanner: BleScanner
    ): BleController {
        // This controller takes the singleton SCO manager, so it and every other injectee of
        // BluetoothSCOManager act on the same object.
        return BleController(application, bluetoothSCOManager, dispatcher, scanner)
    }

    @Provides
    @Singleton
    fun provideMediaButtonDispatcher(
            application: Application
    ): MediaButtonDispatcher {
        return MediaButtonDispatcher(application)
    }

    @Provides
    @Singleton
    fun provideBleButtonDispatcher(
            application: Application,
            settingsManager: SettingsManager
    ): BleButtonDispatcher {
        return BleButtonDispatcher(application, settingsManager)
    }

    @Provides
    @Singleton
    fun provieBleScanner(manager: BluetoothManager): BleScanner {
        return BleScanner(manager)
    }
}
