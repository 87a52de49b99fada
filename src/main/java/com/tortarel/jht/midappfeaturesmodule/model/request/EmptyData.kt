package com.tortarel.jht.midappfeaturesmodule.model.request

/**
 * Comment:不需要传
 */
class EmptyData{ //这里不需要放任何内容
}
