/*
 * Binds ProductModel rows in the billing goods-picking dialog, each with two alternative layouts
 * chosen by showType: a list-style layout_content and a window-style layout_window. Every row gets
 * a badge with the quantity already on the bill, summed from BillingDataManager's goodsArray. Rows
 * also show optional stock figures whose labels come from showStockType, and the price or "***"
 * depending on order type and user config. Tapping the picture loads missing pictures from the
 * room database on an io thread, then opens ShowImageListActivity on the main thread. setSearchKey
 * and setShowType only affect later binds, so the owner must refresh rows after calling them.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.BadgeView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ImageViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingPageDialog;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import timber.log.Timber;

/**
 * 开单 选货弹窗
 */

public class BillingPageAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {
    /**
     * Decimal places for displayed prices, replaced in the constructor by the configured SKU price
     * precision.
     */
    private int floatLength = 2;
    private String searchKey = "";
    private BillingPageDialog.ShowType showType = BillingPageDialog.ShowType.NORMAL;

    /**
     * Stock labels to show. It stays null unless the order is a sale order, showListStock is on
     * and showStockType is non-empty, and null hides both stock views. For example, "实际库存,可售库存"
     * splits into two labels.
     */
    List<String> stockTypeArray;

    public BillingPageAdapter() {
        super(R.layout.item_sku_billing_page);
        floatLength = UserConfigManager.getSkuPriceDot();

        String showStockType = BillingDataManager.getInstance().showStockType;
        boolean showListStock = BillingDataManager.getInstance().showListStock;
        if (StringUtil.isNotEmpty(showStockType)&&
                BillingDataManager.getInstance().orderType== OrderType.SALE_ORDER &&
                showListStock) {
            stockTypeArray=
                    StringUtil.stringToList(showStockType,",");
        }
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setShowType(BillingPageDialog.ShowType showType) {
        this.showType = showType;
    }

    /**
     * Each id gets every space-separated term of searchKey marked in jht_text_blue. The key is
     * split again for each view.
     */
    public void showHighLight(BaseViewHolder holder, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            TextView textView = holder.getView(ids[i]);
            String[] split1 = searchKey.split(" ");
            ArrayList<StringUtil.SpanModel> spanModels = new ArrayList<>();
            for (String s : split1) {
                spanModels.add(new StringUtil.SpanModel(s, -1,
                        mContext.getResources().getColor(R.color.jht_text_blue), -1));
            }
            StringUtil.setSignedTxtSpan(textView, spanModels);

        }
    }

    /**
     * Maps a configured stock label to its ProductModel field. A known label whose field is null
     * yields "-", and an unrecognised label yields "". For example, "采购在途" with purchaseQty null
     * shows "-".
     */
    private String getTypeStock(String item,ProductModel goods){

        String qty="-";
        if (item.equals("实际库存")){
            qty=goods.stockActualQty!=null?goods.stockActualQty:qty;
        }else if (item.equals("可售库存")){
            qty=goods.stockAvailableQty!=null?goods.stockAvailableQty:qty;
        }else if (item.equals("采购在途")){
            qty=goods.purchaseQty!=null?goods.purchaseQty:qty;
        }else if (item.equals("公有库存")){
            qty=goods.publicQty!=null?goods.publicQty:qty;
        }else if (item.equals("总实际")){
            qty=goods.companyWHQty!=null?goods.companyWHQty:qty;
        }else if (item.equals("总可售")){
            qty=goods.companyOrderAble!=null?goods.companyOrderAble:qty;
        }else {
            qty="";
        }
        return qty;
                }

    @Override
    protected void convert(BaseViewHolder holder, ProductModel item) {
        ViewGroup vg = holder.getView(R.id.vg);
        BadgeView badge;
        // The BadgeView is cached in the view's tag, so recycled rows reuse one badge instead of
        // attaching a new one on every bind.
        if (vg.getTag() == null) {
            badge = new BadgeView(mContext);
            vg.setTag(badge);
            badge.setTargetView(vg);
            badge.setMaxCount(99999);
        } else {
            badge = (BadgeView) vg.getTag();
        }
        // In WINDOW mode this badge is blanked and the layout_window badge at the end carries the
        // count; in NORMAL mode it is the reverse.
        badge.setText(showType == BillingPageDialog.ShowType.WINDOW ? "" : getSelectedGoodsQty(item.iId));

        TextView tv_stock = holder.getView(R.id.tv_stock);
        TextView tv_stock_window = holder.getView(R.id.tv_stock_window);

        // Both stock texts are built in the same label order. The list version is separated by
        // four spaces and the window version by newlines, with no trailing separator. Example:
        // 实际库存 "5" and 可售库存 null give "实际库存 5    可售库存 -". The values collected in s_arr are then
        // styled in #262A2E.
        if (stockTypeArray!=null){
            StringBuilder sb=new StringBuilder();
            StringBuilder sb_window=new StringBuilder();
            String[] s_arr=new String[stockTypeArray.size()];

            for (int i = 0; i < stockTypeArray.size(); i++) {
           String item_s=getTypeStock(stockTypeArray.get(i),item);
           String separator=i==stockTypeArray.size()-1?"":"    ";
           String windowSeparator=i==stockTypeArray.size()-1?"":"\n";
                sb.append(stockTypeArray.get(i)).append(" ").append(item_s).append(separator);
                sb_window.append(stockTypeArray.get(i)).append(" ").append(item_s).append(windowSeparator);
                s_arr[i]=item_s;
 }

            tv_stock.setText(sb.toString());
            tv_stock_window.setText(sb_window);
            StringUtil.setSignedTxtSpan(tv_stock,-1, Color.parseColor("#262A2E"),0,s_arr);
            StringUtil.setSignedTxtSpan(tv_stock_window,-1, Color.parseColor("#262A2E"),0,s_arr);
        }

        tv_stock.setVisibility(stockTypeArray != null ? View.VISIBLE : View.GONE);
        tv_stock_window.setVisibility(stockTypeArray != null ? View.VISIBLE : View.GONE);

        holder.setVisible(R.id.layout_content, showType == BillingPageDialog.ShowType.NORMAL);
        holder.setVisible(R.id.layout_window, showType == BillingPageDialog.ShowType.WINDOW);

        // Images load through the first activity from ActivityUtils rather than through mContext.
        Activity activity = ActivityUtils.getFirstActivity();

        ImageView iv = holder.getView(R.id.iv_goods);
        ImageViewEKt.glideIntoAsBitmapPath(iv, activity, item.pic, 2);
        ImageViewEKt.glideIntoAsBitmapPath((ImageView) holder.getView(R.id.iv_goods_window), activity, item.pic);
        // On a picture tap, map runs on Schedulers.io() because it may query the room database. If
        // the item has no pictures, they are copied from the stored product with the same iId. The
        // returned string is ignored. Database failures are caught inside map, logged with Timber
        // and reported to Bugly, so the image list still opens; the empty error consumer swallows
        // anything else. Each bind makes a new subscription.
        RxJavaComposeKt.preventMultipoint(iv)
                .observeOn(Schedulers.io())
                .map(new Function<Unit, String>() {
                    @Override
                    public String apply(Unit s) throws Throwable {
                        if (item.getPics(false) == null || item.getPics(false).isEmpty()) {
                            try {
                                ProductModel product = DbUtils.getInstance().getGoodDao().findFirstById(item.iId);
                                if (product == null) {
                                    return "";
                                } else {
                                    item.setPics(product.getPics());
                                }
                            } catch (Exception e) {
                                Timber.tag("123===").e(e);
                                CrashReport.postCatchedException(new Throwable("room数据库 商品获取数据：", e));
                                return "";
                            }
                        }
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String string) throws Throwable {
                        // Opens the list at index 0 with the item's pictures, which stay as they
                        // were when no stored product matched.
                        ShowImageListActivity.statActivity4Url(mContext, item.getPics(), 0, item.iId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                    }
                });

        holder.setText(R.id.tv_i_id, item.iId);
        holder.setText(R.id.tv_i_id_window, item.iId);

        holder.setText(R.id.tv_name_window, item.name);
        holder.setVisible(R.id.tv_name_window, UserConfigManager.getShowWindowSkuName());

        //盘点订单不显示价格
        if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
            holder.setText(R.id.tv_price_window, "");
            holder.setText(R.id.tv_price, "");
        } else {
            // Chooses cost or sale price by OrderType.isUserCostPrice(). If that column is hidden,
            // the view shows "***"; otherwise the value is divided by 1 at floatLength decimals
            // for display.
            if (OrderType.isUserCostPrice()) {
                holder.setText(R.id.tv_price_window, UserConfigManager.getIsShowCostPrice() ? CurrencyUtil.div(item.costPrice, "1", (floatLength)) : "***");
                holder.setText(R.id.tv_price, UserConfigManager.getIsShowCostPrice() ? CurrencyUtil.div(item.costPrice, "1", (floatLength)) : "***");
            } else {
                holder.setText(R.id.tv_price_window, UserConfigManager.getIsShowSalePrice() ? CurrencyUtil.div(item.price, "1", (floatLength)) : "***");
                holder.setText(R.id.tv_price, UserConfigManager.getIsShowSalePrice() ? CurrencyUtil.div(item.price, "1", (floatLength)) : "***");
            }
        }

        holder.setText(R.id.tv_name, item.name);


        holder.addOnClickListener(R.id.layout_content);
        holder.addOnClickListener(R.id.layout_window);

        // Highlighting runs after the texts are set, because it styles each view's current text.
        showHighLight(holder, R.id.tv_i_id, R.id.tv_i_id_window, R.id.tv_name_window, R.id.tv_name);


        // A second cached badge is anchored to layout_window, following the same tag-reuse rule as
        // the first.
        vg = holder.getView(R.id.layout_window);
        if (vg.getTag() == null) {
            badge = new BadgeView(mContext);
            vg.setTag(badge);
            badge.setTargetView(vg);
            badge.setMaxCount(99999);
        } else {
            badge = (BadgeView) vg.getTag();
        }
        badge.setText(showType != BillingPageDialog.ShowType.NORMAL ? getSelectedGoodsQty(item.iId) : "");
    }

    /**
     * Sums check quantities for bill lines whose iId matches ignoring case, skipping lines without
     * an iId and SKUs without a skuId. SALE adds to qty and RETURN to returnQty. Outside SKU sort
     * mode the scan stops at the first matching line; in sort mode later lines with the same iId
     * add too. Qty 3 and return 0 give "3", 3 and 2 give "3/2", and 0 and 0 give "", leaving the
     * badge empty.
     */
    private String getSelectedGoodsQty(String iId) {
        int qty = 0;
        int returnQty = 0;
        for (GoodsModel model : BillingDataManager.getInstance().goodsArray) {
            if (model.iId == null) continue;
            if (iId.equalsIgnoreCase(model.iId)) {
                ArrayList<ColorSkusModel> colorSkusModels = model.colorSkus;
                if (colorSkusModels != null) {
                    for (ColorSkusModel skusModel : colorSkusModels) {
                        ArrayList<SkuCheckModel> skuCheckModels = skusModel.skus;
                        if (skuCheckModels != null) {
                            for (SkuCheckModel skuCheckModel : skuCheckModels) {
                                if (StringUtil.isNotEmpty(skuCheckModel.skuId)) {
                                    if (skuCheckModel.billType == BillType.SALE) {
                                        qty += StringEKt.parseInt(skuCheckModel.getCheckQtyStr());
                                    }
                                    if (skuCheckModel.billType == BillType.RETURN) {
                                        returnQty += StringEKt.parseInt(skuCheckModel.getCheckQtyStr());
                                    }
                                }
                            }
                        }
                    }
                }
                if (!BillingDataManager.getInstance().isSkusSortMode()) {
                    break;
                }
            }
        }
        String qtyStr = "";
        if (qty != 0 && returnQty == 0) {
            qtyStr = "" + qty;
        } else if (qty == 0 && returnQty != 0) {
            qtyStr = "" + returnQty;
        } else if (qty != 0 && returnQty != 0) {
            qtyStr = qty + "/" + returnQty;
        }
        return qtyStr;
    }

    /**
     * Follows ContextWrapper base contexts recursively until an Activity is found. Returns null
     * for a null context or a chain that ends without one.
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
