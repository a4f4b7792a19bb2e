package io.wellanor.modulo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.reactivex.subscribers.TestSubscriber;
import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.managers.BleScanner;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.dispatchers.BluetoothSCOButtonDispatcher;
import io.wellanor.modulo.model.bluetooth.BleDevice;
import io.wellanor.modulo.model.bluetooth.device.AinaVoiceResponder;
import io.wellanor.modulo.model.bluetooth.device.PrymeBluBth500;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** The rules the settings and Bluetooth jobs rest on. */
public class SettingsRulesTest extends AppTestBase {

    @Test
    public void choosingATalkModeShowsTheUsageAlertAgain() {
        SettingsManager settings = new SettingsManager(app());
        settings.setPttUsageAlertPending(false);
        settings.setPushToTalkEnabled(false);
        assertTrue(settings.isPttUsageAlertPending());
    }

    @Test
    public void scoHeadsetHoldsAsTheBleButtonAndTogglesUnderItsOwnSource() {
        SettingsManager settings = new SettingsManager(app());
        BluetoothSCOButtonDispatcher sco = new BluetoothSCOButtonDispatcher(app(), settings);
        sco.onVendorHeadsetEvent(talk(1));
        elapse(250);
        sco.onVendorHeadsetEvent(talk(0));
        assertEquals(List.of("record.start ble", "record.stop ble"), requests());

        settings.setPushToTalkEnabled(false);
        sco.onVendorHeadsetEvent(talk(1));
        sco.onVendorHeadsetEvent(talk(0));
        assertEquals("record.toggle sco", requests().get(2));
    }

    @Test
    public void bleScanReportsOnlyDevicesAdvertisingASupportedService() {
        BluetoothManager manager = (BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        UUID heartRate = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
        for (Object[] device : new Object[][]{{"00:11:22:33:44:01", AinaVoiceResponder.Companion.getSERVICE_UUID()},
                {"00:11:22:33:44:02", PrymeBluBth500.Companion.getSERVICE_UUID()}, {"00:11:22:33:44:03", heartRate}}) {
            ByteBuffer record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 0x07);
            UUID service = (UUID) device[1];
            record.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice((String) device[0]),
                    ScanRecord.parseFromBytes(record.array()), -60, 0));
        }

        TestSubscriber<BleDevice> scan = new BleScanner(manager).fetchBluetoothLeDevices().test();
        assertEquals(2, scan.valueCount());
        assertTrue(scan.values().get(0).getHandler() instanceof AinaVoiceResponder ^ scan.values().get(1).getHandler() instanceof AinaVoiceResponder);
        assertTrue(scan.values().get(0).getHandler() instanceof PrymeBluBth500 ^ scan.values().get(1).getHandler() instanceof PrymeBluBth500);
        assertEquals("00:11:22:33:44:02", new BleScanner(manager).fetchBluetoothLeDevice("00:11:22:33:44:02").blockingGet().getDevice().getAddress());
    }

    private static Intent talk(int value) {
        return new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[]{"TALK", value});
    }

    private static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The requests sent to PushToTalkReceiver so far, as "action source" without their prefixes. */
    private static List<String> requests() {
        List<String> requests = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (intent.getAction().startsWith("io.modulo.ptt.action.")) {
                requests.add(intent.getAction().substring(21) + " " + intent.getStringExtra("ptt.extra.source").substring(11));
            }
        }
        return requests;
    }
}
