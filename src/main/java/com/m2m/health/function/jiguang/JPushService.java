package com.m2m.health.function.jiguang;

import cn.jpush.android.service.JCommonService;

/**
 * Subclasses JCommonService with no added behavior, giving the JPush SDK a service class inside
 * this app's package.
 */
public class JPushService extends JCommonService {

}
