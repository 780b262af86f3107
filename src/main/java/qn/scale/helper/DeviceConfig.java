package qn.scale.helper;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * What the licence file last read grants: its app id and time stamp, the allowed scale models and
 * the feature flags. Empty until QNBleApi accepts a licence file.
 */
public class DeviceConfig {
    public static String appId = "";
    public static long localTimeStamp;
    public static List<FileData.ModelsBean> models = new ArrayList<>();
    /** Model flag of the licence, only logged. */
    public static int fmf;
    /** 1 lets the SDK connect scales whose model the licence does not list. */
    public static int connectOtherFlag;
    /** When not empty, only scales advertising one of these names are offered. */
    public static List<String> connectableNames = new ArrayList<>();
    public static long bodyIndexFlag;
    public static int addedIndexFlag;
    public static String deviceModel = "";
    private static boolean physiqueSupported;
    private static boolean encryptResistance;

    public static void saveFileData(FileData data) {
        appId = data.getAppId();
        localTimeStamp = data.getUpdateTimeStamp();
        models = new ArrayList<>(data.getModels());
        fmf = data.getFmf();
        connectOtherFlag = data.getConnectOtherFlag();
        connectableNames = new ArrayList<>(data.getConnectableNames());
        bodyIndexFlag = data.getBodyIndexFlag();
        addedIndexFlag = data.getAddedIndexFlag();
        deviceModel = data.getDeviceModel();
        physiqueSupported = data.isPhysiqueSupported();
        encryptResistance = data.isEncryptResistance();
    }

    public static boolean isPhysiqueSupported() {
        return physiqueSupported;
    }

    public static boolean isEncryptResistanceEnabled() {
        return encryptResistance;
    }

    public static boolean containsModel(String modeId) {
        for (FileData.ModelsBean bean : models) {
            if (bean.getInternalModel().equals(modeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The licence's entry for the model; a model it does not list (reachable only with
     * connectOtherFlag 1) gets a plain "Scale" entry with method 0 and no body indices.
     */
    public static FileData.ModelsBean getDeviceInfo(String modeId) {
        for (FileData.ModelsBean bean : models) {
            if (bean.getInternalModel().equals(modeId)) {
                return bean;
            }
        }
        return new FileData.ModelsBean(modeId, "Scale", 0, 0, 0);
    }
}
