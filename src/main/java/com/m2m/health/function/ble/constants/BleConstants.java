/*
 * Holds the string constants the device managers share: the GATT service, write and notify
 * characteristic UUIDs for each device family, command frames that are written to a device or
 * compared against its notifications, and name fragments that select target devices during a scan.
 */
package com.m2m.health.function.ble.constants;

public class BleConstants {
    //蓝牙相关UUID
    public static final String UUID_service_AnNiao = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_write_AnNiao = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_notify_AnNiao = "0000fff1-0000-1000-8000-00805f9b34fb";

    /**
     * BK100 writes and receives notifications through a single characteristic, so its write and
     * notify UUIDs are equal.
     */
    public static final String UUID_service_BK100 = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_write_BK100 = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_notify_BK100 = "0000fff2-0000-1000-8000-00805f9b34fb";

    /**
     * The same single-characteristic layout applies here, where write and notify share one UUID.
     */
    public static final String UUID_service_lepu_BloodLipid = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_write_lepu_BloodLipid = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_notify_lepu_BloodLipid = "0000ffe1-0000-1000-8000-00805f9b34fb";

    //蓝牙相关命令
    public static final String Cmd_Version = "aa55000303";
    public static final String Cmd_BK100_Connect = "90eb01000100000000007b00";
    public static final String Cmd_BK100_Connect_Suc = "90eb0100040000000000017f00";
    public static final String Cmd_BK100_HasData = "90eb0000080000080000017a00";
    public static final String Cmd_BK100_GetData = "90eb01000100000700007c00";
    /**
     * This is JSON text rather than hex. The AnNiao manager converts it to hex before writing it,
     * and treats an echo of the same text as a completed handshake.
     */
    public static final String Cmd_AnNiao_Connect = "{\"Type\":\"0\"}";

    //目标设备名称
    public static final String Ble_BloodPress_AOJ = "AOJ-30B";
    public static final String Ble_Temperature_AOJ = "AOJ-20A";
    public static final String Ble_BP_WLG = "FSRKB_BT";
    public static final String Ble_BK100 = "BKHealth_100";
    public static final String Ble_BK280 = "BKHealth_280";
    public static final String Ble_BloodFat_LePu = "LPM311";
    public static final String Ble_Niao_An = "USeed-V3";
    public static final String Ble_Scale_BeiYa = "Fat_Scale_84";
    public static final String Ble_KT_urine = "BC01";
    public static final String Ble_Scale_LF = "Health Scale5";
    public static final String Ble_BeneCheck_ThreeInOne = "BeneCheck";



}
