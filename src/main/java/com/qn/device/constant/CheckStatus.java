/*
 * Pairs each result with a fixed numeric code and an English message. Codes group by hundreds:
 * 1001–1006 for setup and licence, 1101–1103 for Bluetooth and location, 1201–1202 for listeners,
 * 1301–1304 for the device, 1401–1409 for user data, 1501 for Wi-Fi and 1601–1604 for measurement
 * and data checks.
 */
package com.qn.device.constant;

/**
 * Result codes the SDK hands to QNResultCallback. OK is 0; every error has its own code.
 */
public enum CheckStatus {
    /**
     * The only success value.
     */
    OK(0, "success"),

    ERROR_NOT_INIT_SDK(1001, "the SDK is not initialised"),
    ERROR_INVALIDATE_APP_ID(1002, "invalid app id"),
    ERROR_PACKAGE_NAME(1003, "package name not allowed by the configuration file"),
    ERROR_FIRST_DATA_FILE_URI(1004, "configuration file missing or unreadable"),
    ERROR_INIT_FILE(1005, "configuration file invalid"),
    ERROR_ILLEGAL_ARGUMENT(1006, "illegal argument"),

    ERROR_BLUETOOTH_UNSUPPORTED(1101, "Bluetooth LE not supported"),
    ERROR_BLUETOOTH_CLOSED(1102, "Bluetooth is off"),
    ERROR_LOCATION_PERMISSION(1103, "location permission or service missing"),

    ERROR_MISS_DATA_LISTENER(1201, "data listener not set"),
    ERROR_MISS_DISCOVERY_LISTENER(1202, "discovery listener not set"),

    ERROR_DEVICE_TYPE(1301, "wrong device type"),
    ERROR_DEVICE_NOSUPPORT_FUNCTION(1302, "the device does not support this function"),
    ERROR_NOSUPPORT_MODIFY(1303, "the device does not support changing this setting"),
    ERROR_REGISTER_DEVICE(1304, "device registration failed"),

    ERROR_USER_GENDER(1401, "gender must be male or female"),
    ERROR_USER_ID_EMPTY(1402, "user id missing"),
    ERROR_USER_BIRTHDAY(1403, "invalid birthday"),
    ERROR_USER_ATHLETE_TYPE(1404, "invalid athlete type"),
    ERROR_USER_SHAPE_GOAL_TYPE(1405, "no algorithm for this shape and goal"),
    ERROR_USER_SECRET(1406, "invalid user secret"),
    ERROR_USER_INDEX(1407, "invalid user index"),
    ERROR_WSP_USER_SECRET(1408, "invalid user secret for the Wi-Fi scale"),
    ERROR_WSP_USER_INDEX(1409, "invalid user index for the Wi-Fi scale"),

    ERROR_WIFI_PARAMS(1501, "invalid Wi-Fi parameters"),

    ERROR_NOCOMPLETE_MEASURE(1601, "measurement not complete"),
    SHOULD_ENABLE_RES_ENCRYPT(1602, "resistance encryption must be enabled"),
    INVALIDATE_HMAC(1603, "invalid hmac"),
    DATA_VALIDATION_FAILED(1604, "data validation failed");

    /**
     * The code differs from the ordinal: ERROR_BLUETOOTH_UNSUPPORTED has ordinal 7 but code 1101,
     * so lookups by number must use getCode.
     */
    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
