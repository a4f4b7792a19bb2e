/*
 * Fills a WellaNorService's dependency fields by assigning them directly, taking one value from
 * each Provider. The constructor and create only store the providers, and nothing is fetched until
 * injectMembers runs. injectMembers calls get() on each provider in a fixed order and hands the
 * value to the matching static inject method. Those static methods can also be called on their own
 * to set a single field to whatever value is passed. Because the fields are written from this
 * class, WellaNorService must keep them non-private and visible within this package.
 */
package io.wellanor.modulo.service;

import android.bluetooth.BluetoothManager;
import android.content.SharedPreferences;

import dagger.MembersInjector;

import io.wellanor.modulo.data.TeamRepository;
import io.wellanor.modulo.data.UserRepository;
import io.wellanor.modulo.managers.AppNotificationManager;
import io.wellanor.modulo.managers.BleController;
import io.wellanor.modulo.managers.BleScanner;
import io.wellanor.modulo.managers.BluetoothSCOManager;
import io.wellanor.modulo.managers.ConversationStatusController;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.SoundManager;
import io.wellanor.modulo.managers.VersionSupportManager;

import javax.inject.Provider;

/**
 * Sets the injectable fields of WellaNorService from one Provider per dependency. It keeps no
 * state beyond the thirteen providers, so one instance can inject any number of services.
 */
public final class WellaNorService_MembersInjector implements MembersInjector<WellaNorService> {
    /**
     * Provider fields are read only in injectMembers. get() is called once per injection, so
     * whether two services share an instance depends on how each provider is scoped.
     */
    private final Provider<UserRepository> mUserRepositoryProvider;

    private final Provider<BluetoothManager> mBluetoothManagerProvider;

    private final Provider<BluetoothSCOManager> mBluetoothSCOManagerProvider;

    private final Provider<BleController> mBleControllerProvider;

    private final Provider<BleScanner> mBleScannerProvider;

    private final Provider<SoundManager> mSoundManagerProvider;

    private final Provider<SettingsManager> mSettingsManagerProvider;

    private final Provider<RecorderManager> mRecorderManagerProvider;

    private final Provider<ConversationStatusController> mConversationStatusControllerProvider;

    private final Provider<SharedPreferences> mPreferencesProvider;

    private final Provider<VersionSupportManager> mSupportManagerProvider;

    private final Provider<TeamRepository> mTeamRepositoryProvider;

    private final Provider<AppNotificationManager> mNotificationManagerProvider;

    /**
     * Every parameter has a distinct Provider type, so passing two of them in the wrong order
     * fails to compile instead of crossing wires.
     */
    public WellaNorService_MembersInjector(
            Provider<UserRepository> mUserRepositoryProvider,
            Provider<BluetoothManager> mBluetoothManagerProvider,
            Provider<BluetoothSCOManager> mBluetoothSCOManagerProvider,
            Provider<BleController> mBleControllerProvider,
            Provider<BleScanner> mBleScannerProvider,
            Provider<SoundManager> mSoundManagerProvider,
            Provider<SettingsManager> mSettingsManagerProvider,
            Provider<RecorderManager> mRecorderManagerProvider,
            Provider<ConversationStatusController> mConversationStatusControllerProvider,
            Provider<SharedPreferences> mPreferencesProvider,
            Provider<VersionSupportManager> mSupportManagerProvider,
            Provider<TeamRepository> mTeamRepositoryProvider,
            Provider<AppNotificationManager> mNotificationManagerProvider) {
        // Providers are stored without a null check. A null provider shows up only later, as a
        // NullPointerException when injectMembers calls get() on it.
        this.mUserRepositoryProvider = mUserRepositoryProvider;
        this.mBluetoothManagerProvider = mBluetoothManagerProvider;
        this.mBluetoothSCOManagerProvider = mBluetoothSCOManagerProvider;
        this.mBleControllerProvider = mBleControllerProvider;
        this.mBleScannerProvider = mBleScannerProvider;
        this.mSoundManagerProvider = mSoundManagerProvider;
        this.mSettingsManagerProvider = mSettingsManagerProvider;
        this.mRecorderManagerProvider = mRecorderManagerProvider;
        this.mConversationStatusControllerProvider = mConversationStatusControllerProvider;
        this.mPreferencesProvider = mPreferencesProvider;
        this.mSupportManagerProvider = mSupportManagerProvider;
        this.mTeamRepositoryProvider = mTeamRepositoryProvider;
        this.mNotificationManagerProvider = mNotificationManagerProvider;
    }

    /**
     * Static factory typed as the MembersInjector interface. It does the same as the constructor
     * but lets callers avoid naming this class.
     */
    public static MembersInjector<WellaNorService> create(
            Provider<UserRepository> mUserRepositoryProvider,
            Provider<BluetoothManager> mBluetoothManagerProvider,
            Provider<BluetoothSCOManager> mBluetoothSCOManagerProvider,
            Provider<BleController> mBleControllerProvider,
            Provider<BleScanner> mBleScannerProvider,
            Provider<SoundManager> mSoundManagerProvider,
            Provider<SettingsManager> mSettingsManagerProvider,
            Provider<RecorderManager> mRecorderManagerProvider,
            Provider<ConversationStatusController> mConversationStatusControllerProvider,
            Provider<SharedPreferences> mPreferencesProvider,
            Provider<VersionSupportManager> mSupportManagerProvider,
            Provider<TeamRepository> mTeamRepositoryProvider,
            Provider<AppNotificationManager> mNotificationManagerProvider) {
        return new WellaNorService_MembersInjector(mUserRepositoryProvider,
                mBluetoothManagerProvider,
                mBluetoothSCOManagerProvider,
                mBleControllerProvider,
                mBleScannerProvider,
                mSoundManagerProvider,
                mSettingsManagerProvider,
                mRecorderManagerProvider,
                mConversationStatusControllerProvider,
                mPreferencesProvider,
                mSupportManagerProvider,
                mTeamRepositoryProvider,
                mNotificationManagerProvider);
    }

    /**
     * The instance must already exist, so any of these fields its constructor reads are still null
     * at that point. They are filled only when this method runs.
     */
    @Override
    public void injectMembers(WellaNorService instance) {
        // Assignments run in field order. If one provider's get() throws, the fields before it are
        // already set and the ones after it stay unset.
        injectMUserRepository(instance, mUserRepositoryProvider.get());
        injectMBluetoothManager(instance, mBluetoothManagerProvider.get());
        injectMBluetoothSCOManager(instance, mBluetoothSCOManagerProvider.get());
        injectMBleController(instance, mBleControllerProvider.get());
        injectMBleScanner(instance, mBleScannerProvider.get());
        injectMSoundManager(instance, mSoundManagerProvider.get());
        injectMSettingsManager(instance, mSettingsManagerProvider.get());
        injectMRecorderManager(instance, mRecorderManagerProvider.get());
        injectMConversationStatusController(instance, mConversationStatusControllerProvider.get());
        // The SharedPreferences object comes from the provider as is; this class does not pick
        // which preferences file it reads.
        injectMPreferences(instance, mPreferencesProvider.get());
        injectMSupportManager(instance, mSupportManagerProvider.get());
        injectMTeamRepository(instance, mTeamRepositoryProvider.get());
        // Last assignment of the sequence. Once it returns, all thirteen fields this class handles
        // have been written.
        injectMNotificationManager(instance, mNotificationManagerProvider.get());
    }

    /**
     * Each static inject method does one plain field write with no check. It overwrites any
     * earlier value and accepts null.
     */
    public static void injectMUserRepository(WellaNorService instance,
            UserRepository mUserRepository) {
        instance.mUserRepository = mUserRepository;
    }

    public static void injectMBluetoothManager(WellaNorService instance,
            BluetoothManager mBluetoothManager) {
        instance.mBluetoothManager = mBluetoothManager;
    }

    public static void injectMBluetoothSCOManager(WellaNorService instance,
            BluetoothSCOManager mBluetoothSCOManager) {
        instance.mBluetoothSCOManager = mBluetoothSCOManager;
    }

    public static void injectMBleController(WellaNorService instance,
            BleController mBleController) {
        instance.mBleController = mBleController;
    }

    /**
     * Same single-field write as the others, usable without a provider when only this field needs
     * setting.
     */
    public static void injectMBleScanner(WellaNorService instance, BleScanner mBleScanner) {
        instance.mBleScanner = mBleScanner;
    }

    public static void injectMSoundManager(WellaNorService instance, SoundManager mSoundManager) {
        instance.mSoundManager = mSoundManager;
    }

    public static void injectMSettingsManager(WellaNorService instance,
            SettingsManager mSettingsManager) {
        instance.mSettingsManager = mSettingsManager;
    }

    public static void injectMRecorderManager(WellaNorService instance,
            RecorderManager mRecorderManager) {
        instance.mRecorderManager = mRecorderManager;
    }

    public static void injectMConversationStatusController(WellaNorService instance,
            ConversationStatusController mConversationStatusController) {
        instance.mConversationStatusController = mConversationStatusController;
    }

    /**
     * Sets the SharedPreferences object, replacing any earlier one.
     */
    public static void injectMPreferences(WellaNorService instance,
            SharedPreferences mPreferences) {
        instance.mPreferences = mPreferences;
    }

    public static void injectMSupportManager(WellaNorService instance,
            VersionSupportManager mSupportManager) {
        instance.mSupportManager = mSupportManager;
    }

    public static void injectMTeamRepository(WellaNorService instance,
            TeamRepository mTeamRepository) {
        instance.mTeamRepository = mTeamRepository;
    }

    public static void injectMNotificationManager(WellaNorService instance,
            AppNotificationManager mNotificationManager) {
        // Like every other setter here, it changes the service in place and returns nothing.
        instance.mNotificationManager = mNotificationManager;
    }
}
