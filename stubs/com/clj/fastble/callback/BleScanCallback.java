// Stand-in for FastBLE's com.clj.fastble.callback.BleScanCallback (FastBLE is served by no registry).
// All calls come on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /**
     * Once for each device the scan finds.
     */
    public abstract void onScanning(BleDevice bleDevice);

    /**
     * For every advertisement received, repeats included.
     */
    public void onLeScan(BleDevice bleDevice) {
    }

    /**
     * When the scan times out or is cancelled, with the devices it found.
     */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
