/*
 * Binds each product row of a list window: the row loads the product picture, shows the product id
 * and one price, and reports taps on its content area. Tapping the picture starts a chain. On an
 * IO thread it fills the item's picture list from the local goods table when that list is empty,
 * then returns to the main thread to open the image list viewer with whatever list the item holds
 * by then. The order-type setting picks the price column, and the matching user setting can mask
 * that price as "***".
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ImageViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.juhuotong.speed.R;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

import kotlin.Unit;

import timber.log.Timber;

public class BillingPageWindowAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {

    public BillingPageWindowAdapter() {
        // Every row inflates this one layout, so each view id used in convert must exist in it.
        super(R.layout.layout_skus_window);

    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel item) {
        ImageView goodImage = helper.getView(R.id.iv_goods);
        ImageViewEKt.glideIntoAsBitmapPath(goodImage, goodImage.getContext(),
                item.pic, 2);

        // Load the picture list from the local database when missing, then open the image viewer
        RxJavaComposeKt.preventMultipoint(goodImage)
                .observeOn(Schedulers.io())
                .map(new Function<Unit, String>() {
                    @Override
                    public String apply(Unit unit) throws Throwable {
                        // The database lookup by iId runs only when getPics(false) is null or
                        // empty. A stored row that is found has its pictures copied onto this same
                        // item object.
                        if (item.getPics(false) == null || item.getPics(false).isEmpty()) {
                            try {
                                ProductModel model = DbUtils.getInstance().getGoodDao().findFirstById(item.iId);
                                // With no stored row the item keeps its empty list, and the viewer
                                // still opens below.
                                if (model == null) {
                                    return "";
                                } else {
                                    item.setPics(model.getPics());
                                }
                            } catch (Exception e) {
                                Timber.tag("123===").e(e);
                                CrashReport.postCatchedException(new Throwable("room数据库 商品获取数据：", e));
                            }
                        }
                        // The emitted string is ignored downstream. The map only moves the lookup
                        // onto the IO thread and orders it before the viewer opens.
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Throwable {
                        // The no-argument getPics() is read after the lookup, so it sees any
                        // pictures copied from the database.
                        ArrayList<String> pics = item.getPics();
                        ShowImageListActivity.statActivity4Url(mContext, pics);
                    }
                });

        helper.setText(R.id.tv_i_id, String.valueOf(item.iId));

        // In cost-price mode the cost price is shown, otherwise the sale price. Each is replaced
        // by "***" when its own show setting is off, so cost mode with cost display off prints
        // "***" whatever costPrice holds.
        if (OrderType.isUserCostPrice()) {
            helper.setText(R.id.tv_price, !UserConfigManager.getIsShowCostPrice() ? "***" : CurrencyUtil.getAmountFormat(item.costPrice));
        } else {
            helper.setText(R.id.tv_price, !UserConfigManager.getIsShowSalePrice() ? "***" : CurrencyUtil.getAmountFormat(item.price));
        }

        // Taps on layout_content go to the adapter's child-click listener, so the host screen
        // handles the row action.
        helper.addOnClickListener(R.id.layout_content);
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity. It returns null for a null
     * context or when the chain ends without one.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        return null;
    }

}
