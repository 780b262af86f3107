// Stand-in for the blood-lipid meter vendor library net.litcare.lplibrary (a vendor jar no registry
// serves): reads the 44-character record the meter sends after "connect". The vendor's packing of
// characters 14-39 is not known; this stand-in (and the test meter) use their own:
//   0-13  test time yyyyMMddHHmmss
//   14-18 CHOL, 19-23 TRIG, 24-28 HDL, 29-33 LDL, 34-38 CHOL/HDL: right-aligned decimal,
//         optionally led by '<' or '>' (out of range), "--" when not measured
//   39    reserved, 40 unit flag ('0' mmol/L, '1' mg/dL), 41-43 reserved
package net.litcare.lplibrary.bf;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BFRecordHelper {
    public static final int RECORD_LENGTH = 44;
    private static final Pattern VALUE = Pattern.compile("[<>]?\\d+(\\.\\d+)?|--");
    private static final BFType[] FIELDS = {BFType.CHOL, BFType.TRIG, BFType.HDL, BFType.LDL, BFType.CHOL_HDL};

    private final String unit;
    private final Map<BFType, String> values = new EnumMap<>(BFType.class);

    private BFRecordHelper(String unit) {
        this.unit = unit;
    }

    public static BFRecordHelper parseFromBTResult(String record) throws BFException {
        if (record == null || record.length() != RECORD_LENGTH) {
            throw new BFException("record must be " + RECORD_LENGTH + " characters");
        }
        String time = record.substring(0, 14);
        if (!time.matches("\\d{14}")) {
            throw new BFException("bad test time: " + time);
        }
        char flag = record.charAt(40);
        if (flag != '0' && flag != '1') {
            throw new BFException("bad unit flag: " + flag);
        }
        BFRecordHelper helper = new BFRecordHelper(flag == '0' ? "mmol/L" : "mg/dL");
        for (int i = 0; i < FIELDS.length; i++) {
            String value = record.substring(14 + i * 5, 19 + i * 5).trim();
            if (!VALUE.matcher(value).matches()) {
                throw new BFException("bad " + FIELDS[i] + " value: " + value);
            }
            helper.values.put(FIELDS[i], value);
        }
        return helper;
    }

    /**
     * e.g. "4.52", "<0.39" or "--".
     */
    public String getValueString(BFType type) {
        return values.get(type);
    }

    /**
     * The record's unit; the CHOL/HDL ratio has none.
     */
    public String getUnit(BFType type) {
        return type == BFType.CHOL_HDL ? "" : unit;
    }
}
