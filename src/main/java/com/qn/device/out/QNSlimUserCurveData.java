package com.qn.device.out;

/**
 * The weight curve a slim scale shows for one user (QNBleApi.updateUserCurveData).
 */
public class QNSlimUserCurveData {
}
