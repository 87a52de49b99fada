package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop

/**
 * One option of the select popups: des is the shown text (may hold html), isDefault marks the
 * option that counts as "no filter", data carries the caller's own value.
 */
data class TopModelSingleSelectPopModel @JvmOverloads constructor(
    val id: String,
    val des: String,
    val isDefault: Boolean = false,
    val data: Any? = null
)
