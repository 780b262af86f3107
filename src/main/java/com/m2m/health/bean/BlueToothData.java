/*
 * Turns one raw Bluetooth result into string values for CHOL, HDL, TRIG, LDL and CHOL/HDL, each
 * with a unit, using the library's BFRecordHelper. The constructor turns the bytes into a string,
 * pads it, and parses it. It keeps each value unchanged in a *_real field and strips a leading
 * comparison sign from the working copy. If the ratio or LDL reads "--", it works that value out
 * from the others. The two private calculators share the chol_double, hdl_double and trig_double
 * scratch fields. Any exception during construction is caught and logged, so an instance may be
 * only partly filled.
 */
package com.m2m.health.bean;

import com.m2m.health.utils.HexUtils;
import com.m2m.health.utils.Logger;

import java.text.DecimalFormat;

import net.litcare.lplibrary.bf.BFRecordHelper;
import net.litcare.lplibrary.bf.BFType;

public class BlueToothData {

    private static final double[] LDL_MML = {1.29, 4.91};

    /**
     * Formats with two decimals, for example 4.5 becomes "4.50". Each instance has its own
     * DecimalFormat, so instances do not share formatter state.
     */
    private DecimalFormat dFormat = new DecimalFormat("0.00");
    //总胆固醇
    public String chol;
    public String chol_unit;
    //高密度脂蛋白
    public String HDL;
    public String hdl_unit;
    //甘油三酯
    public String TRIG;
    public String trig_unit;
    //低密度脂蛋白
    public String LDL;
    public String ldl_unit;
    //总胆固醇/高密度脂蛋白比值
    public String CHOL_HDL;
    public String chol_hdl_unit;

    /**
     * These keep each value exactly as the helper returned it, including any ">" or "<" prefix;
     * the plain fields lose that prefix below.
     */
    public String chol_real;
    public String HDL_real;
    public String TRIG_real;
    public String ldl_real;
    public String chol_hdl_real;

    public String getHDL_real() {
        return HDL_real;
    }

    public void setHDL_real(String HDL_real) {
        this.HDL_real = HDL_real;
    }

    public String getTRIG_real() {
        return TRIG_real;
    }

    public void setTRIG_real(String TRIG_real) {
        this.TRIG_real = TRIG_real;
    }


    public String getChol_real() {
        return chol_real;
    }

    public void setChol_real(String chol_real) {
        this.chol_real = chol_real;
    }

    public String getLdl_real() {
        return ldl_real;
    }

    public void setLdl_real(String ldl_real) {
        this.ldl_real = ldl_real;
    }

    public String getChol_hdl_real() {
        return chol_hdl_real;
    }

    public void setChol_hdl_real(String chol_hdl_real) {
        this.chol_hdl_real = chol_hdl_real;
    }

    public BlueToothData(byte[] result) {
        try {

            String resultString = HexUtils.byteToString(result);

            // 字符串比原始字节短时，用序号补齐长度
            if (result.length > resultString.length()) {

                int diff = result.length - resultString.length();
                for (int i = 0; i < diff; i++) {
                    resultString += String.valueOf(i);
                }
            }

            BFRecordHelper helper = BFRecordHelper.parseFromBTResult(resultString);

            chol = helper.getValueString(BFType.CHOL);
            chol_unit = helper.getUnit(BFType.CHOL);
            HDL = helper.getValueString(BFType.HDL);
            hdl_unit = helper.getUnit(BFType.HDL);
            TRIG = helper.getValueString(BFType.TRIG);
            trig_unit = helper.getUnit(BFType.TRIG);
            LDL = helper.getValueString(BFType.LDL);
            ldl_unit = helper.getUnit(BFType.LDL);
            CHOL_HDL = helper.getValueString(BFType.CHOL_HDL);
            chol_hdl_unit = helper.getUnit(BFType.CHOL_HDL);
            // These copies must be taken before the prefix stripping below, or the sign would be
            // lost.
            chol_real = chol;
            HDL_real = HDL;
            TRIG_real = TRIG;
            ldl_real = LDL;
            chol_hdl_real = CHOL_HDL;
            // 去掉 ">" / "<" 前缀
            if (chol.contains(">") || chol.contains("<")) {
                chol = chol.substring(1, chol.length());
            }
            if (HDL.contains(">") || HDL.contains("<")) {
                HDL = HDL.substring(1, HDL.length());
            }
            if (TRIG.contains(">") || TRIG.contains("<")) {
                TRIG = TRIG.substring(1, TRIG.length());
            }
            if (LDL.contains(">") || LDL.contains("<")) {
                LDL = LDL.substring(1, LDL.length());
            }
            if (CHOL_HDL.contains(">") || CHOL_HDL.contains("<")) {
                CHOL_HDL = CHOL_HDL.substring(1, CHOL_HDL.length());
            }

            // Not measured: worked out from the measured items.
            if (CHOL_HDL.equals("--")) CHOL_HDL = getCHOLHDLValueString();
            if (LDL.equals("--")) LDL = getLDLValueString();

            Logger.i("BlueToothData", "chol:" + chol + "HDL:" + HDL + "TRIG" + TRIG + "LDL" + LDL + "CHOL_HDL:" + CHOL_HDL);
        } catch (Exception e) {
            // Construction still completes; fields not yet reached stay at their defaults or at
            // the raw helper values.
            e.printStackTrace();
            Logger.i("BlueToothData", "Exception" + e.getMessage());
        }
    }

    /**
     * Scratch values shared by both calculators start at 0. A failed parse keeps the previous
     * value, which can be the value left by the other method.
     */
    double chol_double = 0;
    double hdl_double = 0;
    double trig_double = 0;

    public String getChol_unit() {
        return chol_unit;
    }

    public void setChol_unit(String chol_unit) {
        this.chol_unit = chol_unit;
    }

    public String getHdl_unit() {
        return hdl_unit;
    }

    public void setHdl_unit(String hdl_unit) {
        this.hdl_unit = hdl_unit;
    }

    public String getTrig_unit() {
        return trig_unit;
    }

    public void setTrig_unit(String trig_unit) {
        this.trig_unit = trig_unit;
    }

    public String getLdl_unit() {
        return ldl_unit;
    }

    public void setLdl_unit(String ldl_unit) {
        this.ldl_unit = ldl_unit;
    }

    public String getChol_hdl_unit() {
        return chol_hdl_unit;
    }

    public void setChol_hdl_unit(String chol_hdl_unit) {
        this.chol_hdl_unit = chol_hdl_unit;
    }

    public String getChol() {
        return chol;
    }

    public void setChol(String chol) {
        this.chol = chol;
    }

    public String getHDL() {
        return HDL;
    }

    public void setHDL(String hDL) {
        this.HDL = hDL;
    }

    public String getTRIG() {
        return TRIG;
    }

    public void setTRIG(String tRIG) {
        this.TRIG = tRIG;
    }

    public String getLDL() {
        return LDL;
    }

    public void setLDL(String lDL) {
        this.LDL = lDL;
    }

    public String getCHOL_HDL() {
        return CHOL_HDL;
    }

    public void setCHOL_HDL(String cHOL_HDL) {
        this.CHOL_HDL = cHOL_HDL;
    }

    /**
     * Values are read as decimals, e.g. "4.52". If hdl_double is 0, the double division yields
     * Infinity or NaN, not an exception.
     */
    private String getCHOLHDLValueString() {

        try {
            // A parse failure is logged and leaves chol_double unchanged, which is 0 on the first
            // call.
            chol_double = Double.valueOf(chol);
        } catch (Exception e) {
            Logger.i("BlueToothData", "Exception" + e.getMessage());
        }

        try {
            hdl_double = Double.valueOf(HDL);
        } catch (Exception e) {
            Logger.i("BlueToothData", "Exception" + e.getMessage());
        }

        // Example: chol "5.20" and HDL "1.30" give 5.2 / 1.3 = 4.0, formatted as "4.00".
        double result = chol_double / hdl_double;
        return dFormat.format(result);
    }

    /**
     * Works out LDL as CHOL minus HDL minus TRIG divided by a factor chosen by ldl_unit. Parse
     * failures are ignored without logging, so that term keeps its earlier value.
     */
    private String getLDLValueString() {
        try {
            chol_double = Double.valueOf(chol);
        } catch (Exception e) {

        }

        try {
            hdl_double = Double.valueOf(HDL);
        } catch (Exception e) {

        }

        try {
            trig_double = Double.valueOf(TRIG);
        } catch (Exception e) {

        }

        // Example for mmol/L: 5.00 - 1.20 - 2.20 / 2.2 = 2.80, giving "2.80". Any other unit, null
        // included, uses the divisor 5: 200 - 50 - 150 / 5 = 120, giving "120.00".
        if ("mmol/L".equals(ldl_unit)) {
            double result = chol_double - hdl_double - trig_double / 2.2;
            return dFormat.format(result);
        } else {
            double result = chol_double - hdl_double - trig_double / 5;
            return dFormat.format(result);
        }
    }
}
