/*
 * Binds product rows for picking either whole goods or their skus, with isSkuTypeChoose switching
 * between the two modes. Each row shows name, item id, a price that is masked when sale prices are
 * hidden, and a rounded image. In sku mode a selected product with color skus expands into a grid:
 * the compact CrossChooseSkuView for up to six sizes, or a horizontally scrolling view for more.
 * Mode flags and the sku listener are read at bind time, so set them before rows are bound.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.CrossChooseSkuView;
import com.tortarel.juhuotong.speed.ui.home.popu.CrossSkusBaseView;
import com.tortarel.juhuotong.speed.ui.home.popu.HorScrollCrossSkusView;

import java.util.List;

/**
 * 描述: 搜索商品adapter
 */

public class ChooseGoodsOrSkuAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {
    private boolean isSkuTypeChoose;//区分是否选sku
    private boolean isMuchChooseSku = false;//支持一次选多种规格
    /**
     * Handed to whichever sku grid a row shows; while it is null, the grids get no listener from
     * this adapter.
     */
    CrossChooseSkuView.OnSkuCheckListener onSkuCheckListener;

    public ChooseGoodsOrSkuAdapter(List<GroupItem> items) {
        super(R.layout.item_choose_goods);
    }

    public void setSkuTypeChoose(boolean isSkuTypeChoose) {
        this.isSkuTypeChoose = isSkuTypeChoose;
    }

    public void setMuchChooseSku(boolean muchChooseSku) {
        isMuchChooseSku = muchChooseSku;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductModel data) {
        holder.setText(R.id.tv_name, data.name);
        holder.setText(R.id.tv_i_id, data.iId);
        // With sale prices hidden, three asterisks replace the formatted amount.
        String priceStr = UserConfigManager.getIsShowSalePrice() ? CurrencyUtil.getCurrencyFormat(data.price) : "***";
        holder.setText(R.id.tv_price, priceStr);
        holder.addOnClickListener(R.id.layout_i_id);
        // The check icon appears only in goods mode; its selected state follows isSelected either
        // way.
        holder.setVisible(R.id.iv_check, !isSkuTypeChoose);
        holder.getView(R.id.iv_check).setSelected(data.isSelected);
        ImageView imageView = holder.getView(R.id.iv_goods_i);
        ((BaseActivity)mContext).gotoShowRoundImgActUrl(data.pic, imageView, 5);

        // The cross view is configured on every bind, even when it ends up hidden, because its
        // size count decides which of the two grids is shown.
        CrossChooseSkuView crossview = holder.getView(R.id.crossview);
        crossview.setMuchChooseSku(isMuchChooseSku);// 设置支持多种sku选取
        holder.setVisible(R.id.iv_arrow, isSkuTypeChoose);//有无更多
        if (data.colorSkusModels != null) {
            crossview.setColorSkusModels(data.colorSkusModels);
            if (onSkuCheckListener != null) {
                crossview.setOnSkuCheckListener(onSkuCheckListener);
            }
        }
        // Size count is read after the models are set: 8 sizes hides the cross view and shows
        // layout_much_size, while 6 shows the cross view. Both checks share their first three
        // conditions, so at most one of the two is visible.
        int sizesLength = crossview.getSizesLength();
        holder.setVisible(R.id.crossview,
                data.isSelected && isSkuTypeChoose &&
                        data.colorSkusModels != null && sizesLength <= 6);
        holder.setVisible(R.id.layout_much_size,
                data.isSelected && isSkuTypeChoose &&
                        data.colorSkusModels != null && sizesLength > 6);
        // The horizontal view is filled only when it may be shown, set to the SHOW_CHOOSE_SKU
        // display mode with an empty second argument.
        if (sizesLength > 6) {
            HorScrollCrossSkusView horScrollCrossView = holder.getView(R.id.horScrollCrossView);
            horScrollCrossView.setCrossShowEnum(CrossSkusBaseView.CrossShowEnum.SHOW_CHOOSE_SKU, "");
            horScrollCrossView.setColorSkusModels(data.colorSkusModels);
            horScrollCrossView.setMuchChooseSku(isMuchChooseSku);// 设置支持多种sku选取
            if (onSkuCheckListener != null) {
                horScrollCrossView.setOnSkuCheckListener(onSkuCheckListener);
            }
        }
    }

    /**
     * Only affects rows bound after this call.
     */
    public void setOnSkuCheckListener(CrossChooseSkuView.OnSkuCheckListener onSkuCheckListener) {
        this.onSkuCheckListener = onSkuCheckListener;
    }
}
