/*
 * A RefParamsType fixed to QrCodeUrlModel; WechatApi creates one for each cooperation QR code
 * call.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.wechat

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.QrCodeUrlModel

class CooperationQrCodeParamType : RefParamsType<QrCodeUrlModel>()
