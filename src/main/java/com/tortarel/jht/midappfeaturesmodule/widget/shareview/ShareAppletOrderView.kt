/*
 * Builds a square share card view for an order or a shipment record from the first item's picture
 * and the share-visibility settings. Each builder shows a loading dialog and loads the picture
 * with Glide on the io scheduler, falling back to default_logo. It zips that with a settings Maybe
 * and turns the pair into a string-keyed map of display values, with hidden fields masked as
 * "***". The subscriber reads the map back by the same keys into a newly inflated view, measures
 * and lays it out as a square of at least 210dp that grows for wrapped quantity text, and hands it
 * to the callback; the loading dialog is stopped on both success and error.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.shareview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.formatNumberPrice4Set
import com.tortarel.jht.smallmodule.BaseApplication

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 小程序分享图
 */
class ShareAppletOrderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    /**
     * Inflates the layout with this view as parent, so every findViewById in the builders finds
     * its children directly on the new instance.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.midm_widget_share_applet_order_view, this)
    }

    companion object {

        /**
         * 创建订单分享 itemView
         */
        @JvmStatic
        fun createOrder(
            context: Context,
            orderDetail: OrderDetailModel?,
            isMoreDetail: Boolean = false,
            callback: (ShareAppletOrderView) -> Unit
        ) {
            // A null order returns before the loading dialog starts, so the callback is never
            // called and no dialog is left open.
            if (orderDetail == null) {
                return
            }

            DialogJst.startLoading(ActivityUtils.getCurrentActivity())

            // observeOn(Schedulers.io()) moves the map step off the caller's thread, so the
            // blocking futureTarget.get() below waits on an io thread.
            val mGoodPicMaybe = Maybe.just(orderDetail)
                .observeOn(Schedulers.io())
                .map {
                    //加载图片
                    val picUrl = (orderDetail.items?.getOrNull(0)?.pic ?: "")
                    // Only the first item's pic is loaded. A null item list, an empty list or a
                    // null pic all become an empty URL and go straight to the default logo.
                    if (picUrl.isNotEmpty()) {
                        val picSize = 52.dp2px()
                        val futureTarget: FutureTarget<Bitmap> = Glide.with(BaseApplication.getAppContext())
                            .asBitmap()
                            .load(picUrl)
                            .submit(picSize, picSize)
                        try {
                            futureTarget.get()
                        } catch (e: Exception) {
                            // Any exception from the blocking get, such as a load failure or an
                            // interruption, still yields a bitmap, so this Maybe always emits one.
                            BitmapFactory.decodeResource(BaseApplication.getAppContext().resources, com.tortarel.jht.midappfeaturesmodule.R.drawable.default_logo);
                        } finally {
                            // The request is cancelled in finally on both the success and the
                            // failure path, once the bitmap has been taken or the fallback chosen.
                            futureTarget.cancel(true)
                        }
                    } else {
                        BitmapFactory.decodeResource(BaseApplication.getAppContext().resources, com.tortarel.jht.midappfeaturesmodule.R.drawable.default_logo);
                    }
                }

            //加载分享设置
            val settingMaybe = SettingApi.getShareSetting()
            //根据不同的单据类型获取不同的分享信息
            val typeSettingMaybe = if ("fairOrder" == orderDetail.type) {
                //展会样品单
                SettingApi.getFairOrderShareSetting()
            } else {
                // Any type other than "fairOrder", including null, uses the general share setting.
                settingMaybe
            }

            // zip emits only after both the picture and the settings emit. An error from either
            // one skips this function and goes to the error handler of the subscribe call below.
            val maybe = Maybe.zip(mGoodPicMaybe, typeSettingMaybe,
                { bitmap, setting ->
                    //将所有参数封装到map后进行传递
                    val resultMap = HashMap<String, Any>();
                    val items = setting.items
                    // Flattens the setting items into a key-to-flag map: a null key becomes "", a
                    // null value becomes false, and with duplicate keys associate keeps the last
                    // one. Every lookup below compares with true, so a missing key counts as
                    // hidden.
                    val settingMap: Map<String, Boolean> = items?.associate { it.key.orEmpty() to (it.value ?: false) } ?: hashMapOf()
                    val showPrice = settingMap["showPrice"] == true

                    val orderAmount = if (showPrice) {
                        // Uses formatNumberPrice for the order total, while the first item's price
                        // further down uses formatNumberPrice4Set.
                        orderDetail.amount?.formatNumberPrice().orEmpty()
                    } else {
                        "***"
                    }

                    resultMap["金额"] = orderAmount
                    resultMap["取件码"] = orderDetail.lId.orEmpty()
                    resultMap["时间"] = orderDetail.orderDate.orEmpty()
                    val orderItemList = orderDetail.items
                    // With no items, the map holds only amount, pickup code, time and "0件". It has
                    // no "商品图" key, so the subscriber skips the whole goods block and those views
                    // keep their layout defaults.
                    if (orderItemList.isNullOrEmpty()) {
                        resultMap["数量"] = "0件"
                        return@zip resultMap
                    }

                    // These hash maps act as sets: each key maps to itself, so their sizes are the
                    // numbers of distinct iId and skuId values.
                    var iidSet = hashMapOf<String, String>()
                    var skuIdSet = hashMapOf<String, String>()
                    var addQty = 0
                    var subQty = 0
                    var firstItem: OrderDetailModel.OrderSkuItem? = null
                    //统计数量
                    orderItemList.forEach {
                        // Zero and positive quantities go into addQty. Negative ones go into
                        // subQty, which therefore stays zero or negative.
                        if (it.qty >= 0) {
                            addQty += it.qty
                        } else {
                            subQty += it.qty
                        }

                        iidSet.put(it.iId, it.iId)
                        skuIdSet.put(it.skuId, it.skuId)

                        // firstItem is the list's first element, the same item whose pic was
                        // loaded, and it supplies every goods field below.
                        if (firstItem == null) {
                            firstItem = it
                        }
                    }
                    // Example: items (A, s1, 3), (A, s2, 2) and (B, s3, -1) give addQty 5 and
                    // subQty -1, so num is "5/-1" and amountStr is "5/-1件(2款，3种sku)".
                    val num = when {
                        addQty != 0 && subQty != 0 -> "${addQty}/${subQty}"
                        addQty != 0 -> "${addQty}"
                        subQty != 0 -> "${subQty}"
                        else -> "0"
                    }
                    val amountStr = "${num}件(${iidSet.size}款，${skuIdSet.size}种sku)"

                    resultMap["数量"] = amountStr

                    // When showImg is not true, the loaded bitmap is dropped and a fresh
                    // default_logo is decoded instead.
                    val shareImg = if (settingMap["showImg"] == true) {
                        bitmap
                    } else {
                        BitmapFactory.decodeResource(BaseApplication.getAppContext().resources, com.tortarel.jht.midappfeaturesmodule.R.drawable.default_logo)
                    }
                    resultMap["商品图"] = shareImg
                    val goodsId = if (settingMap["showIId"] == true) {
                        firstItem?.iId.orEmpty()
                    } else {
                        "***"
                    }
                    resultMap["商品款号"] = goodsId

                    val goodName = if (settingMap["showName"] == true) {
                        firstItem?.name.orEmpty()
                    } else {
                        "***"
                    }
                    resultMap["商品名称"] = goodName

                    val priceAmount = if (showPrice) {
                        firstItem?.price.formatNumberPrice4Set().orEmpty()
                    } else {
                        "***"
                    }
                    resultMap["商品价格"] = priceAmount
                    // The list is non-empty at this point, so firstItem is set and its qty is
                    // turned into a plain number string.
                    resultMap["商品数量"] = firstItem?.qty.toString()

                    return@zip resultMap
                }
            )
            //主线程中进行处理
            maybe.other2Main().subscribe({ mapData ->
                DialogJst.stopLoading()

                // The card is inflated in the subscriber after the data is ready, so every builder
                // call produces a separate view.
                val uiView = ShareAppletOrderView(context!!)

                uiView.findViewById<TextView>(R.id.pay_tv).text = mapData["金额"] as String

                val numStr = (mapData["数量"] as String)
                uiView.findViewById<TextView>(R.id.number_tv).text = numStr

                uiView.findViewById<TextView>(R.id.time_tv).text = mapData["时间"] as String

                // With isMoreDetail the pickup code text is never set, and both the label and the
                // value are later made INVISIBLE, which keeps their space in the layout.
                if (!isMoreDetail) {
                    uiView.findViewById<TextView>(R.id.lid_tv).text = mapData["取件码"] as String
                }

                // The key is present only when the item list was non-empty.
                if (mapData.containsKey("商品图")) {
                    uiView.findViewById<ImageView>(R.id.good_iid_iv).setImageBitmap(mapData["商品图"] as Bitmap)
                    uiView.findViewById<TextView>(R.id.good_sku_id_tv).text = mapData["商品款号"] as String
                    uiView.findViewById<TextView>(R.id.name_tv).text = mapData["商品名称"] as String
                    // The goods price line is built from two styled parts: the price in
                    // accent_red, then " * qty件" in basic_one.
                    uiView.findViewById<TextView>(R.id.good_price_tv).setMoreStyle(
                        TextMoreStyle.builder(mapData["商品价格"] as String)
                            .setTextColor(context.resources.getColor(R.color.accent_red))
                            .build(),
                        TextMoreStyle.builder(" * ${mapData["商品数量"] as String }件")
                            .setTextColor(context.resources.getColor(R.color.basic_one))
                            .build())
                }

                // Base square edge in pixels. The quantity text can only add to it, never take
                // from it.
                var viewMeasureSize = 210.dp2px()
                if (isMoreDetail) {
                    uiView.findViewById<View>(R.id.lid_str_tv).setNewVisibility(View.INVISIBLE)
                    uiView.findViewById<View>(R.id.lid_tv).setNewVisibility(View.INVISIBLE)
                }

                //动态显示距离的计算规则
                val paint = uiView.findViewById<TextView>(R.id.number_tv).paint
                // measureText gives the text's advance width for the wrap test. getTextBounds
                // gives the glyph height, which is used as the height of each extra row.
                val textWidth = paint.measureText(numStr)
                val textRect = Rect()
                paint.getTextBounds(numStr, 0, numStr.length, textRect)
                val height = textRect.height()
                val widthMax = 150.dp2px().toFloat()

                // When the quantity text is wider than 150dp, it is assumed to wrap, and the
                // square grows by one text height per extra row. For example, a width of 320
                // against a limit of 150 gives 2.13, which rounds up to 3 rows, so 2 extra line
                // heights are added.
                if (textWidth > widthMax) {
                    val maxRow = (textWidth / widthMax).toInt().let {
                        // The quotient is floored to a whole row count, and 1 is added when there
                        // is a remainder, giving the ceiling.
                        if (textWidth % widthMax != 0f) it + 1 else it
                    }
                    viewMeasureSize += ((maxRow - 1) * height).toInt()
                }

                // Measuring with EXACTLY on both axes and then calling layout gives the detached
                // view its square size and child positions without attaching it to a window.
                uiView.measure(MeasureSpec.makeMeasureSpec(viewMeasureSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewMeasureSize, MeasureSpec.EXACTLY));
                uiView.layout(0, 0, uiView.measuredWidth, uiView.measuredHeight)

                // The callback is called only on success and always receives a measured and
                // laid-out view.
                callback(uiView)
            }, { throwable ->
                DialogJst.stopLoading()
                // On failure the user sees a toast with the error message and the callback is not
                // called.
                ToastUtil.getInstance().showToast(throwable.message)
            })
        }

        /**
         * 创建订单分享 itemView
         */
        @JvmStatic
        fun createOrder(
            context: Context,
            model: OrderDetailModel?,
            callback: (ShareAppletOrderView) -> Unit
        ) {
            // Explicit overload that fixes isMoreDetail to false, because the constructor-level
            // @JvmOverloads does not cover these companion functions.
            createOrder(context,model,false,callback)
        }

        /**
         * 创建填写的发货信息
         */
        @JvmStatic
        fun createSentOrder(
            context: Context,
            orderDetail: OrderDetailModel.InoutBean?,
            isMoreDetail: Boolean = false,
            callback: (ShareAppletOrderView) -> Unit
        ) {
            // As in createOrder, a null record returns before any dialog starts or the callback
            // runs.
            if (orderDetail == null) {
                return
            }

            DialogJst.startLoading(ActivityUtils.getCurrentActivity())

            // Same picture pipeline as createOrder: the first item's pic is loaded on an io thread
            // and default_logo is the fallback on an empty URL or on any load exception.
            val mGoodPicMaybe = Maybe.just(orderDetail)
                .observeOn(Schedulers.io())
                .map {
                    //加载图片
                    val picUrl = (orderDetail.items?.getOrNull(0)?.pic ?: "")
                    if (picUrl.isNotEmpty()) {
                        val picSize = 52.dp2px()
                        val futureTarget: FutureTarget<Bitmap> = Glide.with(BaseApplication.getAppContext())
                            .asBitmap()
                            .load(picUrl)
                            .submit(picSize, picSize)
                        try {
                            futureTarget.get()
                        } catch (e: Exception) {
                            return@map BitmapFactory.decodeResource(BaseApplication.getAppContext().resources, com.tortarel.jht.midappfeaturesmodule.R.drawable.default_logo);
                        } finally {
                            futureTarget.cancel(true)
                        }
                    } else {
                        return@map BitmapFactory.decodeResource(BaseApplication.getAppContext().resources, com.tortarel.jht.midappfeaturesmodule.R.drawable.default_logo);
                    }
                }

            // Shipment cards always use the in-out share setting. It exposes boolean fields
            // directly, so no key map is built here.
            val maybe = Maybe.zip(mGoodPicMaybe, SettingApi.getInOutShareSetting(),
                { bitmap, setting ->
                    //将所有参数封装到map后进行传递
                    val resultMap = HashMap<String, Any?>();

                    val inoutItem = orderDetail.items.getOrNull(0)

                    // The card shows the shipment's ioDate, not an order date, as its time.
                    resultMap["时间"] = orderDetail.ioDate.orEmpty()
                    resultMap["取件码"] = orderDetail.lId.orEmpty()
                    val orderItemList = orderDetail.items
                    // An empty list returns early, so the goods block is skipped just as in
                    // createOrder.
                    if (orderItemList.isNullOrEmpty()) {
                        resultMap["数量"] = "0件"
                        return@zip resultMap
                    }

                    var iidSet = hashMapOf<String, String>()
                    var skuIdSet = hashMapOf<String, String>()
                    // The total is kept as a string, starting from "0" with each item's qty added
                    // through NumberUtils.add. Negative and positive quantities are not split the
                    // way they are in createOrder.
                    var sumQty = "0"
                    //统计数量
                    orderItemList.forEach {
                        sumQty = NumberUtils.add(sumQty, it.qty)
                        iidSet.put(it.iId, it.iId)
                        skuIdSet.put(it.skuId, it.skuId)
                    }

                    // The quantity is the bare total, without the "件" suffix or the style and sku
                    // counts that createOrder adds.
                    resultMap["数量"] = sumQty

                    val shareImg = if (!setting.showImg) {
                        BitmapFactory.decodeResource(BaseApplication.getAppContext().resources, com.tortarel.jht.midappfeaturesmodule.R.drawable.default_logo)
                    } else {
                        bitmap
                    }
                    resultMap["商品图"] = shareImg

                    val goodsId = if (setting.showIId) {
                        inoutItem?.iId.orEmpty()
                    } else {
                        "***"
                    }
                    resultMap["商品款号"] = goodsId

                    val goodName = if (setting.showName) {
                        inoutItem?.name.orEmpty()
                    } else {
                        "***"
                    }
                    resultMap["商品名称"] = goodName

                    // Price, style number and name all come from the first item, and each is
                    // masked with "***" when its flag is off.
                    resultMap["商品价格"] = if (setting.showPrice) {
                        inoutItem?.price.formatNumberPrice4Set()
                    } else {
                        "***"
                    }
                    resultMap["商品数量"] = inoutItem?.qty.orEmpty()

                    return@zip resultMap
                }
            )
            //主线程中进行处理
            maybe.other2Main().subscribe({ mapData ->
                DialogJst.stopLoading()

                val uiView = ShareAppletOrderView(context!!)

                // Relabels the shared layout for shipping and hides see_ll. The remaining views
                // are reused with the same ids as the order card.
                uiView.findViewById<TextView>(R.id.number_str_tv).text = "发货数量"
                uiView.findViewById<TextView>(R.id.time_str_tv).text = "发货时间"
                uiView.findViewById<View>(R.id.see_ll).visibility = View.GONE

                // pay_tv gets the total here, but it is hidden with GONE below, so on this card
                // the total shows only through number_tv.
                uiView.findViewById<TextView>(R.id.pay_tv).text = mapData["数量"] as String
                uiView.findViewById<TextView>(R.id.number_tv).text = mapData["数量"] as String
                // On shipment cards the quantity text is forced to a fixed red.
                uiView.findViewById<TextView>(R.id.number_tv).setTextColor(Color.parseColor("#F95757"))
                uiView.findViewById<TextView>(R.id.time_tv).text = mapData["时间"] as String
                uiView.findViewById<TextView>(R.id.lid_tv).text = mapData["取件码"] as String
                if (mapData.containsKey("商品图")) {
                    uiView.findViewById<ImageView>(R.id.good_iid_iv).setImageBitmap(mapData["商品图"] as Bitmap)
                    uiView.findViewById<TextView>(R.id.good_sku_id_tv).text = mapData["商品款号"] as String
                    uiView.findViewById<TextView>(R.id.name_tv).text = mapData["商品名称"] as String
                    uiView.findViewById<TextView>(R.id.good_price_tv).setMoreStyle(
                        TextMoreStyle.builder(mapData["商品价格"] as String)
                            .setTextColor(context.resources.getColor(R.color.accent_red))
                            .build(),
                        TextMoreStyle.builder(" * ${mapData["商品数量"] as String }件")
                            .setTextColor(context.resources.getColor(R.color.basic_one))
                            .build())
                }

                var viewMeasureSize = 210.dp2px()

                // GONE, unlike the INVISIBLE used in createOrder, removes the payment label and
                // value from the layout entirely.
                uiView.findViewById<View>(R.id.pay_str_tv).setNewVisibility(View.GONE)
                uiView.findViewById<View>(R.id.pay_tv).setNewVisibility(View.GONE)

                //动态显示距离的计算规则
                val numStr = (mapData["数量"] as String)
                // The wrap-based growth is measured on the bare total, with the same 150dp row
                // width and 210dp base square as the order card.
                val paint = uiView.findViewById<TextView>(R.id.number_tv).paint
                val textWidth = paint.measureText(numStr)
                val textRect = Rect()
                paint.getTextBounds(numStr, 0, numStr.length, textRect)
                val height = textRect.height()
                val widthMax = 150.dp2px().toFloat()

                if (textWidth > widthMax) {
                    val maxRow = (textWidth / widthMax).let {
                        if (textWidth % widthMax != 0f) it + 1 else it
                    }
                    viewMeasureSize += ((maxRow - 1) * height).toInt()
                }

                // Same exact square measure and layout pass as createOrder, so the callback
                // receives a view that already has its size.
                uiView.measure(MeasureSpec.makeMeasureSpec(viewMeasureSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewMeasureSize, MeasureSpec.EXACTLY));
                uiView.layout(0, 0, uiView.measuredWidth, uiView.measuredHeight)

                callback(uiView)
            }, { throwable ->
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(throwable.message)
            })
        }

        @JvmStatic
        fun createSentOrder(
            context: Context,
            bean: OrderDetailModel.InoutBean?,
            callback: (shareAppletOrderView: ShareAppletOrderView) -> Unit
        ) {
            // Explicit overload that fixes isMoreDetail to false for callers that omit it.
            createSentOrder(context,bean,false,callback)
        }
    }

}
