/*
 * Bottom popup that lets the user pick a stock display type and a SKU display style, and stores
 * both in JustSP settings. show() opens it and then initData checks the radio buttons from the
 * stored values. Only the commit button writes the choices back and notifies the external
 * listener; close, cancel and commit all dismiss it. When onlyShowCombine is true, the stock
 * choices and their title are hidden, but commit still writes the stock text from the group's
 * checked button.
 */
package com.tortarel.juhuotong.speed.ui.goods.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.juhuotong.speed.R;

public class GoodsListSettingWindow {
    private EasyPopup mEasyPopu;
    private Activity activity;
    private RadioGroup mStockShowTypeGroup;
    private RadioGroup mSkuShowTypeGroup;
    private View mTipView;
    private boolean onlyShowCombine;
    /**
     * External callback, invoked only after a commit has saved the settings.
     */
    View.OnClickListener onClickListener;
    /**
     * Setting keys: the stock type is stored as its label text; STOCK_SHOW_TYPE is a boolean read
     * only when that text is empty; SKU_SHOW_TYPE is a boolean.
     */
    public static String STOCK_SHOW_TYPE_TEXT="stock_show_type_text";
    public static String STOCK_SHOW_TYPE="stock_show_type";
    public static String SKU_SHOW_TYPE="sku_show_type";
    /**
     *
     * @param onlyShowCombine true: 按套装商品查看
     */
    public GoodsListSettingWindow(Activity activity,boolean onlyShowCombine) {
        this.onlyShowCombine=onlyShowCombine;
        init(activity);
        this.activity=activity;
    }

    private void init(Activity activity){
        ViewGroup popuView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.popu_goods_setting, null);
        mEasyPopu = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContext(activity)
                .setFocusAndOutsideEnable(true)
                .setContentView(popuView).apply();
        mEasyPopu.apply();
        RadioButton rbPublicStock= (RadioButton) popuView.findViewById(R.id.btn_public);
        // Appends a styled note to the public stock button's label.
        StringUtil.setSignedTxtSpan(rbPublicStock,13,Color.parseColor("#626D7C"),0,"(不考虑上方汇总数据)");
        mStockShowTypeGroup=popuView.findViewById(R.id.group_stock_show_type);
        mSkuShowTypeGroup=popuView.findViewById(R.id.group_sku_show_type);
        mTipView=popuView.findViewById(R.id.iv_stock_sale);
        // All three buttons share one listener, which dismisses the popup; only commit saves.
        popuView.findViewById(R.id.btn_close).setOnClickListener(listener);
        popuView.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        popuView.findViewById(R.id.btn_commit).setOnClickListener(listener);
        mTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip uses the activity field, set after init by the constructor.
                JhtDialog.showTip(GoodsListSettingWindow.this.activity,"控制商品管理和报表-库存情况-库存总数量和库存总金额","我知道了");
            }
        });
        // Set once at construction; the flag is not read again later.
        mStockShowTypeGroup.setVisibility(onlyShowCombine?View.GONE:View.VISIBLE);
        popuView.findViewById(R.id.layout_stock_title).setVisibility(onlyShowCombine?View.GONE:View.VISIBLE);
    }
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_commit) {
                // If none of the three stock buttons is checked, the stored stock text is left
                // unchanged.
                if (mStockShowTypeGroup.getCheckedRadioButtonId() == R.id.btn_actual) {
                    JustSP.getInstance().addJustSetting(STOCK_SHOW_TYPE_TEXT, "实际库存");
                } else if (mStockShowTypeGroup.getCheckedRadioButtonId() == R.id.btn_useable) {
                    JustSP.getInstance().addJustSetting(STOCK_SHOW_TYPE_TEXT, "可售库存");
                } else if (mStockShowTypeGroup.getCheckedRadioButtonId() == R.id.btn_public) {
                    JustSP.getInstance().addJustSetting(STOCK_SHOW_TYPE_TEXT, "公有库存");
                }
                // True is stored only when the normal button is checked; anything else, including
                // no selection, stores false.
                JustSP.getInstance().addJustSettingBoolean(SKU_SHOW_TYPE, mSkuShowTypeGroup.getCheckedRadioButtonId() == R.id.btn_normal);
                if(onClickListener!=null){
                    onClickListener.onClick(v);
                }
            }
            // Runs for every button, so cancel and close discard unsaved selections.
            mEasyPopu.dismiss();
        }
    };

    /**
     * Restores selections from storage. A stored label that matches none of the three leaves the
     * stock group unchanged.
     */
    private void initData(){
        String stockShowTypeTxt=JustSP.getInstance().getJustSetting(STOCK_SHOW_TYPE_TEXT);
        boolean isStockShowTypeNotEmpty=StringUtil.isNotEmpty(stockShowTypeTxt);
        if(isStockShowTypeNotEmpty) {
            if (stockShowTypeTxt.equals("实际库存")) {
                mStockShowTypeGroup.check(R.id.btn_actual);
            } else if (stockShowTypeTxt.equals("可售库存")) {
                mStockShowTypeGroup.check(R.id.btn_useable);
            } else if (stockShowTypeTxt.equals("公有库存")) {
                mStockShowTypeGroup.check(R.id.btn_public);
            }
        }else {
            // Fallback when no label is stored: true, the default, selects actual stock, false
            // selects usable stock.
            boolean stockShowType=JustSP.getInstance().getJustSettingBoolean(STOCK_SHOW_TYPE,true);
            mStockShowTypeGroup.check(stockShowType?R.id.btn_actual:R.id.btn_useable);
        }
        // Defaults to true, which selects the normal SKU style.
        boolean isNomal=JustSP.getInstance().getJustSettingBoolean(SKU_SHOW_TYPE,true);
        mSkuShowTypeGroup.check(isNomal?R.id.btn_normal:R.id.btn_cross);
    }

    public void show() {
        mEasyPopu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Called after showing, so each open reflects the stored values rather than the last
        // unsaved picks.
        initData();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
