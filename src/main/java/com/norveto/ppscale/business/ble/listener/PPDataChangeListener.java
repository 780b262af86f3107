package com.norveto.ppscale.business.ble.listener;

import com.lefu.ppbase.PPDeviceModel;

public interface PPDataChangeListener {
    /** A weighing: still changing (lock false) or settled (lock true). */
    void monitorData(double weightKg, boolean lock, PPDeviceModel deviceModel);
}
