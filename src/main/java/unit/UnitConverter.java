package unit;

/**
 * Weight units in their two forms: the SDK's (QN) codes 0 kg, 1 lb, 2 jin, 3 st:lb, 4 st and the
 * scale's (BLE) bit codes 1, 2, 4, 8, 16. Unknown codes become kg.
 */
public final class UnitConverter {
    private static final int[] BLE_UNITS = {1, 2, 4, 8, 16};

    private UnitConverter() {
    }

    public static int toScaleUnit(int qnUnit) {
        return qnUnit >= 0 && qnUnit < BLE_UNITS.length ? BLE_UNITS[qnUnit] : 1;
    }

    public static int toBleUnit(int qnUnit) {
        return toScaleUnit(qnUnit);
    }

    public static int toQNUnit(int bleUnit) {
        for (int i = 0; i < BLE_UNITS.length; i++) {
            if (BLE_UNITS[i] == bleUnit) {
                return i;
            }
        }
        return 0;
    }
}
