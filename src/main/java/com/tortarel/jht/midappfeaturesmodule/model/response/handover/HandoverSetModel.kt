/*
 * Holds a single handover setting flag that defaults to false.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.handover

data class HandoverSetModel (
  var unConfirmInoutIsAllowHand: Boolean = false
)
