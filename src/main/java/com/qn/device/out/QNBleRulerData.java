package com.qn.device.out;

/**
 * A reading of a tape-measure (ruler) device.
 */
public class QNBleRulerData {
}
