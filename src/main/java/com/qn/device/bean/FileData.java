/*
 * Holds the parsed licence values without changing them. Every field is set once in the
 * constructor and read through a getter, and toString prints them all. ModelsBean stores one
 * allowed model, and its flags answer whether a body index is shown.
 */
package com.qn.device.bean;

import java.util.List;

/**
 * The content of the SDK's licence file: the app id and package names it is issued for, when it
 * was issued, whether the SDK refreshes it online (serverType 0), the scale models it allows and
 * the feature flags it grants. Read by helper.FileDataParser, held by qn.scale.helper.DeviceConfig.
 */
public class FileData {
    private final String appId;
    private final String packageNameArray;
    private final long updateTimeStamp;
    private final int serverType;
    /**
     * The list passed in is stored and returned as the same reference, so later changes by the
     * caller show through the getter.
     */
    private final List<ModelsBean> models;
    private final int fmf;
    private final int connectOtherFlag;
    /**
     * Kept by reference, like models.
     */
    private final List<String> connectableNames;
    /**
     * File-wide index flags next to the per-model ones in ModelsBean; nothing in this class reads
     * their bits.
     */
    private final long bodyIndexFlag;
    private final int addedIndexFlag;
    private final String deviceModel;
    private final boolean physiqueSupported;
    private final boolean encryptResistance;

    /**
     * Thirteen positional arguments. Neighbours share types, such as the two leading Strings and
     * the three booleans and ints, so a swapped argument still compiles and silently stores the
     * wrong field.
     */
    public FileData(String appId, String packageNameArray, long updateTimeStamp, int serverType, List<ModelsBean> models,
                    int fmf, int connectOtherFlag, List<String> connectableNames, long bodyIndexFlag, int addedIndexFlag,
                    String deviceModel, boolean physiqueSupported, boolean encryptResistance) {
        this.appId = appId;
        this.packageNameArray = packageNameArray;
        this.updateTimeStamp = updateTimeStamp;
        this.serverType = serverType;
        this.models = models;
        this.fmf = fmf;
        this.connectOtherFlag = connectOtherFlag;
        this.connectableNames = connectableNames;
        this.bodyIndexFlag = bodyIndexFlag;
        this.addedIndexFlag = addedIndexFlag;
        this.deviceModel = deviceModel;
        this.physiqueSupported = physiqueSupported;
        this.encryptResistance = encryptResistance;
    }

    public String getAppId() {
        return appId;
    }

    /** The allowed package names joined by commas; empty allows any package. */
    public String getPackageNameArray() {
        return packageNameArray;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public int getServerType() {
        return serverType;
    }

    public List<ModelsBean> getModels() {
        return models;
    }

    public int getFmf() {
        return fmf;
    }

    public int getConnectOtherFlag() {
        return connectOtherFlag;
    }

    public List<String> getConnectableNames() {
        return connectableNames;
    }

    public long getBodyIndexFlag() {
        return bodyIndexFlag;
    }

    public int getAddedIndexFlag() {
        return addedIndexFlag;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public boolean isPhysiqueSupported() {
        return physiqueSupported;
    }

    public boolean isEncryptResistance() {
        return encryptResistance;
    }

    @Override
    public String toString() {
        // Prints every field, appId included. Lists print through their own toString, so models
        // shows each ModelsBean's toString.
        return "FileData{appId='" + appId + "', packageNameArray='" + packageNameArray + "', updateTimeStamp=" + updateTimeStamp
                + ", serverType=" + serverType + ", models=" + models + ", fmf=" + fmf + ", connectOtherFlag=" + connectOtherFlag
                + ", connectableNames=" + connectableNames + ", bodyIndexFlag=" + bodyIndexFlag + ", addedIndexFlag=" + addedIndexFlag
                + ", deviceModel='" + deviceModel + "', physiqueSupported=" + physiqueSupported
                + ", encryptResistance=" + encryptResistance + '}';
    }

    /**
     * One allowed scale model: its internal model code, its name, its calculation method, and which
     * body indices it reports (bit n of bodyIndexFlag for item type n; addedIndexFlag non-zero for
     * the added indices).
     */
    public static class ModelsBean {
        private final String internalModel;
        private final String model;
        private final int method;
        private final long bodyIndexFlag;
        private final int addedIndexFlag;

        /**
         * Values are stored as given; no range or null checks.
         */
        public ModelsBean(String internalModel, String model, int method, long bodyIndexFlag, int addedIndexFlag) {
            this.internalModel = internalModel;
            this.model = model;
            this.method = method;
            this.bodyIndexFlag = bodyIndexFlag;
            this.addedIndexFlag = addedIndexFlag;
        }

        public String getInternalModel() {
            return internalModel;
        }

        public String getModel() {
            return model;
        }

        public int getMethod() {
            return method;
        }

        /**
         * The range test is needed because Java shifts a long by the count mod 64, so type 64
         * would otherwise test bit 0. With bodyIndexFlag 5 (binary 101), types 0 and 2 give true,
         * and types 1 and -1 give false.
         */
        public boolean isNeedShow(int type) {
            return type >= 0 && type < 64 && (bodyIndexFlag >> type & 1) == 1;
        }

        /**
         * Any non-zero value counts; no single bit is tested.
         */
        public boolean isAddedShow() {
            return addedIndexFlag != 0;
        }

        @Override
        public String toString() {
            return "ModelsBean{internalModel='" + internalModel + "', model='" + model + "', method=" + method
                    + ", bodyIndexFlag=" + bodyIndexFlag + ", addedIndexFlag=" + addedIndexFlag + '}';
        }
    }
}
