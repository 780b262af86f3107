package com.dravanex.scale.config;

import com.dravanex.scale.model.ScaleMeasuredBean;

/**
 * Calculates the eight-electrode data of a visitor measurement.
 */
public interface EightVisitorAdjust {

    ScaleMeasuredBean calcEightVisitorData(String huId, ScaleMeasuredBean measuredBean, boolean isCalculateKalman);
}
