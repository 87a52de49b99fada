package com.tortarel.jht.midappfeaturesmodule.model.response.share

/**
 * Open class with open vars, so subclasses inherit the shared share settings and may override
 * them.
 */
open class IShareUrlModel(
        open var shareUrl: String? = "",//分享截图
        open var mpOrgId: String? = "",//原始id
        open var mpEnvVersion: String? = ""//打开哪个版本的小程序页面, trial 体验版; develop 开发版; release 正式版
)
