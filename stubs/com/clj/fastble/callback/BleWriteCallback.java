// Stand-in for FastBLE's com.clj.fastble.callback.BleWriteCallback (FastBLE is served by no registry).
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /**
     * Once for each packet written: packet current of total (from 1), and its bytes.
     */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
