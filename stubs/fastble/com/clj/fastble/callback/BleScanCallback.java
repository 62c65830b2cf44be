// Stands in for FastBle's BleScanCallback (com.clj.fastble). Called on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Called once for each device the scan finds. */
    public abstract void onScanning(BleDevice bleDevice);

    /** Called with every device found, when the scan times out or is cancelled. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);

    /** Called for every scan result, repeats included. */
    public void onLeScan(BleDevice bleDevice) {
    }
}
