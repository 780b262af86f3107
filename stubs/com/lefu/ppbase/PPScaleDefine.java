// Stand-in for com.lefu.ppbase.PPScaleDefine (the scale SDK's base library), not served by any
// registry. Device types and function bits as a device-config entry names them; only those used.
package com.lefu.ppbase;

public class PPScaleDefine {

    public enum PPDeviceType {
        /** Wi-Fi + BLE body scale. */
        PPDeviceTypeCF
    }

    public enum PPDeviceFuncType {
        PPDeviceFuncTypeHistory(1),
        PPDeviceFuncTypeWifi(1 << 1);

        private final int type;

        PPDeviceFuncType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
