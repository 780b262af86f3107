/*
 * A callback that receives the ScaleInfo a scale reports; RealScaleInfoManager holds one.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.ScaleInfo;

public interface RealScaleInfoListener {

    void onScaleInfo(ScaleInfo scaleInfo);
}
