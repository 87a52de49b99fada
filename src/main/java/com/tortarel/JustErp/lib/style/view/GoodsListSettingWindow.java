/*
 * Shows a bottom popup where the user picks how stock is shown (one of three stock kinds) and how
 * SKUs are shown, and saves the picks into JustSP settings. The constructor inflates the layout
 * and wires the buttons. show() opens the popup and reloads the saved choices into the radio
 * groups. Commit writes them back and then notifies the listener given to setOnClickListener.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * <pre>
 *   desc  : 货品列表设置弹窗（展示方式选择）
 * </pre>
 */
public class GoodsListSettingWindow {
    /**
     * These are setting keys. STOCK_SHOW_TYPE_TEXT holds the chosen stock label, STOCK_SHOW_TYPE
     * is a boolean read only as a fallback in initData, and SKU_SHOW_TYPE is true for the normal
     * SKU view.
     */
    public static String STOCK_SHOW_TYPE_TEXT = "stock_show_type_text";
    public static String STOCK_SHOW_TYPE = "stock_show_type";
    public static String SKU_SHOW_TYPE = "sku_show_type";
    private Activity activity;
    private RadioGroup mStockShowTypeGroup;
    private RadioGroup mSkuShowTypeGroup;
    private EasyPopup mEasyPopu;

    /**
     * Optional callback, run only after a commit has been saved; null skips it.
     */
    View.OnClickListener onClickListener;

    public GoodsListSettingWindow(Activity activity, boolean onlyShowCombine) {
        // Must be set before init, which reads it to hide the stock section; init uses the
        // activity parameter, and show uses the field.
        this.onlyShowCombine = onlyShowCombine;
        init(activity);
        this.activity = activity;
    }

    private boolean onlyShowCombine;

    private void init(Activity activity) {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.popu_goods_setting, null);
        mEasyPopu = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true).setContext(activity)
                .setFocusAndOutsideEnable(true)
                .setContentView(contentView)
                .apply();
        mEasyPopu.apply();

        mStockShowTypeGroup = (RadioGroup) contentView.findViewById(R.id.group_stock_show_type);
        mSkuShowTypeGroup = (RadioGroup) contentView.findViewById(R.id.group_sku_show_type);
        // listener is a field initializer, so it is already assigned when the constructor body
        // reaches init and registers it here.
        contentView.findViewById(R.id.btn_close).setOnClickListener(listener);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        contentView.findViewById(R.id.btn_commit).setOnClickListener(listener);
        mStockShowTypeGroup.setVisibility(onlyShowCombine ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.tv_stock_title).setVisibility(onlyShowCombine ? View.GONE : View.VISIBLE);
    }

    /**
     * All three buttons dismiss the popup, but only commit saves. If no stock button is checked,
     * the stored stock label is left as it was. The SKU flag is saved as true only when the normal
     * button is checked.
     */
    View.OnClickListener listener = v -> {
        if (v.getId() == R.id.btn_commit) {
            if (mStockShowTypeGroup.getCheckedRadioButtonId() == R.id.btn_actual) {
                JustSP.getInstance().addJustSetting(STOCK_SHOW_TYPE_TEXT, "实际库存");
            } else if (mStockShowTypeGroup.getCheckedRadioButtonId() == R.id.btn_useable) {
                JustSP.getInstance().addJustSetting(STOCK_SHOW_TYPE_TEXT, "可售库存");
            } else if (mStockShowTypeGroup.getCheckedRadioButtonId() == R.id.btn_public) {
                JustSP.getInstance().addJustSetting(STOCK_SHOW_TYPE_TEXT, "公有库存");
            }
            JustSP.getInstance().addJustSettingBoolean(SKU_SHOW_TYPE, mSkuShowTypeGroup.getCheckedRadioButtonId() == R.id.btn_normal);
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
        mEasyPopu.dismiss();
    };

    private void initData() {
        // A non-empty label that matches none of the three buttons leaves the group's current
        // check untouched.
        String stock = JustSP.getInstance().getJustSetting(STOCK_SHOW_TYPE_TEXT);
        if (StringUtil.isNotEmpty(stock)) {
            if (stock.equals("实际库存")) {
                mStockShowTypeGroup.check(R.id.btn_actual);
            } else if (stock.equals("可售库存")) {
                mStockShowTypeGroup.check(R.id.btn_useable);
            } else if (stock.equals("公有库存")) {
                mStockShowTypeGroup.check(R.id.btn_public);
            }
        } else {
            // Reached when no label is stored; the commit handler above never writes this key, and
            // a missing value selects the actual-stock button.
            boolean isAcutal = JustSP.getInstance().getJustSettingBoolean(STOCK_SHOW_TYPE, true);
            mStockShowTypeGroup.check(isAcutal ? R.id.btn_actual : R.id.btn_useable);
        }
        boolean isNormal = JustSP.getInstance().getJustSettingBoolean(SKU_SHOW_TYPE, true);
        mSkuShowTypeGroup.check(isNormal ? R.id.btn_normal : R.id.btn_cross);
    }

    public void show() {
        mEasyPopu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Runs on every show, so choices changed and then cancelled are reset to the saved
        // settings.
        initData();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
