package com.tortarel.jht.midappfeaturesmodule.event

import com.tortarel.jht.midappfeaturesmodule.model.model.LetterIndexShowModel

/**
 * @param list 字母索引列表
 */
data class LetterIndexRequestEvent(
    val list: ArrayList<LetterIndexShowModel>
)
