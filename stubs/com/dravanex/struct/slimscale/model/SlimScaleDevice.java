// Stand-in for the scale SDK's device-link layer (slim scale; Bluetooth hardware and the vendor's
// device library can't be had): a slim scale as the BLE library reports it (screen, user slots,
// settable tones); from(...) reads it from a stand-in advertisement (ScaleBleUtils).
package com.dravanex.struct.slimscale.model;

import android.os.Parcel;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.ScreenState;
import com.dravanex.struct.blecenter.constant.ScreenType;

public class SlimScaleDevice extends BaseDevice {
    public static final Creator<SlimScaleDevice> CREATOR = new Creator<SlimScaleDevice>() {
        @Override
        public SlimScaleDevice createFromParcel(Parcel source) {
            return new SlimScaleDevice(source);
        }

        @Override
        public SlimScaleDevice[] newArray(int size) {
            return new SlimScaleDevice[size];
        }
    };

    private final ScreenState screenState;
    private final ScreenType screenType;
    private final int totalUserCount;
    private final int registeredUserCount;
    /** Bit 0 alarm tone, bit 1 start-measure tone, bit 2 finish-measure tone, bit 3 reach-goal tone. */
    private final int toneFlags;

    public SlimScaleDevice(String mac, String bluetoothName, String internalModel, ScreenState screenState,
                           ScreenType screenType, int totalUserCount, int registeredUserCount, int toneFlags) {
        super(mac, bluetoothName, internalModel);
        this.screenState = screenState;
        this.screenType = screenType;
        this.totalUserCount = totalUserCount;
        this.registeredUserCount = registeredUserCount;
        this.toneFlags = toneFlags;
    }

    /** Screen from frame byte 3, 18888 display and the tones (all with FLAG_BUZZER) from the flags, user slots from byte 6. */
    public static SlimScaleDevice from(ScanResult result) {
        byte[] frame = ScaleBleUtils.frame(result.getScanRecord());
        ScreenState screen = ScreenState.values()[frame == null ? 0 : (frame[3] & 0xFF) % ScreenState.values().length];
        return new SlimScaleDevice(result.getMac(), result.getLocalName(), ScaleBleUtils.decodeInternalModel(result), screen,
                ScaleBleUtils.is18888Screen(result) ? ScreenType.DISPLAY_18888_1 : ScreenType.DEFAULT,
                ScaleBleUtils.getWSPToTalNumber(result), ScaleBleUtils.getWSPRegisterNumber(result),
                ScaleBleUtils.isVaSupportBuzzer(result) ? 0b1111 : 0);
    }

    protected SlimScaleDevice(Parcel in) {
        super(in);
        screenState = ScreenState.values()[in.readInt()];
        screenType = ScreenType.values()[in.readInt()];
        totalUserCount = in.readInt();
        registeredUserCount = in.readInt();
        toneFlags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(screenState.ordinal());
        dest.writeInt(screenType.ordinal());
        dest.writeInt(totalUserCount);
        dest.writeInt(registeredUserCount);
        dest.writeInt(toneFlags);
    }

    @Override
    public LibraryDeviceType getLibDeviceType() {
        return LibraryDeviceType.SLIM_SCALE;
    }

    public ScreenState getScreenState() {
        return screenState;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public int getRegisteredUserCount() {
        return registeredUserCount;
    }

    public boolean isSupportSetAlarmTone() {
        return (toneFlags & 1) != 0;
    }

    public boolean isSupportSetStartMeasureTone() {
        return (toneFlags & 2) != 0;
    }

    public boolean isSupportSetFinishMeasureTone() {
        return (toneFlags & 4) != 0;
    }

    public boolean isSupportSetReachGoalTone() {
        return (toneFlags & 8) != 0;
    }
}
