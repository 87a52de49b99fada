/*
 * Subclass capturing ArrayList<StatementExportContentSettingModel> as RefParamsType's type
 * argument, so the element type survives erasure in the class signature.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.config.StatementExportContentSettingModel

import java.util.ArrayList

class InoutExportSettlementTypeToken: RefParamsType<ArrayList<StatementExportContentSettingModel>>()
