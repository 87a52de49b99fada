/*
 * Carries a picked date string plus the id of its picker.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.date

data class DateTimeEvent(val id:Int,val dateStr:String)
