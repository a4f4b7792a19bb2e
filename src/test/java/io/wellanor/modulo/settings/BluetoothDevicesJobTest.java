package io.wellanor.modulo.settings;

import static io.wellanor.modulo.settings.SettingsJobsTest.answerPermissions;
import static io.wellanor.modulo.settings.SettingsJobsTest.open;
import static io.wellanor.modulo.settings.SettingsJobsTest.settle;
import static io.wellanor.modulo.settings.SettingsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.activity.bluetooth.BluetoothDevicesActivity;
import io.wellanor.modulo.activity.settings.SettingsActivity;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.service.WellaNorService;
import io.wellanor.modulo.utility.PreferenceUtility;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Bluetooth PTT devices, from the Controls settings; Robolectric's Bluetooth shadows are the radio. */
public class BluetoothDevicesJobTest extends AppTestBase {
    private static final UUID PRYME_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID PRYME_BUTTONS = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    @Test
    public void scanConnectButtonRescanAndReconnectOnServiceStart() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        new SettingsManager(app()).setPushToTalkEnabled(false);
        SettingsActivity settings = SettingsJobsTest.openSettings(SettingsJobsTest.signIn());
        tap(open(settings, "Controls").requireView(), "Bluetooth Device");
        BluetoothDevicesActivity devices = follow(settings);
        View screen = devices.getWindow().getDecorView();
        waitForText(devices, "Bluetooth Device");   // its title, as the settings name it

        // Bluetooth is off: the screen asks to turn it on, then for its permissions, then scans.
        Intent enable = shadowOf(devices).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice button = inRange(adapter, "00:11:22:33:44:01", "PTT Button", 0xFFE0);
        inRange(adapter, "00:11:22:33:44:02", "Heart Monitor", 0x180D);
        shadowOf(devices).receiveResult(enable, Activity.RESULT_OK, null);
        answerPermissions(devices, true);
        waitForText(devices, "1 device found");
        assertNull(findText(screen, "Heart Monitor"));

        tap(screen, "PTT Button");
        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic buttons = offerButtonService(gatt);
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitForText(devices, "Connected");
        assertEquals("00:11:22:33:44:01", PreferenceUtility.getActiveBleDevice());

        // A press and release, in tap-to-talk, asks PushToTalkReceiver to toggle recording (here without the microphone permission).
        for (byte value : new byte[]{1, 0}) {
            buttons.setValue(new byte[]{value});
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, buttons, new byte[]{value});
            settle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("requires audio recording permission"));

        // Leaving the screen stops the scan; coming back scans again.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(devices);
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
        instrumentation.callActivityOnRestart(devices);
        instrumentation.callActivityOnStart(devices);
        assertEquals(1, shadowOf(scanner).getActiveScans().size());

        // The service, started anew, finds the remembered device and connects to it; the screen follows.
        services.remove(0).destroy();
        settle();
        services.add(Robolectric.buildService(WellaNorService.class).create());
        waitFor(() -> shadowOf(button).getBluetoothGatts().size() == 2);
        waitForText(devices, "Connecting…");

        tap(screen, "PTT Button");
        assertNull(findText(screen, "Connecting…"));
        assertNull(PreferenceUtility.getActiveBleDevice());
    }

    /** A device advertising the 16-bit service {@code service}, as the radio reports it to scans. */
    private static BluetoothDevice inRange(BluetoothAdapter adapter, String address, String name, int service) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] label = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[6 + label.length];
        record[0] = 3; record[1] = 0x03; record[2] = (byte) service; record[3] = (byte) (service >> 8);
        record[4] = (byte) (label.length + 1); record[5] = 0x09;
        System.arraycopy(label, 0, record, 6, label.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
        return device;
    }

    /** The button service the device's GATT server offers, with its notifying characteristic. */
    private static BluetoothGattCharacteristic offerButtonService(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(PRYME_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic buttons = new BluetoothGattCharacteristic(PRYME_BUTTONS,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        buttons.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(buttons);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(buttons);
        return buttons;
    }
}
