// A stand-in for a real solar lamp device, for tests and the launcher: it drives Robolectric's Bluetooth
// shadows (ShadowBluetoothDevice, ShadowBluetoothGatt, ShadowBluetoothLeScanner) so that the app can scan
// for it, connect, switch notifications on, write frames and get the handshake reply.
package com.solrivex.light.lamp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandInLamp {
    private static final UUID WRITE_SERVICE = UUID.fromString("0000ffd5-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHAR = UUID.fromString("0000ffd9-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_SERVICE = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHAR = UUID.fromString("0000ffd4-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] HANDSHAKE_REPLY = {0x28, 0x00, 0x00, 0x29};

    private final BluetoothDevice device;
    private final List<byte[]> frames = new ArrayList<>();
    private boolean notifying;

    public StandInLamp(String name, String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Shows the lamp to scans already running and to scans started later. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback cb : new ArrayList<>(scanner.getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Every frame written to the ffd9 characteristic, oldest first. */
    public List<byte[]> frames() {
        return frames;
    }

    /** Whether the app has switched notification on (ENABLE written to ffd4's 2902 descriptor). */
    public boolean notifying() {
        return notifying;
    }

    /** Called for each new gatt on the device: offers the two services and accepts the connection. */
    private void accept(BluetoothGatt gatt) {
        BluetoothGattService write = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService notify = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(NOTIFY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        notify.addCharacteristic(c);

        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(write);
        shadow.addDiscoverableService(notify);
        shadow.allowCharacteristicNotification(c);
        shadow.setGattCallback(new Listener(shadow.getGattCallback()));
        notifying = false;
        gatt.connect(); // the shadow marks the gatt connected and reports STATE_CONNECTED
    }

    /** Sits between the shadow gatt and the app's callback to see what the app writes. */
    private class Listener extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Listener(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || !WRITE_CHAR.equals(c.getUuid())) {
                app.onCharacteristicWrite(gatt, c, status);
                return;
            }
            // The shadow keeps only the latest write, so each one is copied as it arrives.
            byte[] frame = shadowOf(gatt).getLatestWrittenBytes().clone();
            frames.add(frame);
            app.onCharacteristicWrite(gatt, c, status);
            if (frame.length == 18 && notifying) { // the handshake: answer on ffd4
                BluetoothGattCharacteristic n = gatt.getService(NOTIFY_SERVICE).getCharacteristic(NOTIFY_CHAR);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, n, HANDSHAKE_REPLY.clone());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && CLIENT_CONFIG.equals(d.getUuid())
                    && NOTIFY_CHAR.equals(d.getCharacteristic().getUuid())) {
                notifying = Arrays.equals(shadowOf(gatt).getLatestWrittenBytes(),
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(gatt, d, status);
        }

        // The calls the app's gatt callback answers go on to it as they are.

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(gatt, c, value);
        }
    }
}
