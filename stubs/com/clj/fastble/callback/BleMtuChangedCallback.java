// Stand-in for FastBLE's com.clj.fastble.callback.BleMtuChangedCallback (FastBLE is served by no registry).
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
