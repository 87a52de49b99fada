/*
 * Supplies ready-made DFModelIconBeanImpl values for bottom action buttons, one per property.
 * Every property has a custom getter, so each read builds a new instance instead of returning a
 * shared one. Where isFree is set, it is worked out from UserConfigManager at that moment, so it
 * follows whatever configuration holds when the caller reads the property. The @JvmStatic marks
 * let Java callers reach these as static getters on the object's class. sort values fall into two
 * bands, 0 to 9 and 90010 to 90015, and several entries share a value within each band.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import com.tortarel.jht.basemodule.model.DFModelIconBeanImpl
import com.tortarel.jht.midappfeaturesmodule.R

import kotlin.jvm.JvmStatic

/**
 *    desc:   图标（实现类）
 */

object DfModelIconBeanImplConstants {

    /**
     * title and name carry the same string in every entry of this object, so a caller matching on
     * either field gets the same result.
     */
    @JvmStatic
    val 确认接单: DFModelIconBeanImpl
        get() {
            // No isFree or version argument is passed here, so this instance keeps whatever
            // defaults DFModelIconBeanImpl declares for those parameters.
            val df = DFModelIconBeanImpl(
                title = "确认接单",
                name = "确认接单",
                iconRes = R.drawable.ic_bottom_querenjiedan,
                sort = 1
            )
            return df
        }

    /**
     * sort 0 here and 1 for 确认接单 put 配发货 first whenever a list holding both is ordered ascending
     * by sort.
     */
    @JvmStatic
    val 配发货: DFModelIconBeanImpl
        get() {
            // isFree takes getVersionIsFree() as it is, read again on each access of this getter.
            // The version tag 配货验货 is the same one 配货 uses.
            val df = DFModelIconBeanImpl(
                title = "配发货",
                name = "配发货",
                iconRes = R.drawable.ic_bottom_peifahuo,
                sort = 0,
                // 免费使用标识
                isFree = UserConfigManager.getVersionIsFree(),
                version = "配货验货"
            )
            return df
        }

    /**
     * Shares the drawable and the version tag with 配发货. Its sort of 2 ties with 直接发货, so a list
     * showing both needs another key to fix their order.
     */
    @JvmStatic
    val 配货: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "配货",
                name = "配货",
                iconRes = R.drawable.ic_bottom_peifahuo,
                sort = 2,
                // 免费使用标识
                isFree = UserConfigManager.getVersionIsFree(),
                version = "配货验货"
            )
            return df
        }

    @JvmStatic
    val 直接发货: DFModelIconBeanImpl
        get() {
            // Uses the same drawable as 配发货 and 配货 but sets no isFree or version, so nothing in
            // this entry depends on UserConfigManager.
            val df = DFModelIconBeanImpl(
                title = "直接发货",
                name = "直接发货",
                iconRes = R.drawable.ic_bottom_peifahuo,
                sort = 2
            )
            return df
        }

    @JvmStatic
    val 收款: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "收款",
                name = "收款",
                iconRes = R.drawable.ic_bottom_shoukuan,
                sort = 3
            )
            return df
        }

    @JvmStatic
    val 批量收款: DFModelIconBeanImpl
        get() {
            // isFree comes from getVersionIsFree(), as in the 配货验货 pair, but the version tag is
            // 批量收款 instead.
            val df = DFModelIconBeanImpl(
                title = "批量收款",
                name = "批量收款",
                iconRes = R.drawable.ic_bottom_piliangshoukuan,
                sort = 4,
                isFree = UserConfigManager.getVersionIsFree(),
                version = "批量收款"
            )
            return df
        }

    @JvmStatic
    val 取消领取: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "取消领取",
                name = "取消领取",
                iconRes = R.drawable.ic_bottom_quxiaolingqu,
                sort = 5
            )
            return df
        }

    @JvmStatic
    val 查看原单: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "查看原单",
                name = "查看原单",
                iconRes = R.drawable.ic_bottom_chakanyuandan,
                sort = 6
            )
            return df
        }

    // 订货单业务对应的按钮 - 开始
    //自动按库存配发货
    @JvmStatic
    val 自动按库存配发货: DFModelIconBeanImpl
        get() {
            // isFree is the negation of getVersionIsSupper(): a true result gives isFree false,
            // and a false result gives isFree true. This is a different source from the
            // getVersionIsFree() used above. The same rule and the version tag 分批发货 apply to the
            // next four entries as well.
            val df = DFModelIconBeanImpl(
                title = "自动按库存配发货",
                name = "自动按库存配发货",
                iconRes = R.drawable.ic_bottom_zidongankucunpeifahuo,
                sort = 1,
                isFree = !UserConfigManager.getVersionIsSupper(),
                version = "分批发货"
            )

            return df
        }

    //手动安排配发货
    @JvmStatic
    val 手动安排配发货: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "手动安排配发货",
                name = "手动安排配发货",
                iconRes = R.drawable.ic_bottom_shoudonganpaipeifahuo,
                sort = 2,
                isFree = !UserConfigManager.getVersionIsSupper(),
                version = "分批发货"
            )

            return df
        }

    @JvmStatic
    val 剩余部分不发货: DFModelIconBeanImpl
        get() {
            // sort starts again at 1 in this group (1, 2, 3, 4), so these values overlap the
            // earlier entries. Ordering by sort only makes sense among buttons shown in the same
            // list.
            val df = DFModelIconBeanImpl(
                title = "剩余部分不发货",
                name = "剩余部分不发货",
                iconRes = R.drawable.ic_bottom_shengyubufenbufahuo,
                sort = 3,
                isFree = !UserConfigManager.getVersionIsSupper(),
                version = "分批发货"
            )

            return df
        }

    @JvmStatic
    val 删除不发货商品: DFModelIconBeanImpl
        get() {
            // 删除不发货商品 and 不发货商品 both have sort 4 and the same flag and tag. They differ only in
            // title, name and drawable.
            val df = DFModelIconBeanImpl(
                title = "删除不发货商品",
                name = "删除不发货商品",
                iconRes = R.drawable.ic_bottom_delnosendgoods,
                sort = 4,
                isFree = !UserConfigManager.getVersionIsSupper(),
                version = "分批发货"
            )

            return df
        }

    @JvmStatic
    val 不发货商品: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "不发货商品",
                name = "不发货商品",
                iconRes = R.drawable.icon_goods_unsent,
                sort = 4,
                isFree = !UserConfigManager.getVersionIsSupper(),
                version = "分批发货"
            )

            return df
        }

    // 订货单业务对应的按钮 - 结束

    @JvmStatic
    val 复制订单: DFModelIconBeanImpl
        get() {
            // 复制订单 and 复制 share the drawable and sort 5, so only title and name tell them apart.
            val df = DFModelIconBeanImpl(
                title = "复制订单",
                name = "复制订单",
                iconRes = R.drawable.ic_bottom_fuzhidingdan,
                sort = 5
            )
            return df
        }
    // 快递推单对应的按钮 - 开始
    @JvmStatic
    val 复制: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "复制",
                name = "复制",
                iconRes = R.drawable.ic_bottom_fuzhidingdan,
                sort = 5
            )
            return df
        }

    // 快递推单对应的按钮 - 结束

    @JvmStatic
    val 订单日志: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "订单日志",
                name = "订单日志",
                iconRes = R.drawable.ic_bottom_dingdanrizhi,
                sort = 6
            )
            return df
        }

    // 打印条码对应的按钮 - 开始
    @JvmStatic
    val 查看日志: DFModelIconBeanImpl
        get() {
            // Same drawable and sort 6 as 订单日志. Only the label text differs.
            val df = DFModelIconBeanImpl(
                title = "查看日志",
                name = "查看日志",
                iconRes = R.drawable.ic_bottom_dingdanrizhi,
                sort = 6
            )
            return df
        }

    @JvmStatic
    val 打印条码: DFModelIconBeanImpl
        get() {
            // 打印条码, 打印快销标签 and 作废 take consecutive sorts 7, 8 and 9, which gives them a fixed
            // order among themselves.
            val df = DFModelIconBeanImpl(
                title = "打印条码",
                name = "打印条码",
                iconRes = R.drawable.ic_bottom_dayintiaoma,
                sort = 7
            )
            return df
        }

    @JvmStatic
    val 打印快销标签: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "打印快销标签",
                name = "打印快销标签",
                iconRes = R.drawable.ic_bottom_dayinkuaixiaobiaoqian,
                sort = 8
            )
            return df
        }

    @JvmStatic
    val 作废: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "作废",
                name = "作废",
                iconRes = R.drawable.ic_bottom_zuofei,
                sort = 9
            )
            return df
        }
    // 打印条码对应的按钮 - 结束

    // 订货单业务对应的按钮 - 开始
    @JvmStatic
    val 打印销售单: DFModelIconBeanImpl
        get() {
            // From here on, sort values sit in the 90010–90015 band, far above the 0–9 entries, so
            // these entries come last in any ascending order by sort. 打印销售单 and 打印订货单 share 90010
            // and the same drawable. No entry here uses 90011.
            val df = DFModelIconBeanImpl(
                title = "打印销售单",
                name = "打印销售单",
                iconRes = R.drawable.ic_bottom_dayinxiaoshoudan,
                sort = 90010
            )
            return df
        }
    @JvmStatic
    val 打印订货单: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "打印订货单",
                name = "打印订货单",
                iconRes = R.drawable.ic_bottom_dayinxiaoshoudan,
                sort = 90010
            )
            return df
        }
    @JvmStatic
    val 批量打印: DFModelIconBeanImpl
        get() {
            // 批量打印 and 合并打印 take 90012 and 90013, each unique in this object, so their places
            // relative to the other high-band entries are fixed.
            val df = DFModelIconBeanImpl(
                title = "批量打印",
                name = "批量打印",
                iconRes = R.drawable.ic_bottom_piliangdayin,
                sort = 90012
            )
            return df
        }
    @JvmStatic
    val 合并打印: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "合并打印",
                name = "合并打印",
                iconRes = R.drawable.ic_bottom_hebingdayin,
                sort = 90013
            )
            return df
        }
    @JvmStatic
    val 合并分享: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "合并分享",
                name = "合并分享",
                iconRes = R.drawable.ic_bottom_hebingfenxiang,
                sort = 90014
            )
            return df
        }
    @JvmStatic
    val 分享: DFModelIconBeanImpl
        get() {
            // 分享 ties with 合并分享 at 90014 and has a different drawable.
            val df = DFModelIconBeanImpl(
                title = "分享",
                name = "分享",
                iconRes = R.drawable.icon_share,
                sort = 90014
            )
            return df
        }
    @JvmStatic
    val 生成采购单: DFModelIconBeanImpl
        get() {
            // 生成采购单, 转退货, 终结 and 导出 all share 90015, so ordering by sort alone leaves their order
            // among themselves undecided.
            val df = DFModelIconBeanImpl(
                title = "生成采购单",
                name = "生成采购单",
                iconRes = R.drawable.icon_create_cai,
                sort = 90015
            )
            return df
        }
    @JvmStatic
    val 转退货: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "转退货",
                name = "转退货",
                iconRes = R.drawable.icon_bottom_switchreturn,
                sort = 90015
            )
            return df
        }
    @JvmStatic
    val 终结: DFModelIconBeanImpl
        get() {
            val df = DFModelIconBeanImpl(
                title = "终结",
                name = "终结",
                iconRes = R.drawable.icon_end_over,
                sort = 90015
            )
            return df
        }
    @JvmStatic
    val 导出: DFModelIconBeanImpl
        get() {
            // Like the rest of this band, 导出 sets no isFree or version, so it takes the
            // constructor defaults.
            val df = DFModelIconBeanImpl(
                title = "导出",
                name = "导出",
                iconRes = R.drawable.icon_export,
                sort = 90015
            )
            return df
        }
    // 订货单业务对应的按钮 - 结束
}
