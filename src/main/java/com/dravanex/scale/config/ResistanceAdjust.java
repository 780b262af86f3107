package com.dravanex.scale.config;

import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

/**
 * Corrects the resistances of a measurement before its body composition is calculated.
 */
public interface ResistanceAdjust {

    ScaleMeasuredBean adjustResistance(ScaleMeasuredBean measuredBean);

    ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean measuredBean, boolean ecgFunc, BleUser user);

    boolean shouldOfferEightResData(String mac, String huId, String hmac, int method, boolean offerOverwrite);
}
