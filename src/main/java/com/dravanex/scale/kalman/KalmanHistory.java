package com.dravanex.scale.kalman;

/**
 * The previous eight-electrode record sent back to a Kalman scale: weight, the ten segment
 * resistances (ohm, left/right hand, left/right foot, trunk at 20 and 100 kHz) and the filter state
 * string of BleScaleData.getKalman().
 */
public class KalmanHistory {
    private final double weight;
    private final double[] resistances;
    private final String kalman;

    public KalmanHistory(double weight, double lh20, double lh100, double rh20, double rh100,
                         double lf20, double lf100, double rf20, double rf100,
                         double t20, double t100, String kalman) {
        this.weight = weight;
        this.resistances = new double[]{lh20, lh100, rh20, rh100, lf20, lf100, rf20, rf100, t20, t100};
        this.kalman = kalman;
    }
}
