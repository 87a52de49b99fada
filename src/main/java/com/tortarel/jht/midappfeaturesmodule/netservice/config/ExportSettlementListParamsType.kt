/*
 * Binds RefParamsType to Any, adding no members of its own.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class ExportSettlementListParamsType : RefParamsType<Any>()
