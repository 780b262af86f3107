/*
 * Feeds one fixed hex-encoded data frame to the BK100 manager when the screen opens, after
 * assigning a fixed MAC address. When the screen closes, it stops that manager's scanning and
 * connection.
 */
package com.m2m.health.ui.device;

import android.os.Bundle;

import com.m2m.health.R;
import com.m2m.health.base.BaseActivity;
import com.m2m.health.function.ble.device.BleBK100Manager;

public class BK100Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The address is assigned before handleData runs, so the manager's mac field is already
        // set when the frame is processed.
        BleBK100Manager.getIns().mac = "98:A1:4A:D1:F3:37";
        String data = "90eb0100040000079a0101e3000000010007017c307c32307c32307c307c307c307c42433030343235303430317c557265612f4372652f55417c305e315e327c557265615e4372655e55417c6d6d6f6c2f4c5e756d6f6c2f4c5e756d6f6c2f4c7c362e31355e3134315e3332377c362e3135206d6d6f6c2f4c5e31343120756d6f6c2f4c20e286915e33323720756d6f6c2f4c7c302e39305e33302e30305e35302e30307c33352e37305e313530302e30305e313139302e30307c312e34337e372e31345e3131302e30307e3131302e30305e3432302e30307e3432302e30307c312e34337e372e31345e3c3131305e3c3432307c3939397c337c39397c313735353835323236327c307c307c305e305e307c307c7c307c307c00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000003db5ffff";
        BleBK100Manager.getIns().handleData(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here ends the manager's scan and connection together with this screen.
        BleBK100Manager.getIns().stopScanAndConnect();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bk100;
    }
}
