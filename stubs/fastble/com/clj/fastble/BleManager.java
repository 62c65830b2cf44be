// Stands in for FastBle's BleManager (com.clj.fastble): the calls the app makes, done on Android's own
// Bluetooth API. Every app callback is delivered on the main looper through a Handler, never from
// inside the Bluetooth call that caused it; all state is kept on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

public class BleManager {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int TIMED_OUT = -1;
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private long scanTimeOut = 10000;

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeoutTask = this::cancelScan;
    /** One entry a MAC, connecting or connected. */
    private final Map<String, Conn> conns = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        BluetoothAdapter current = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter != current) {
            // A new Bluetooth adapter (each Robolectric test makes one): the old one's scan and gatts are gone.
            reset();
        }
        bluetoothAdapter = current;
        context = app;
        handler = new Handler(Looper.getMainLooper());
    }

    /** Accepted for FastBle's sake; this stand-in logs nothing. */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMs) {
        reConnectCount = count;
        reConnectInterval = intervalMs;
        return this;
    }

    public BleManager setConnectOverTime(long ms) {
        connectOverTime = ms;
        return this;
    }

    public BleManager setOperateTimeout(long ms) {
        operateTimeout = ms;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanTimeOut = config.getScanTimeOut();
    }

    // ---- scan ----

    public void scan(BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanCallback != null || leScanner == null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        ScanCallback cb = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                post(() -> found(this, result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                post(() -> {
                    if (scanCallback == this) {
                        cancelScan();
                    }
                });
            }
        };
        scanner = leScanner;
        scanCallback = cb;
        bleScanCallback = callback;
        scanResults.clear();
        post(() -> callback.onScanStarted(true));
        leScanner.startScan(cb);
        if (scanTimeOut > 0) {
            handler().postDelayed(scanTimeoutTask, scanTimeOut);
        }
    }

    private void found(ScanCallback cb, ScanResult result) {
        if (cb != scanCallback) {
            return;
        }
        BleScanCallback callback = bleScanCallback;
        BleDevice device = new BleDevice(result.getDevice());
        boolean isNew = true;
        for (BleDevice d : scanResults) {
            if (d.getMac().equals(device.getMac())) {
                isNew = false;
            }
        }
        if (isNew) {
            scanResults.add(device);
        }
        callback.onLeScan(device);
        if (isNew && cb == scanCallback) {
            callback.onScanning(device);
        }
    }

    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        BleScanCallback callback = bleScanCallback;
        List<BleDevice> found = new ArrayList<>(scanResults);
        stopScan();
        post(() -> callback.onScanFinished(found));
    }

    private void stopScan() {
        if (scanCallback != null) {
            handler().removeCallbacks(scanTimeoutTask);
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        bleScanCallback = null;
        scanner = null;
        scanResults.clear();
    }

    // ---- connections ----

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        // Unlike FastBle, which calls onConnectFail and returns null when Bluetooth is not
        // enabled, this stub connects without checking whether Bluetooth is on.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Conn conn = new Conn(new BleDevice(device), callback);
        conns.put(device.getAddress(), conn);
        post(callback::onStartConnect);
        conn.start();
        return conn.gatt;
    }

    public boolean isConnected(String mac) {
        Conn conn = mac == null ? null : conns.get(mac);
        return conn != null && conn.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Conn conn : conns.values()) {
            if (conn.connected) {
                list.add(conn.device);
            }
        }
        return list;
    }

    public void disconnect(BleDevice device) {
        Conn conn = connected(device);
        if (conn != null) {
            conn.active = true;
            conn.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (BleDevice device : getAllConnectedDevice()) {
            disconnect(device);
        }
    }

    /** Disconnects everything, stops the scan and forgets all state and pending callbacks. */
    public void destroy() {
        disconnectAllDevice();
        stopScan();
        for (Conn conn : conns.values()) {
            if (conn.gatt != null) {
                conn.gatt.close();
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        reset();
    }

    /** Forgets all state without touching Bluetooth objects (they may belong to an old Application). */
    private void reset() {
        scanCallback = null;
        bleScanCallback = null;
        scanner = null;
        scanResults.clear();
        conns.clear();
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        Conn conn = connected(device);
        return conn == null ? null : conn.gatt;
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice device) {
        BluetoothGatt gatt = getBluetoothGatt(device);
        return gatt == null ? new ArrayList<>() : gatt.getServices();
    }

    // ---- write and notify ----

    public void write(BleDevice device, String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
        Conn conn = connected(device);
        BluetoothGattCharacteristic c = conn == null ? null : conn.characteristic(serviceUuid, charUuid);
        if (c == null || data == null) {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "not connected, or no characteristic " + charUuid)));
            return;
        }
        String key = "write " + c.getUuid();
        conn.expect(key, status -> {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The whole byte array goes out in one characteristic write, and success is always
                // reported as packet 1 of 1. FastBle's write, by default, splits data longer than
                // 20 bytes into 20-byte packets and calls onWriteSuccess once per packet with its
                // current and total counts.
                callback.onWriteSuccess(1, 1, data);
            } else {
                callback.onWriteFailure(error(status));
            }
        });
        int type = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        int result = conn.gatt.writeCharacteristic(c, data, type);
        if (result != BluetoothStatusCodes.SUCCESS) {
            post(() -> conn.answer(key, result));
        }
    }

    public void notify(BleDevice device, String serviceUuid, String charUuid, BleNotifyCallback callback) {
        Conn conn = connected(device);
        BluetoothGattCharacteristic c = conn == null ? null : conn.characteristic(serviceUuid, charUuid);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
        if (d == null || !conn.gatt.setCharacteristicNotification(c, true)) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "not connected, or cannot notify on " + charUuid)));
            return;
        }
        UUID uuid = c.getUuid();
        String key = "notify " + uuid;
        conn.notifies.put(uuid, callback);
        conn.expect(key, status -> {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onNotifySuccess();
            } else {
                conn.notifies.remove(uuid, callback);
                callback.onNotifyFailure(error(status));
            }
        });
        int result = conn.gatt.writeDescriptor(d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (result != BluetoothStatusCodes.SUCCESS) {
            post(() -> conn.answer(key, result));
        }
    }

    public boolean stopNotify(BleDevice device, String serviceUuid, String charUuid) {
        Conn conn = connected(device);
        BluetoothGattCharacteristic c = conn == null ? null : conn.characteristic(serviceUuid, charUuid);
        if (c == null) {
            return false;
        }
        conn.notifies.remove(c.getUuid());
        conn.pending.remove("notify " + c.getUuid());
        boolean ok = conn.gatt.setCharacteristicNotification(c, false);
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            ok &= conn.gatt.writeDescriptor(d, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
                    == BluetoothStatusCodes.SUCCESS;
        }
        return ok;
    }

    // ---- helpers ----

    private Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Runnable r) {
        handler().post(r);
    }

    private Conn connected(BleDevice device) {
        Conn conn = device == null ? null : conns.get(device.getMac());
        return conn != null && conn.connected && conn.gatt != null ? conn : null;
    }

    private static BleException error(int status) {
        return status == TIMED_OUT
                ? new BleException(BleException.ERROR_CODE_TIMER, "operation timed out")
                : new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status);
    }

    /** One connection attempt (and its retries) to one device, and the gatt it got. */
    private class Conn extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean active;
        int retries = reConnectCount;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        /** Write or notify operations waiting for their gatt answer, by "write UUID" / "notify UUID". */
        final Map<String, IntConsumer> pending = new HashMap<>();
        final Runnable timeout = () -> fail(new BleException(BleException.ERROR_CODE_TIMER, "connect timed out"));

        Conn(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void start() {
            if (conns.get(device.getMac()) != this) {
                return;
            }
            handler().postDelayed(timeout, connectOverTime);
            gatt = device.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        void fail(BleException e) {
            handler().removeCallbacks(timeout);
            BluetoothGatt g = gatt;
            gatt = null;
            if (g != null) {
                g.disconnect();
                g.close();
            }
            if (retries-- > 0) {
                handler().postDelayed(this::start, reConnectInterval);
            } else {
                conns.remove(device.getMac(), this);
                callback.onConnectFail(device, e);
            }
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String charUuid) {
            BluetoothGattService s = gatt.getService(UUID.fromString(serviceUuid));
            return s == null ? null : s.getCharacteristic(UUID.fromString(charUuid));
        }

        void expect(String key, IntConsumer op) {
            pending.put(key, op);
            handler().postDelayed(() -> {
                if (pending.remove(key, op)) {
                    op.accept(TIMED_OUT);
                }
            }, operateTimeout);
        }

        void answer(String key, int status) {
            IntConsumer op = pending.remove(key);
            if (op != null) {
                op.accept(status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> {
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && !connected) {
                    if (!g.discoverServices()) {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "service discovery failed"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (!connected) {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "disconnected while connecting, status " + status));
                        return;
                    }
                    gatt = null;
                    connected = false;
                    conns.remove(device.getMac(), this);
                    g.close();
                    callback.onDisConnected(active, device, g, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> {
                if (g != gatt || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "service discovery failed, status " + status));
                    return;
                }
                handler().removeCallbacks(timeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            post(() -> {
                if (g == gatt) {
                    answer("write " + c.getUuid(), status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(() -> {
                if (g == gatt && CLIENT_CONFIG.equals(d.getUuid())) {
                    answer("notify " + d.getCharacteristic().getUuid(), status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            post(() -> {
                BleNotifyCallback cb = notifies.get(c.getUuid());
                if (g == gatt && cb != null) {
                    cb.onCharacteristicChanged(value);
                }
            });
        }
    }
}
