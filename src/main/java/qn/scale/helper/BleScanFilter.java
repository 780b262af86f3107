/*
 * Classifies BLE scan results for scale handling: exact local-name checks, a height-scale type
 * lookup, a four-digit hex prefix taken from manufacturer data, and a connect decision.
 * canConnectDevice takes device identity from a valid BaseDevice, or else from the scan result. It
 * then decides only from DeviceConfig.connectOtherFlag and DeviceConfig.containsModel.
 * isConnectableScale is that same decision with no device. Logging is skipped whenever
 * BleScanManager.isRenphoAppId() is true.
 */
package qn.scale.helper;

import android.util.SparseArray;

import com.dravanex.qnble.scanner.BleScanManager;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.qn.device.constant.QNInfoConst;

import helper.QNLogger;

public class BleScanFilter {

    //根据蓝牙名称或身高秤类型判断
    public static boolean isScaleDevice(ScanResult scanResult) {
        boolean isQnHsName = false;
        boolean isHeightScaleModel = false;

        //判断 qn_hs 蓝牙名称
        if (scanResult.getLocalName() != null) {
            // Match is exact and case-sensitive, so "qn-hs" or "QN-HS " fail; a null name skips
            // this check.
            if (scanResult.getLocalName().equals("QN-HS")) {
                isQnHsName = true;
            }
        }

        //判断 height scale model
        int type = ScaleBleUtils.getHeightScaleType(scanResult);
        // Any type other than -1 counts, so a result with another name still qualifies when its
        // advertisement yields a height-scale type.
        if (type != -1) {
            isHeightScaleModel = true;
        }

        return isQnHsName || isHeightScaleModel;
    }


    //判断蓝牙名称是否为 Health Scale
    public static boolean isHealthScale(ScanResult scanResult) {
        boolean isHealthScaleName = false;
        if (scanResult.getLocalName() != null) {
            if (scanResult.getLocalName().equals("Health Scale")) {
                isHealthScaleName = true;
            }
        }
        return isHealthScaleName;
    }


    //判断是否是可以支持连接的扫描结果
    public static boolean isConnectableScale(ScanResult scanResult) {
        // Passing null makes canConnectDevice take identity from the scan result alone.
        return canConnectDevice(scanResult, null);
    }

    //4位的manufacturerPrefix
    public static String getManufacturerPrefix(ScanResult scanResult) {
        String manufacturerPrefix = "0000";
        SparseArray<byte[]> msd = scanResult.getScanRecord().getManufacturerSpecificData();
        if (msd != null && msd.size() > 0) {
            // valueAt(0) is the entry with the smallest manufacturer ID key. It must hold at least
            // 12 bytes, otherwise "0000" is kept. Only bytes 0 and 1 are formatted, as two
            // upper-case hex digits each: {0x12, 0xAB, …} gives "12AB".
            byte[] firstMsd = msd.valueAt(0);
            if (firstMsd != null && firstMsd.length > 11) {
                manufacturerPrefix = String.format("%02X%02X", firstMsd[0], firstMsd[1]);
            }
        }
        return manufacturerPrefix;
    }

    //根据配置信息和广播判断能否连接此设备
    public static boolean canConnectDevice(ScanResult scanResult, BaseDevice device) {
        String macStr = "";
        String bleName = "";
        String defaultModel = "";

        //设备有效则使用设备信息，否则从扫描结果中获取
        if (device != null && device.checkValid()) {
            macStr = device.getMac();
            bleName = device.getBluetoothName();
            defaultModel = device.getInternalModel();

        } else {
            macStr = scanResult.getMac();
            bleName = scanResult.getLocalName();
            defaultModel = ScaleBleUtils.decodeInternalModel(scanResult);
        }

        //秤广播匹配
        boolean isQNDev = QNInfoConst.QN_DEVICE_BLE_NAMES.contains(bleName);

        //是否能连接其他设备
        boolean canConnectOther = DeviceConfig.connectOtherFlag == 1;

        //包含 model
        boolean contains = DeviceConfig.containsModel(defaultModel);

        if (!BleScanManager.isRenphoAppId()) {
            QNLogger.info("QNScaleUtils", "isQNDev：" + isQNDev + ",canConnectOther:" + canConnectOther +
                    ",isContainModel=" + contains + "，defaultModel:" + defaultModel);
        }

        //不能连其他设备时，型号不在设备信息表中则 return false
        if (!canConnectOther) {
            //是否能连接,是否能适配成功！
            boolean canConnect = contains;
            if (canConnect) {
                return true;
            } else {
                if (!BleScanManager.isRenphoAppId()) {
                    QNLogger.info("QNScaleUtils", "不能连接其他设备，且扫描的设备内部型号不包含在设备信息表中：" + macStr + ";defaultModel:" + defaultModel);
                }
                return false;
            }
        } else {
            if (!BleScanManager.isRenphoAppId()) {
                QNLogger.info("QNScaleUtils", "能连接其他设备");
            }
            return true;
        }
    }
}
