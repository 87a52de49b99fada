/*
 * Declares an empty class with no fields or methods.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order;

public class failedMsg {//物流失败信息处理
}
