// Stand-in for the scale SDK's device-link layer (advertiser; Bluetooth hardware and the vendor's
// device library can't be had): whether the phone's advertisement to a broadcast scale started.
package com.dravanex.scale.decoder;

public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
