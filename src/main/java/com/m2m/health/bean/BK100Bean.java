/*
 * Holds one test report: sample, reagent and patient details as strings, plus a list of per-item
 * results. A static table maps item names, as the instrument gives them, to the field names used
 * when reporting. Callers fill the public fields directly, add ItemBean entries to itemBeans, and
 * can use keyMap to rename each item's name.
 */
package com.m2m.health.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BK100Bean {

    /**
     * 仪器项目名 -> 上报字段名
     */
    public static final Map<String, String> keyMap = new HashMap<String, String>() {
        {
            // Lookups match the key exactly, case and punctuation included; a name that is not
            // listed makes get return null. The table is filled in an anonymous HashMap subclass's
            // initializer, and final fixes only the reference, so entries can still be added or
            // replaced at run time.
            put("UA", "uri");
            put("TG", "tri");
            put("TCH", "cho");
            put("HDL-C", "Hdl");
            put("LDL-C", "Ldl");
            put("GLU", "glucose");
            put("HbA1c", "HbA1c");
            put("FT3", "FT3");
            put("FT4", "FT4");
            put("TSH", "TSH");
            put("cTnI", "cTnl");
            put("cTnT", "cTnT");
            put("NT-proBNP", "NT-proBNP");
            put("D-Dimer", "DDimer");
            put("CK-MB", "CK-MB");
            put("Myo", "Myo");
            put("hs-CRP", "hs-CRP");
            put("CRP", "CRP");
            put("PCT", "PCT");
            put("SAA", "SAA");
            put("IL-6", "IL6");
            put("25-OH-VD", "25-OH-VD");
            put("Urea", "Urea");
            put("Cre", "Cre");
            put("UCRE", "UCRE");
            put("MAU", "MAU");
            put("ACR", "ACR");
            put("ALT", "ALT");
            put("AST", "AST");
            put("HB", "HB");
            put("VB12", "VB12");
            // Some entries rename the item, such as HP to sbp and LP to dbp. Others keep the same
            // string, such as HbA1c and CRP.
            put("HP", "sbp");
            put("LP", "dbp");

            // This key contains a space, so a lookup must include the space to match.
            put("Pulse Rate", "heartRate");
        }
    };

    //序列号
    public String sampleNo;

    //条码
    public String barCode;

    //标本类型
    public String sampleType;

    //仪器类型
    public String mode;

    //测试结果id
    public String resultId;

    public String resultTime;

    public String reportType;

    public String appVersion;

    public String age;
    public String sex;

    public String channel;
    //产品名称
    public String productCode;

    //试剂名称
    public String reagentName;

    //批号
    public String reagentLot;

    //试剂唯一号
    public String reagentID;

    //试剂主唯一标识
    public String reagentMainID;

    //检测位置
    public String position;

    public String gluTime;

    public String name;

    /**
     * Starts as an empty list rather than null, so items can be added at once; the list keeps them
     * in insertion order.
     */
    public List<ItemBean> itemBeans = new ArrayList<>();

    /**
     * Static nested class, so an ItemBean can be created without a BK100Bean instance; all its
     * values are kept as strings.
     */
    public static class ItemBean {
        //项目
        public String itemNames;
        public String itemID;
        public String results;
        public String itemUnits;

        public String refHs;
        public String refLs;
        public String rangeHs;
        public String rangeLs;
        public String refList;

        public String showResults;
    }
}
