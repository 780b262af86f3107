// Stand-in for com.lefu.ppbase.vo.DeviceConfigVo (the scale SDK's base library), not served by any
// registry. One entry of the device-config list (filled by Gson): which advertised names are
// scales of which type and with which functions.
package com.lefu.ppbase.vo;

public class DeviceConfigVo {

    public int id;
    /** The name the scale advertises. */
    public String deviceName;
    /** Type letters, e.g. "CF" for PPScaleDefine.PPDeviceType.PPDeviceTypeCF. */
    public String deviceType;
    /** PPScaleDefine.PPDeviceFuncType bits. */
    public int deviceFuncType;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DeviceConfigVo{id=" + id + ", deviceName=" + deviceName + ", deviceType=" + deviceType
                + ", deviceFuncType=" + deviceFuncType + "}";
    }
}
