package com.tortarel.jht.midappfeaturesmodule.event

/** Asks the handover batch list to reload ("refresh") or to close ("finish"). */
data class HandoverBatchListEvent(val type: String)
