package com.tortarel.jht.midappfeaturesmodule.event

/** Tells the handover search screen to close ("finish") or to reload its list ("refreshList"). */
data class HandoverSearchEvent(val type: String)
