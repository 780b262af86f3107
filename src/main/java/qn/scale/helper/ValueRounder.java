package qn.scale.helper;

import java.util.Locale;

/**
 * Rounds resistances and turns kilograms into the weight the scale shows in a unit (BLE form:
 * 1 kg, 2 lb, 4 jin, 8 st:lb, 16 st).
 */
public final class ValueRounder {
    /** Avoirdupois pound, kg (International Yard and Pound Agreement, 1959). */
    private static final double KG_PER_LB = 0.45359237;

    private ValueRounder() {
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }

    /**
     * The weight in the unit to one decimal: lb for lb and st:lb, jin (0.5 kg), st (14 lb), kg
     * otherwise.
     */
    public static double roundWeight(double kg, int unit) {
        double value;
        switch (unit) {
            case 2:
            case 8:
                value = kg / KG_PER_LB;
                break;
            case 4:
                value = kg * 2;
                break;
            case 16:
                value = kg / KG_PER_LB / 14;
                break;
            default:
                value = kg;
                break;
        }
        return Math.round(value * 10) / 10.0;
    }

    /** The weight with its unit, e.g. "70.5kg", "155.4lb", "11st1.4lb". */
    public static String formatWeight(double kg, int unit) {
        double value = roundWeight(kg, unit);
        switch (unit) {
            case 2:
                return format(value) + "lb";
            case 4:
                return format(value) + "jin";
            case 8:
                int stones = (int) (value / 14);
                return stones + "st" + format(value - stones * 14) + "lb";
            case 16:
                return format(value) + "st";
            default:
                return format(value) + "kg";
        }
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
