/*
 * Binds one row per customer level for editing a price rule: a level label, a picker for the
 * calculation type, its unit and a numeric field. In discount mode the field edits each model's
 * value; in fixed-price mode it edits fixedPrice and the picker is hidden. Each row's field
 * carries one MWatcher, which finds the current model through the field's tag and writes user
 * edits into it. The type popup changes the model's type directly and, through the watcher map,
 * the decimal places the field allows.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.LevelPriceSkuModel;
import com.tortarel.juhuotong.speed.R;

import java.util.HashMap;
import java.util.List;

/**
 * 等级折扣价、商品固定价适配器
 */
public class LevelDiscountPriceAdapter extends BaseQuickAdapter<LevelPriceSkuModel.CusLevelModel, BaseViewHolder> {

    /**
     * One watcher per recycled EditText, added once and looked up later to change its decimal
     * places when the type or mode changes.
     */
    private HashMap<EditText, MWatcher> watchMap = new HashMap<>();
    private List<LevelPriceSkuModel.CusLevelModel> mLevelList;
    public boolean isFixedPrice; //是否是商品固定价

    /**
     * Rebinds every row, because the mode decides the picker's visibility, the unit and which
     * model field the text shows and edits.
     */
    public void setFixedPrice(boolean fixedPrice){
        isFixedPrice = fixedPrice;
        notifyDataSetChanged();
    }

    public LevelDiscountPriceAdapter() {
        super(R.layout.item_level_discount_price);
    }

    @Override
    protected void convert(BaseViewHolder helper, final LevelPriceSkuModel.CusLevelModel item) {

        //0 加
        //1 减
        //2 折
        helper.setText(R.id.tv_level, String.format("%s级", item.getLevel()));

        TextView tvCalType = helper.getView(R.id.tv_choose_type);
        tvCalType.setText(getCalculateTypeText(item.getClcType()));
        helper.setText(R.id.tv_unit, getUnitText(item.getClcType()));

        // Reattached on each bind so the popup acts on the item now shown in this row.
        tvCalType.setOnClickListener(view -> showCalculateTypePopup(view, item, helper));

        helper.setVisible(R.id.layout_cal_type, !isFixedPrice);
        helper.setVisible(R.id.line_cal_type, !isFixedPrice);

        EditText editText = helper.getView(R.id.et_value);
        // A null tag means this EditText has never been bound, so the watcher is added only once;
        // without the check each rebind would stack another watcher.
        if (null == editText.getTag()) {
            MWatcher watcher = new MWatcher(editText);
            editText.addTextChangedListener(watcher);
            watchMap.put(editText, watcher);
        }
        // The tag tells the watcher which item to write to. It must be updated on every bind, and
        // before the field is set, or edits would go to the item previously shown in this view.
        editText.setTag(item);
        // The field is set once the watcher is retagged, and again at the end of convert, so that
        // the final text matches the new item after setFloatNum has run.
        helper.setText(R.id.et_value,isFixedPrice ? item.getFixedPrice() : item.getValue());
        // Discount rows outside fixed-price mode allow 2 decimal places; type "0", type "1" and
        // fixed-price mode use the configured getSkuPriceDot().
        int skuPriceDot = "2".equals(item.getClcType()) && !isFixedPrice ? 2 : UserConfigManager.getSkuPriceDot();
        watchMap.get(editText).setFloatNum(skuPriceDot);
        helper.setText(R.id.et_value,isFixedPrice ? item.getFixedPrice() : item.getValue());
    }

    /**
     * Opens a focusable, 140dp-wide type picker anchored to the row's type text, which stays
     * selected until the popup is dismissed.
     */
    private void showCalculateTypePopup(View anchorView, LevelPriceSkuModel.CusLevelModel item, BaseViewHolder helper) {
        anchorView.setSelected(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_calculate_type, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewUtil.dip2px(mContext, 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置popupWindow外部可点击
        popupWindow.setOutsideTouchable(true);
        // 监听popupWindow的onDismiss事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchorView.setSelected(false);
            }
        });
        TextView addPrice = view.findViewById(R.id.tv_add_price);
        TextView reducePrice = view.findViewById(R.id.tv_reduce_price);
        TextView discount = view.findViewById(R.id.tv_discount);

        View.OnClickListener listener = view1 -> {
            //0 加
            //1 减
            //2 折
            String type;
            if (view1.getId() == R.id.tv_add_price) {
                type = "0";
            } else if (view1.getId() == R.id.tv_reduce_price) {
                type = "1";
            } else if (view1.getId() == R.id.tv_discount) {
                type = "2";
            }else {
                type = "2";
            }
            item.setClcType(type);
            helper.setText(R.id.tv_choose_type,getCalculateTypeText(type));
            helper.setText(R.id.tv_unit,getUnitText(type));
            // Choosing discount clamps a value above 100, so "150" becomes "100". The watcher
            // writes only from a focused field, so the model is set here as well.
            if(!isFixedPrice && type.equals("2") && NumberUtils.compareTo(item.getValue(),"100") > 0) {
                item.setValue("100");
                helper.setText(R.id.et_value,"100");
            }
            int skuPriceDot = type.equals("2") && !isFixedPrice ? 2 : UserConfigManager.getSkuPriceDot();
            // The same precision rule as in convert, applied to this row's existing watcher.
            watchMap.get(helper.getView(R.id.et_value)).setFloatNum(skuPriceDot);
            popupWindow.dismiss();
        };
        addPrice.setOnClickListener(listener);
        reducePrice.setOnClickListener(listener);
        discount.setOnClickListener(listener);

        // 获取anchor在屏幕上的位置
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // 获取anchor的高度
        int anchorHeight = anchorView.getHeight();

        // 测量popupWindow的宽度和高度
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = view.getMeasuredHeight();

        // 计算popupWindow在屏幕上的位置
        int popupY;
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        // The space below the anchor decides the side; a 2000px screen with the anchor at 1700 and
        // 100 high leaves 200px, so a 300px popup goes above.
        int bottomSpace = screenHeight - (y + anchorHeight);
        if (bottomSpace >= popupHeight) {
            // 放到下方
            popupY = ViewUtil.dip2px(mContext,20);
            // Below the anchor: shifted 30px left and raised 20dp, so it overlaps the anchor's
            // lower edge.
            popupWindow.showAsDropDown(anchorView, -30, -popupY);
        } else {
            // 放到上方
            popupWindow.showAsDropDown(anchorView, -30, ViewUtil.dip2px(mContext,20) - anchorHeight - popupHeight);

        }


    }

    /**
     * A null type reads as discount; an unknown code gives an empty label.
     */
    private String getCalculateTypeText(String type){
        if(type == null)return "按折扣";
        switch (type){
            case "0":
                return "按金额加";

            case "1":
                return "按金额减";

            case "2":
                return "按折扣";

            default:
                return "";
        }
    }

    private String getUnitText(String type){
        if(type == null)return "元";
        // "折" appears only for a discount row outside fixed-price mode; a null type or fixed-price
        // mode gives "元".
        return isFixedPrice ? "元" : type.equals("2") ? "折" : "元";
    }

    /**
     * An inner class, so it reads the adapter's current mode; its field is fixed, while the model
     * it writes to is read from the field's tag on each change.
     */
    class MWatcher extends FloatTextWatcher{

        EditText mFocusEdit;

        public MWatcher(EditText editText) {
            super(8, 4);
            mFocusEdit = editText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            // Only edits on the focused field reach the model, so text set during binding, or by
            // the popup while the field is unfocused, is not written back.
            if (mFocusEdit != null && mFocusEdit.isFocused()) {
                LevelPriceSkuModel.CusLevelModel priceModel = (LevelPriceSkuModel.CusLevelModel) mFocusEdit.getTag();
                // A discount above 100 is reset to "100" with a toast; that setText re-enters this
                // method, which writes "100" before this call writes it again.
                if(!isFixedPrice && "2".equals(priceModel.getClcType()) && NumberUtils.compareTo(mFocusEdit.getText().toString(),"100") > 0){
                    mFocusEdit.setText("100");
                    ToastUtil.getInstance().showToast("折扣数值不能大于100");
                }
                if(!isFixedPrice)
                    priceModel.setValue(mFocusEdit.getText().toString());
                else
                    priceModel.setFixedPrice(mFocusEdit.getText().toString());
            }

        }
    }


}
