/*
 * Subclass of JPush's JCommonService that adds no behavior of its own.
 */
package com.tortarel.juhuotong.speed.jpush;

import cn.jpush.android.service.JCommonService;

public class MJPushService  extends JCommonService {
}
