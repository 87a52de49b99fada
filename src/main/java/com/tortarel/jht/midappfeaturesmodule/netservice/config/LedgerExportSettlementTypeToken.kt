/*
 * Subclass capturing ArrayList<StatementExportContentSettingModel> as RefParamsType's type
 * argument, so the list's element type is kept despite erasure.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.config.StatementExportContentSettingModel

import java.util.ArrayList

class LedgerExportSettlementTypeToken: RefParamsType<ArrayList<StatementExportContentSettingModel>>()
