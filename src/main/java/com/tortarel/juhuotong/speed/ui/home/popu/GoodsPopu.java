/*
 * Shows a bottom-sheet dialog where the user enters quantities for one product's SKUs, grouped by
 * color. onCreateView reads the argument bundle and passes the models to setAllData. setAllData
 * builds the color labels, an optional "全部" aggregate page on the search page, one SkusFragment
 * per color in a ViewPager, and an alternative cross grid of colors by sizes. The bulk field, the
 * plus/minus buttons, the keypad and EventBus messages from the pages all write checkedQty into
 * the shared models, then refresh the color badges and the totals. The static mPopuIndex selects
 * the PEIFAHUO_SWITCH_SKU mode. Callers set the commit listener before the view is built and read
 * results back through getAllData or getSelectedData.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.style.view.xbanner.OnMultiTouchListener;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.gson.GsonFactory;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.GoodsCrossSkusAdapter;
import com.tortarel.juhuotong.speed.ui.home.fragment.SkusFragment;
import com.tortarel.juhuotong.speed.ui.home.model.CheckTypeEnum;
import com.tortarel.juhuotong.speed.ui.home.model.SkuCheckChangeMessage;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsPopu extends DialogFragment {
    /**
     * Has no initializer, so NORMAL is 0, and mPopuIndex also starts at 0.
     */
    public static int NORMAL;
    /**
     * Static, so the mode read from one dialog's arguments stays in effect for later instances
     * until another bundle carrying "allData" sets it again.
     */
    public static int mPopuIndex = NORMAL;
    /**
     * In this mode the bulk input is hidden, the keypad loses its pay buttons and minus key, and
     * getSelectedData caps the summed quantity at mSwitchSkuQty.
     */
    public static int PEIFAHUO_SWITCH_SKU = 1;

    private View parentView;
    private TextView mSpecTipText;
    private TextView mBasePriceText;
    private TextView mLastPriceText;
    private EditText mAllQtyEdit;
    private TextView mIIdText;
    private TextView mGoodsPriceText;
    private TextView mMoneyPriceSign;
    private View mAddBtn;
    private View mMinusBtn;
    private ViewPager mViewPager;
    private TextView mTotalQtyText;
    private TextView mTotalAmountText;
    private ImageView mIvClose;
    private Button mCommitBtn;
    private ImageView mGoodsImg;
    private CheckBox mAllCheckBox;
    private CheckBox mGroupCheckBox;
    private Button mSwitchBtn;
    private TextView mSelectedTipText;
    private TextView mGoodsNameText;
    private TextView mSupplierText;
    private KeyBordView mKeyBordView;
    private SkusAdapter mPageAdapter;
    public ArrayList<SkusFragment> fragmentList = new ArrayList<>();
    private ColorCheckManager colorCheckManager;
    /**
     * One label per ViewPager page; SkusAdapter.getCount and notifyPageData use its length. On the
     * size path it has the same length as mAllData; without sizes it holds a single empty label.
     */
    private String[] colors = new String[0];
    /**
     * Working models that every quantity path reads and writes. On the billing page it is a deep
     * copy; otherwise it is the caller's own list. On the search page index 0 is an aggregate
     * whose skus list holds the same SKU objects as the color models.
     */
    private List<ColorSkusModel> mAllData;
    /**
     * The list exactly as passed in, kept only on the billing page, where mAllData is a copy.
     */
    private List<ColorSkusModel> resourceData;
    private TextView mPriceTipText;
    /**
     * Set by setAllData. When false, all SKUs sit on one page and a bulk change writes to every
     * group.
     */
    private boolean mHasSize = true;
    /**
     * initListener and onCreateView read this while the view is being built, so it must be set
     * before the dialog is shown.
     */
    public View.OnClickListener onCommitClickListener;
    /**
     * Upper limit on the summed quantity in getSelectedData; stays 0 unless the arguments carry
     * switchSkuQty.
     */
    private int mSwitchSkuQty = 0;
    private String mSwitchedSkuId = "";
    TextView mPeiFahuoCountText;
    private boolean mIsFromBillingPage;
    private boolean mIsFromSearchPage;
    private LinearLayout mContentLayout;
    /**
     * Page shown first. It comes from the arguments and is replaced by the index of selectedColor
     * in setAllData. When there are no sizes it is instead the row to focus on the single page.
     */
    private int colorPosition;

    private View mNormalLayout;
    private View mCrossLayout;
    private RecyclerView mRecycleView;
    private GoodsCrossSkusAdapter mGoodsCrossSkusAdapter;
    private String mSelectedColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base implementation returns null unless a layout id was given to the fragment's
        // constructor, so normally the layout is inflated and wired here.
        parentView = super.onCreateView(inflater, container, savedInstanceState);
        if (parentView == null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            parentView = inflater.inflate(R.layout.popu_goods, container, false);
            // initView must run before initListener, which uses the views it finds. Both must run
            // before setAllData, which needs colorCheckManager and the pager adapter.
            initView();
            initListener();
            // Paired with the unregister in onDestroy; onMessageEvent receives quantity changes
            // from the pages.
            EventBus.getDefault().register(this);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            Window window = getDialog().getWindow();
            // Removing the decor padding and using a match-parent width lets the sheet span the
            // screen; onStart applies width and gravity again.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            window.getDecorView().setBackgroundColor(Color.GREEN);
        }
        Bundle bundle = this.getArguments();
        // Only a bundle that carries "allData" configures the dialog; without one the view comes
        // up with no pages.
        if (bundle != null && bundle.containsKey("allData")) {
            mPopuIndex = bundle.getInt("popuIndex", GoodsPopu.NORMAL);
            mSwitchSkuQty = bundle.getInt("switchSkuQty", 0);
            mSwitchedSkuId = bundle.getString("switchedSkuId");
            mSelectedColor = bundle.getString("selectedColor");
            // setAllData keeps this exact list on the non-billing path, and on the search page it
            // inserts the aggregate into it; on the billing path it copies it.
            ArrayList<ColorSkusModel> allData = (ArrayList<ColorSkusModel>) bundle.getSerializable("allData");
            mIsFromBillingPage = bundle.getBoolean("isFromBillingPage");
            mIsFromSearchPage = bundle.getBoolean("isFromSearchPage");
            mSelectedTipText.setVisibility(mIsFromBillingPage ? View.GONE : View.VISIBLE);
            mPriceTipText.setVisibility(BillingDataManager.getInstance().orderType != OrderType.REQUISITION ? View.VISIBLE : View.GONE);
            colorPosition = bundle.getInt("colorPosition", 0);
            // Must follow the flags above, because setAllData uses mIsFromBillingPage and
            // mIsFromSearchPage to decide whether to copy and whether to add the aggregate page.
            setAllData(allData);
            mViewPager.setCurrentItem(0, false);
            // From the billing page the models already carry quantities, so badges and totals are
            // filled in at once. Elsewhere, outside switch mode, the keypad's pay key runs the
            // same commit listener as the button.
            if (mIsFromBillingPage) {
                notifyAllColorBage();
            } else if (mPopuIndex != PEIFAHUO_SWITCH_SKU) {
                mKeyBordView.setPayListener(onCommitClickListener);
                mCommitBtn.setText("继续选款");
            }

            // Jumps without animation to the page picked by the colorPosition argument or by the
            // selectedColor match.
            if (colorPosition > 0) {
                mViewPager.setCurrentItem(colorPosition, false);
            }
            // The scan flow replaces the button and keypad labels set just above.
            if (bundle.getBoolean("isFromScan")) {
                mKeyBordView.setNextBtnStr("继续\n扫描");
                mCommitBtn.setText("继续扫描");
            }
            // Runs last, so switch mode can hide the bulk input and keypad keys after setAllData
            // has built the pages.
            initIndex();
        }
        return parentView;
    }

    /**
     * 初始化view
     */
    private void initView() {
        mContentLayout = parentView.findViewById(R.id.content_skus);
        mBasePriceText = parentView.findViewById(R.id.tv_amount_base);
        mLastPriceText = parentView.findViewById(R.id.tv_price_last);
        // Base price is drawn struck through as a reference value and is hidden for requisitions.
        mBasePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mBasePriceText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? View.GONE : View.VISIBLE);
        mSupplierText = parentView.findViewById(R.id.tv_supplier);
        mGoodsNameText = parentView.findViewById(R.id.tv_goods_name);

        mNormalLayout = parentView.findViewById(R.id.layout_type_normal);
        mCrossLayout = parentView.findViewById(R.id.layout_type_cross);
        mViewPager = parentView.findViewById(R.id.pager_skus);
        mSwitchBtn = parentView.findViewById(R.id.btn_swtich);
        mAllCheckBox = parentView.findViewById(R.id.btn_left);
        mGroupCheckBox = parentView.findViewById(R.id.btn_right);
        ViewUtil.setLeftBtnImg(mAllCheckBox, 18);
        ViewUtil.setLeftBtnImg(mGroupCheckBox, 18);

        mAllQtyEdit = parentView.findViewById(R.id.ed_qty_all);
        mAddBtn = parentView.findViewById(R.id.btn_add_all);
        mTotalQtyText = parentView.findViewById(R.id.tv_qty_total);
        mSpecTipText = parentView.findViewById(R.id.tv_spec_tip);
        mTotalAmountText = parentView.findViewById(R.id.tv_amount_total);
        mMinusBtn = parentView.findViewById(R.id.btn_minus_all);
        mKeyBordView = parentView.findViewById(R.id.keybord);
        // The key labelled "-" lets users type negative quantities; the bulk field's focus
        // listener blanks it where negatives are not allowed.
        mKeyBordView.setPointText("-");
        mKeyBordView.setDismiss();
        mKeyBordView.setMaxNum(6, 2);
        mPriceTipText = parentView.findViewById(R.id.tv_price_tip);
        mSelectedTipText = parentView.findViewById(R.id.tv_selected_tip);
        mGoodsImg = parentView.findViewById(R.id.iv_goods);
        mIIdText = parentView.findViewById(R.id.tv_i_id);
        mMoneyPriceSign = parentView.findViewById(R.id.money_sign);
        if (mMoneyPriceSign != null) {
            mMoneyPriceSign.setVisibility(BillingDataManager.getInstance().orderType != OrderType.REQUISITION ? View.VISIBLE : View.GONE);
        }
        mGoodsPriceText = parentView.findViewById(R.id.tv_price);
        mGoodsPriceText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? View.GONE : View.VISIBLE);
        mIvClose = parentView.findViewById(R.id.iv_close);
        mCommitBtn = parentView.findViewById(R.id.btn_commit);

        // Pages are child fragments, so this dialog's child fragment manager owns them.
        mPageAdapter = new SkusAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);

        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {//采购单隐藏可用库存
            parentView.findViewById(R.id.tv_stock_tip).setVisibility(View.GONE);
        }
    }

    private void initIndex() {
        // Switch mode replaces bulk entry with a read-only count of the quantity being reassigned
        // and removes the pay and minus keys.
        if (mPopuIndex == PEIFAHUO_SWITCH_SKU) {
            parentView.findViewById(R.id.layout_intput_all).setVisibility(View.GONE);
            mPeiFahuoCountText = parentView.findViewById(R.id.tv_peihuoshu);
            mPeiFahuoCountText.setVisibility(View.VISIBLE);
            mPeiFahuoCountText.setText("配货数  " + mSwitchSkuQty);
            mKeyBordView.hidePayBtns();
            mKeyBordView.setPointText("");
            mSelectedTipText.setVisibility(View.GONE);
        } else if (!mIsFromBillingPage) {
            // Each time the keypad binds to a SKU edit, the SkuCheckModel in that edit's tag sets
            // the last-price hint. It shows lastCostPrice when OrderType.isUserCostPrice is true
            // and lastOrderPrice otherwise, and hides the hint when that value is empty.
            mKeyBordView.setonBindEditChangedListener(new KeyBordView.OnBindEditChangedListener() {
                @Override
                public void onBindEditChanged(EditText bindEdit) {
                    // A null bind, as from the switch button, leaves the hint as it was.
                    if (bindEdit != null) {
                        SkuCheckModel model = (SkuCheckModel) bindEdit.getTag();
                        if (OrderType.isUserCostPrice()) {
                            if (model != null && !StringUtil.isEmpty(model.lastCostPrice)) {
                                mLastPriceText.setText("上次入库价:" + CurrencyUtil.getCurrencyFormat(model.lastCostPrice));
                                mLastPriceText.setVisibility(View.VISIBLE);
                            } else {
                                mLastPriceText.setVisibility(View.GONE);
                            }
                        } else {
                            if (model != null && !StringUtil.isEmpty(model.lastOrderPrice)) {
                                mLastPriceText.setText("上次价格:" + CurrencyUtil.getCurrencyFormat(model.lastOrderPrice));
                                mLastPriceText.setVisibility(View.VISIBLE);
                            } else {
                                mLastPriceText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化listener
     */
    private void initListener() {
        mAddBtn.setOnClickListener(mClickListener);
        mMinusBtn.setOnClickListener(mClickListener);
        mIvClose.setOnClickListener(mClickListener);
        mSwitchBtn.setOnClickListener(mClickListener);
        mAllCheckBox.setOnClickListener(mClickListener);
        mGroupCheckBox.setOnClickListener(mClickListener);
        mGoodsPriceText.setOnClickListener(mClickListener);
        // Captures the listener held at this moment; a later setOnCommitClickListener does not
        // reach the button.
        mCommitBtn.setOnClickListener(onCommitClickListener);
        // Tapping a color chip turns the pager; onPageSelected then checks that chip, which keeps
        // the chips and the pages in step.
        colorCheckManager = new ColorCheckManager(getContext(), parentView.findViewById(R.id.layout_colors), new ColorCheckManager.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int index, FlowLayout flowLayout) {
                mViewPager.setCurrentItem(index, false);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {// viewpage切换到指定页面
                // Guards against a page index past the model list. It logs the first SKU's iId,
                // shows a toast and closes the dialog.
                if (position >= mAllData.size()) {
                    UMengEvent.addCatchErrorEvent(getActivity(), "goodsPopu", mAllData.get(0).skus.get(0).iId);
                    ToastUtil.getInstance().showToast("出现未知异常，请重新选择商品或联系开发人员");
                    GoodsPopu.this.dismiss();
                    return;
                }
                colorCheckManager.check(position);
                String goodsPic = "";
                // Picture choice: the "全部" page uses its own goodsPic; a color with no SKUs is
                // reported and gets no picture; otherwise the first SKU's pic is used, or failing
                // that the first non-empty pic among that color's SKUs.
                if (position == 0 && colors != null && colors.length > 0 && colors[0].equals("全部")) {
                    goodsPic = mAllData.get(position).goodsPic;
                } else if (mAllData.get(position).skus.isEmpty()) {
                    CrashReport.postCatchedException(new Throwable("GoodsPopu sku长度0=" + GsonFactory.getSingletonGson().toJson(mAllData.get(position))));
                    goodsPic = "";
                } else {
                    goodsPic = mAllData.get(position).skus.get(0).pic;
                    if (StringUtil.isEmpty(goodsPic)) {
                        for (SkuCheckModel model : mAllData.get(position).skus) {
                            if (!StringUtil.isEmpty(model.pic)) {
                                goodsPic = model.pic;
                                break;
                            }
                        }
                    }
                }
                ((BaseActivity) getContext()).gotoShowRoundImgActUrl(goodsPic, mGoodsImg, 10);
                // Base price follows the selected color, and only for sale orders with
                // showBasePrice on.
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().showBasePrice) {
                    mBasePriceText.setText(getMaxBasePrice(mAllData.get(position)));
                }
                // The bulk field shows the value last stored for this color, not a sum of its SKU
                // quantities.
                mAllQtyEdit.setText(mAllData.get(position).colorCheckedQty + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mAllQtyEdit.addTextChangedListener(new FloatTextWatcher(6, 0) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Text color follows the sign of the parsed value, with separate colors for zero,
                // positive and negative. The branch below replaces the first assignment.
                mAllQtyEdit.setTextColor(!mAllQtyEdit.getText().toString().contains("-") ? Color.parseColor("#333333") : Color.parseColor("#04C56A"));
                if (StringUtil.toInt(mAllQtyEdit.getText().toString()) == 0) {
                    mAllQtyEdit.setTextColor(Color.parseColor("#999999"));
                } else if (StringUtil.toInt(mAllQtyEdit.getText().toString()) > 0) {
                    mAllQtyEdit.setTextColor(Color.parseColor("#D9353C"));
                } else {
                    mAllQtyEdit.setTextColor(Color.parseColor("#04C56A"));
                }
                // Acts only while the field is focused, which needs a tap first. So setText calls
                // from paging, switching or doAllQtyChange never write quantities back.
                if (mAllQtyEdit.isFocused()) {
                    BillingDataManager billingDataManager = BillingDataManager.getInstance();
                    // 当前为采购单出库
                    boolean task1 = !mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.OUT;
                    // 当前为销售退货
                    boolean task2 = mIsFromBillingPage && fragmentList.get(mViewPager.getCurrentItem()).getBillType() == BillType.RETURN;
                    // For purchase-order outbound (outside billing) or a return page (in billing),
                    // a positive entry gets a "-" prefix. That setText fires this watcher again
                    // with a negative value, which takes the else branch. Example: typing 3
                    // becomes -3, and doAllQtyChange(-3, false) runs on the second pass.
                    if ((task1 || task2) && StringUtil.toInt(mAllQtyEdit.getText().toString()) > 0) {
                        mAllQtyEdit.setText("-" + mAllQtyEdit.getText().toString());
                        // setText moves the cursor, so it is put back at the end once the new text
                        // has settled.
                        mAllQtyEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAllQtyEdit.setSelection(mAllQtyEdit.getText().toString().length());
                            }
                        }, 100);
                    } else {
                        // Passes false because the field already shows qty; rewriting it would
                        // fire this watcher again.
                        doAllQtyChange(StringUtil.toInt(mAllQtyEdit.getText().toString()), false);
                    }
                }
            }
        });
        // Not focusable until clicked, so the keypad, not the system keyboard, edits it. The
        // keypad's onDismiss makes it non-focusable again.
        mAllQtyEdit.setFocusable(false);
        mAllQtyEdit.setFocusableInTouchMode(false);
        mAllQtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    BillingDataManager billingDataManager = BillingDataManager.getInstance();
                    // Purchase-order inbound outside billing, or a sale page in billing, allows
                    // only non-negative amounts, so the minus key is blanked. Every other case
                    // shows it.
                    if (!mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.IN ||
                            (mIsFromBillingPage && fragmentList.get(mViewPager.getCurrentItem()).getBillType() == BillType.SALE)) {
                        // 当前为采购单入库或销售下单，不显示负号键
                        mKeyBordView.setPointText("");
                    } else {
                        mKeyBordView.setPointText("-");
                    }
                    mKeyBordView.bindEdit(mAllQtyEdit);
                }
            }
        });
        mAllQtyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is enabled just before it is requested; requestFocus has no effect on a
                // non-focusable view.
                mAllQtyEdit.setFocusable(true);
                mAllQtyEdit.setFocusableInTouchMode(true);
                mAllQtyEdit.requestFocus();
                mKeyBordView.bindEdit(mAllQtyEdit);
            }
        });
        mKeyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the cross grid with ALL or GROUP checking, one value applies to many cells,
                // so commit only closes the keypad.
                if (mCrossLayout.getVisibility() == View.VISIBLE && mGoodsCrossSkusAdapter.getCheckTypeEnum() != CheckTypeEnum.NORMAL) {
                    mKeyBordView.dismiss();
                    return;
                }
                // Otherwise commit moves to the next quantity input: downward in the page layout,
                // rightward in the cross grid. If the bulk field or nothing holds focus, the
                // keypad closes.
                View focus = parentView.findFocus();
                if (focus != null && focus != mAllQtyEdit) {
                    int direction = mNormalLayout.getVisibility() == View.VISIBLE ? View.FOCUS_DOWN : View.FOCUS_RIGHT;
                    // In the grid, each quantity cell carries its adapter index as a tag under
                    // R.id.tv_qty_size.
                    if (focus != null && focus.getId() == R.id.tv_qty_size && direction == View.FOCUS_RIGHT) {
                        int foucusIndex = (int) focus.getTag(R.id.tv_qty_size);
                        List<SkuCheckModel> datas = mGoodsCrossSkusAdapter.getData();
                        // On the last cell, control falls through to closing the keypad.
                        if (foucusIndex < datas.size() - 1) {
                            datas.get(foucusIndex).isSelected = false;
                            boolean hasData = false;
                            int nextIndex = foucusIndex + 1;
                            // Skips placeholder cells that have no skuId. If none is found, the
                            // loop stops at the last index, and that cell is selected. Example: 6
                            // cells, focus on 2, cells 3 and 4 empty: the loop reaches 5 and
                            // selects it.
                            while (!hasData && nextIndex < datas.size() - 1) {
                                if (!StringUtil.isEmpty(datas.get(nextIndex).skuId)) {
                                    hasData = true;
                                    break;
                                }
                                nextIndex++;
                            }
                            datas.get(nextIndex).isSelected = true;
                            // The cell may not be laid out yet; in that case only its selection
                            // flag changes.
                            EditText nextEdit = (EditText) mGoodsCrossSkusAdapter.getViewByPosition(nextIndex, R.id.tv_qty_size);
                            if (nextEdit != null) {
                                nextEdit.requestFocus();
                            }
                            return;
                        }
                    } else {
                        // Sale-price fields sit between quantity fields. When the search moves
                        // from another field onto a price, it jumps to the quantity on that
                        // price's right. If no quantity is there, control drops to closing the
                        // keypad.
                        View next = ((RelativeLayout) parentView).focusSearch(focus, direction);
                        if (next != null) {
                            if (next.getId() == R.id.tv_sale_price && focus.getId() != R.id.tv_sale_price) {// 需要跳过卡片
                                View nextSibling = ((RelativeLayout) parentView).focusSearch(next, View.FOCUS_RIGHT);
                                if (nextSibling != null && nextSibling.getId() == R.id.tv_qty_size) {
                                    nextSibling.requestFocus();
                                    return;
                                }
                            } else {
                                next.requestFocus();
                                return;
                            }
                        }
                    }
                }
                mKeyBordView.dismiss();
            }
        });
        mKeyBordView.setOnShowListener(new KeyBordView.OnShowListener() {
            @Override
            public void onShow() {
                // Offset is the keypad height minus twice the commit button height minus 10 dp.
                // Example: keypad 600 px, button 120 px, 10 dp = 30 px gives 600 - 240 - 30 = 330.
                // onDismiss animates with the same offset in reverse.
                int i = mKeyBordView.getHeight() - mCommitBtn.getHeight() * 2 - ViewUtil.dp2px(getContext(), 10);
                Animator.translate(parentView, 0f, 0f, parentView.getTop() + i, parentView.getTop(), 200);
            }

            @Override
            public void onDismiss() {
                int i = mKeyBordView.getHeight() - mCommitBtn.getHeight() * 2 - ViewUtil.dp2px(getContext(), 10);
                Animator.translate(parentView, 0f, 0f, parentView.getTop(), parentView.getTop() + i, 200);
                // Makes the bulk field non-focusable again, so its watcher stays passive until the
                // next tap.
                mAllQtyEdit.setFocusable(false);
                mAllQtyEdit.setFocusableInTouchMode(false);
            }
        });
    }

    public void setAllData(List<ColorSkusModel> allData) {
        // Leaves everything unchanged when the list is empty or its first color has no SKUs; in
        // that case no pages are built.
        if (allData == null || allData.isEmpty()) {
            return;
        }
        if (allData.get(0).skus == null || allData.get(0).skus.isEmpty()) {
            return;
        }
        if (mIsFromBillingPage) {
            // The fastjson round trip gives mAllData separate objects, so edits stay off the
            // original list kept in resourceData.
            this.resourceData = allData;
            // 深度拷贝
            String valueString = JSON.toJSONString(allData);
            mAllData = JSON.parseArray(valueString, ColorSkusModel.class);
        } else {
            // Shares the caller's list; on the search page the aggregate model below is inserted
            // into that same list.
            mAllData = allData;
        }
        mHasSize = hasSize(allData);
        mSpecTipText.setText(mHasSize ? "尺码" : "颜色");
        // With sizes there is one page per color, plus "全部" on the search page; without sizes
        // there is a single page.
        if (mHasSize) {
            // 有尺码
            int offset = 0;
            if (mIsFromSearchPage) {
                // 搜索页增加一个“全部”
                offset = 1;
            }
            // Example: 3 colors on the search page give colors of length 4, with "全部" at 0 and the
            // color names at 1 to 3. mAllData also grows to 4 once the aggregate is inserted, so
            // page indices match model indices.
            colors = new String[allData.size() + offset];
            if (mIsFromSearchPage) {
                colors[0] = "全部";
            }
            ColorSkusModel colorSkusModel = null;
            if (mIsFromSearchPage) {
                colorSkusModel = new ColorSkusModel();
                colorSkusModel.skus = new ArrayList<SkuCheckModel>();
            }
            for (int i = 0; i < mAllData.size(); i++) {
                colors[offset + i] = mAllData.get(i).color;
                if (mIsFromSearchPage) {
                    // Overwritten on every pass, so the aggregate ends up with the last color's
                    // picture.
                    colorSkusModel.goodsPic = mAllData.get(i).goodsPic;// 随便设置一个goodspic
                    // The aggregate holds the same SKU objects as the color models, so an edit on
                    // either page shows on both. calucateQtyAndAmount and setMuilQty skip it to
                    // avoid counting those SKUs twice.
                    colorSkusModel.skus.addAll(mAllData.get(i).skus);
                }
            }
            if (mIsFromSearchPage) {
                mAllData.add(0, colorSkusModel);
            }
            // Keeps every page's fragment alive, so edits made on one color survive paging.
            mViewPager.setOffscreenPageLimit(mAllData.size());
            // A selectedColor argument replaces colorPosition with its index in colors, which
            // counts the "全部" slot.
            if (!StringUtil.isEmpty(mSelectedColor)) {
                for (int i = 0; i < colors.length; i++) {
                    if (colors[i].equals(mSelectedColor)) {
                        colorPosition = i;
                        break;
                    }
                }
            }
            initData();
        } else {
            // The single page has an empty label; notifyPageData gives it every SKU from all
            // groups.
            colors = new String[1];
            colors[0] = "";
            initData();
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {
        colorCheckManager.initData(colors);
        notifyPageData();
        // Item id and the highest price are taken across every group, not just the first one.
        if (mAllData.size() > 0 && mAllData.get(0).skus.size() > 0) {
            mIIdText.setText(mAllData.get(0).skus.get(0).iId);
            mGoodsPriceText.setText(getMaxPrice());
        }
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().showBasePrice) {
            mBasePriceText.setText(getMaxBasePrice(mAllData.get(0)));
        }

        // 不显示供应商时调整内容区上边距
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
        // Supplier row shows when showSupplier is on or the user is a manager, and only if the
        // first SKU has a supplierName. When hidden, a reported screen height above 1000 adds a 20
        // dp top margin to the content.
        if ((BillingDataManager.getInstance().showSupplier || UserInfoManager.getIsManager()) &&
                !(mAllData.get(0).skus.size() <= 0 || StringUtil.isEmpty(mAllData.get(0).skus.get(0).supplierName))) {
            mSupplierText.setText(mAllData.get(0).skus.get(0).supplierName);
            ((View) mSupplierText.getParent()).setVisibility(View.VISIBLE);
            contentLp.topMargin = ViewUtil.dp2px(getActivity(), 0);
        } else {
            ((View) mSupplierText.getParent()).setVisibility(View.GONE);
            if (ScreenUtil.getInstance(getActivity()).getScreenHeight() > 1000) {
                contentLp.topMargin = ViewUtil.dp2px(getActivity(), 20);
            } else {
                contentLp.topMargin = ViewUtil.dp2px(getActivity(), 0);
            }
        }
        mContentLayout.setLayoutParams(contentLp);
        // Reads skus.get(0) with no size check. It relies on the first model having SKUs, which
        // holds for the caller's first color and for the aggregate built from all colors.
        mGoodsNameText.setText(mAllData.get(0).skus.get(0).name);
        String goodsPic = mAllData.get(0).goodsPic;
        if (StringUtil.isEmpty(goodsPic)) {
            for (SkuCheckModel model : mAllData.get(0).skus) {
                if (!StringUtil.isEmpty(model.pic)) {
                    goodsPic = model.pic;
                    break;
                }
            }
        }
        ((BaseActivity) getContext()).gotoShowRoundImgActUrl(goodsPic, mGoodsImg, 10);

        // A non-empty tip from UpdateOrderUtil hides the bulk input and, through isFirstPage,
        // skips building the grid.
        boolean isFirstPage = StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString());
        if (!StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString())) {
            parentView.findViewById(R.id.layout_intput_all).setVisibility(View.GONE);
        }
        String justSetting = "normal";
        // The cross grid is built only when sizes exist, outside switch mode, and without that
        // update tip.
        if (mHasSize && (mPopuIndex != PEIFAHUO_SWITCH_SKU && isFirstPage)) {// 不是配货第二步，没有尺码也不需要交叉
            mRecycleView = parentView.findViewById(R.id.recyclerView);
            List<ColorSkusModel> tempAllData = new ArrayList<>();
            tempAllData.addAll(mAllData);
            // Drops the aggregate, or any first model with an empty color, so the grid has one row
            // per real color.
            if (StringUtil.isEmpty(tempAllData.get(0).color)) {// 这里先移除实际没含义的模型
                tempAllData.remove(0);
            }
            if (tempAllData.isEmpty()) {
                return;
            }
            // Span count is the first color's SKU count, and SKUs are appended color after color.
            // Rows line up with colors only when each color lists the same number of SKUs in the
            // same size order. Example: 3 colors × 4 sizes give 12 cells in 3 rows of 4.
            mRecycleView.setLayoutManager(new GridLayoutManager(getContext(), tempAllData.get(0).skus.size()));
            mGoodsCrossSkusAdapter = new GoodsCrossSkusAdapter(1);
            mGoodsCrossSkusAdapter.bindToRecyclerView(mRecycleView);
            mGoodsCrossSkusAdapter.setKeyBordView(mKeyBordView);
            mGoodsCrossSkusAdapter.setIsFromBillingPage(mIsFromBillingPage);
            ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
            // The first SKU of each color stands for that color in the left-hand color column.
            ArrayList<SkuCheckModel> colorCheckModels = new ArrayList<>();
            for (ColorSkusModel model : tempAllData) {
                skuCheckModels.addAll(model.skus);
                if (model.skus != null && !model.skus.isEmpty()) {
                    colorCheckModels.add(model.skus.get(0));
                }
            }
            mGoodsCrossSkusAdapter.setNewData(skuCheckModels);

            // 设置内容
            LinearLayout tipLinearLayout = (LinearLayout) parentView.findViewById(R.id.layout_spec);
            tipLinearLayout.removeAllViews();
            // One header label per size of the first color. A double-tap on a label sets the whole
            // size column through setMuilQty, but only on the search page.
            for (SkuCheckModel sku : tempAllData.get(0).skus) {
                View tipView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_sku_size_tipnew, null);
                ((TextView) tipView.findViewById(R.id.tv_qty_size)).setText(sku.size);
                tipLinearLayout.addView(tipView);
                tipView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                tipView.setOnTouchListener(new OnMultiTouchListener(new OnMultiTouchListener.DoubleClickCallback() {
                    @Override
                    public void onDoubleClick(View view) {
                        if (mIsFromSearchPage) {
                            setMuilQty("", sku.size);
                        }
                    }
                }));
            }

            RecyclerView recyclerViewColor = (RecyclerView) parentView.findViewById(R.id.recyclerView_color);
            recyclerViewColor.setLayoutManager(new LinearLayoutManager(getContext()));
            GoodsCrossSkusAdapter colorSkusAdapter = new GoodsCrossSkusAdapter(0);
            // A double-tap on a color cell sets that color's whole row. The cell view's tag holds
            // the color name.
            colorSkusAdapter.setOnMultiTouchListener(new OnMultiTouchListener(new OnMultiTouchListener.DoubleClickCallback() {
                @Override
                public void onDoubleClick(View view) {
                    String color = (String) view.getTag();
                    if (color != null && mIsFromSearchPage) {
                        setMuilQty(color, "");
                    }
                }
            }));
            colorSkusAdapter.bindToRecyclerView(recyclerViewColor);
            colorSkusAdapter.setIsFromBillingPage(mIsFromBillingPage);
            colorSkusAdapter.setNewData(colorCheckModels);
            mSwitchBtn.setVisibility(View.VISIBLE);
            // 同步滚动
            recyclerViewColor.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        mRecycleView.scrollBy(dx, dy);
                    }
                }
            });
            mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerViewColor.scrollBy(dx, dy);
                    }
                }
            });
            // The stored choice decides the starting layout. "cross" clicks the switch button,
            // which also stores and logs the choice. The early return above skips this and the
            // logging below.
            justSetting = JustSP.getInstance().getJustSetting("chooseSkuType");
            if (justSetting.equals("cross")) {
                mSwitchBtn.callOnClick();
            }
        }

        // Normal starts are logged here; cross starts are logged by the switch click.
        if (justSetting.equals("normal")) {
            addEvent(justSetting);
        }
    }

    /**
     * Sets one quantity on every cell of a color row (colorStr) or a size column (sizeStr).
     * Clearing a checkbox and calling callOnClick runs mClickListener, whose setCheckType returns
     * the grid to NORMAL checking.
     */
    private void setMuilQty(String colorStr, String sizeStr) {
        if (mAllData != null) {
            if (mAllCheckBox.isChecked()) {
                mAllCheckBox.setChecked(false);
                mAllCheckBox.callOnClick();
            }
            if (mGroupCheckBox.isChecked()) {
                mGroupCheckBox.setChecked(false);
                mGroupCheckBox.callOnClick();
            }
            boolean isSetFirst = false;
            int maxQty = 0;
            ArrayList<SkuCheckModel> chooseModels = new ArrayList<>();
            Map<String, Integer> qtys = new HashMap<String, Integer>();
            String inputQty = "";

            for (ColorSkusModel colorSkusModel : mAllData) {
                // Skips the aggregate, whose SKUs are the same objects as the colors' and would
                // otherwise be counted twice.
                if (StringUtil.isEmpty(colorSkusModel.color)) {
                    continue;
                }
                for (SkuCheckModel model : colorSkusModel.skus) {
                    // Clears selection on every SKU, so only the first match ends up selected.
                    model.isSelected = false;
                    if ((!StringUtil.isEmpty(sizeStr) && sizeStr.equals(model.size)) || (!StringUtil.isEmpty(colorStr) && colorStr.equals(model.color))) {
                        // 相同的多的优先，相同多的相同情况下，数量多的优先
                        if (model.checkedQty != 0) {
                            // Counts how many matching cells share each non-zero quantity; the key
                            // is the quantity as a string.
                            if (qtys.containsKey(model.checkedQty + "")) {
                                qtys.put(model.checkedQty + "", qtys.get(model.checkedQty + "") + 1);
                            } else {
                                qtys.put(model.checkedQty + "", 1);
                            }
                        }
                        EditText inputEdit = mKeyBordView.getInputEdit();
                        // Remembers the quantity of the matching cell the keypad is currently
                        // bound to.
                        if (inputEdit != null && inputEdit.getTag() != null && ((SkuCheckModel) inputEdit.getTag()).skuId.equals(model.skuId)) {
                            inputQty = model.checkedQty + "";
                        }
                        if (isSetFirst == false) {
                            model.isSelected = true;
                            isSetFirst = true;
                        }
                        if (maxQty < model.checkedQty) {
                            maxQty = model.checkedQty;
                        }
                        chooseModels.add(model);
                    }
                }
            }
            // Picks the value to apply: the most frequent non-zero quantity held by at least two
            // cells, with the larger value winning ties. Failing that, the bound cell's quantity;
            // failing that, the largest quantity (never below 0). Example: 2,2,2,5 gives 2;
            // 2,2,3,3 gives 3; 4 and 6 with no bound cell gives 6.
            String maxQtyStr = getMaxQtyStr(qtys);
            if (!StringUtil.isEmpty(maxQtyStr)) {
                maxQty = StringUtil.toInt(maxQtyStr);
            } else if (!StringUtil.isEmpty(inputQty)) {
                maxQty = StringUtil.toInt(inputQty);
            }
            for (SkuCheckModel chooseModel : chooseModels) {
                // Placeholder cells without a skuId keep their value.
                if (!StringUtil.isEmpty(chooseModel.skuId)) {
                    chooseModel.checkedQty = maxQty;
                }
            }
            mGoodsCrossSkusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Iterates a HashMap in no fixed order. Ranking by count, then by numeric value, gives the
     * same result in any order. Returns "" when no quantity occurs more than once.
     */
    private String getMaxQtyStr(Map<String, Integer> qtys) {
        String result = "";
        int timesMax = 0;
        for (String str : qtys.keySet()) {
            int times = qtys.get(str);
            if (times > 1) {
                if (timesMax < times) {
                    result = str;
                    timesMax = times;
                } else if (timesMax == times) {
                    if (StringUtil.toInt(result) < StringUtil.toInt(str)) {
                        result = str;
                    }
                }
            }
        }
        return result;
    }

    private void addEvent(String justSetting) {
        // Sends the Umeng event "release-billing" with the layout choice as a key, and company and
        // user labels tagged with that choice.
        Map<String, Object> map = new HashMap<>();
        map.put(justSetting, 1);
        map.put("company", UserInfoManager.getUCoName() + "-" + justSetting);
        map.put("user", UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName() + "-" + justSetting);
        MobclickAgent.onEventObject(getContext(), "release-billing", map);
    }

    /**
     * view的监听
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIvClose) {
                GoodsPopu.this.dismiss();
            } else if (v == mGoodsPriceText) {
                // 输入价格
                PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                    @Override
                    public void onCheckPwdSuccess() {
                        JhtDialog.showInput(getActivity(), "商品改价", "请输入该商品的价格", new JhtDialog.OnInputCommitListener() {
                            @Override
                            public void onInputCommit(String inputString) {
                                if (StringUtil.isEmpty(inputString)) {
                                    return;
                                }
                                for (ColorSkusModel colorSkusModel : mAllData) {
                                    for (SkuCheckModel skusModel : colorSkusModel.skus) {
                                        // Only price is written; costPrice, which non-sale orders
                                        // use for totals, is left as it was.
                                        skusModel.price = inputString;
                                    }
                                }
                                // Page fragments are refreshed only while the page layout is
                                // visible; the grid is refreshed when the switch button shows it.
                                if (mNormalLayout.getVisibility() == View.VISIBLE) {
                                    for (SkusFragment model : fragmentList) {
                                        model.notyfyData();
                                    }
                                }
                                mGoodsPriceText.setText(inputString);
                                ((BaseActivity) getActivity()).playEnd();
                            }
                        });
                    }

                    @Override
                    public void onCheckPwdFail() {

                    }
                });
            } else {
                BillingDataManager billingDataManager = BillingDataManager.getInstance();
                if (v == mSwitchBtn) {
                    // Detaches the keypad from any edit before that edit's layout is hidden.
                    mKeyBordView.bindEdit(null);
                    mNormalLayout.setVisibility(mNormalLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    mCrossLayout.setVisibility(mCrossLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    // Stores the new layout so the next dialog opens with it, as read in initData.
                    JustSP.getInstance().addJustSetting("chooseSkuType", mNormalLayout.getVisibility() == View.VISIBLE ? "normal" : "cross");
                    addEvent(mNormalLayout.getVisibility() == View.VISIBLE ? "normal" : "cross");
                    if (mNormalLayout.getVisibility() == View.VISIBLE) {
                        for (SkusFragment model : fragmentList) {
                            model.notyfyData();
                        }
                        notifyAllColorBage();
                        if (billingDataManager.orderType == OrderType.SALE_ORDER && billingDataManager.showBasePrice) {
                            mBasePriceText.setText(getMaxBasePrice(mAllData.get(mViewPager.getCurrentItem())));
                        }
                    } else {
                        // Entering the grid in NORMAL check mode marks the first SKU that has a
                        // skuId as selected.
                        if (mGoodsCrossSkusAdapter.getCheckTypeEnum() == CheckTypeEnum.NORMAL) {// 选中第一个有效sku

                            for (int i = 0; i > -1 && i < mGoodsCrossSkusAdapter.getData().size(); i++) {
                                SkuCheckModel skuCheckModel = mGoodsCrossSkusAdapter.getData().get(i);
                                if (!StringUtil.isEmpty(skuCheckModel.skuId)) {
                                    skuCheckModel.isSelected = true;
                                    break;
                                }
                            }
                        }
                        mGoodsCrossSkusAdapter.setIsDoingWitch(true);
                        mGoodsCrossSkusAdapter.notifyDataSetChanged();
                        if (billingDataManager.orderType == OrderType.SALE_ORDER && billingDataManager.showBasePrice) {
                            mBasePriceText.setText(getMaxBasePrice(null));
                        }
                    }
                    // Resets the bulk value to 0 for every color and the field; per-SKU quantities
                    // are kept.
                    mAllQtyEdit.setText("0");
                    for (ColorSkusModel model : mAllData) {
                        model.colorCheckedQty = 0;
                    }
                } else {
                    // The two checkboxes are mutually exclusive; the one just clicked keeps its
                    // own state.
                    if (v == mAllCheckBox) {
                        // 全部的
                        if (mGroupCheckBox.isChecked()) {
                            mGroupCheckBox.setChecked(false);
                        }
                        setCheckType();
                    } else if (v == mGroupCheckBox) {
                        // 分组的
                        if (mAllCheckBox.isChecked()) {
                            mAllCheckBox.setChecked(false);
                        }
                        setCheckType();
                    } else {
                        // 全部的加减
                        int qty = StringUtil.toInt(mAllQtyEdit.getText().toString());
                        String inStrToast = billingDataManager.orderType == OrderType.SALE_ORDER ? "销售" : "进仓";
                        String outStrToast = billingDataManager.orderType == OrderType.SALE_ORDER ? "退货" : "退仓";
                        // 判断能否变成0或负数

                        if (v == mAddBtn) {
                            // 当前为采购单出库
                            boolean task1 = !mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.OUT;
                            // 当前为销售退货
                            boolean task2 = mIsFromBillingPage && fragmentList.get(mViewPager.getCurrentItem()).getBillType() == BillType.RETURN;
                            if ((task1 || task2) && qty == 0) {
                                ((BaseActivity) getContext()).showToast(outStrToast + "数量不能为正数");
                                return;
                            }
                            qty = qty + 1;
                            ((BaseActivity) getContext()).playAdd();
                        } else if (v == mMinusBtn) {
                            // 当前为采购单入库
                            boolean task1 = !mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.IN;
                            // 当前为销售下单
                            boolean task2 = mIsFromBillingPage && fragmentList.get(mViewPager.getCurrentItem()).getBillType() == BillType.SALE;
                            if ((task1 || task2) && qty == 0) {
                                ((BaseActivity) getContext()).showToast(inStrToast + "数量不能为负数");
                                return;
                            }
                            qty = qty - 1;
                            ((BaseActivity) getContext()).playMul();
                        }
                        // Passes true, so the new value is written back to the bulk field before
                        // the SKUs are updated.
                        doAllQtyChange(qty, true);
                        View focus = parentView.findFocus();
                        // Clears focus from whichever input held it.
                        if (focus != null) {
                            focus.clearFocus();
                        }
                    }
                }
            }
        }
    };

    public void setOnCommitClickListener(
            View.OnClickListener onCommitClickListener) {
        // Must be called before the dialog creates its view; see the field for why.
        this.onCommitClickListener = onCommitClickListener;
    }

    /**
     * 是否有尺码
     */
    private boolean hasSize(List<ColorSkusModel> allData) {
        // Returns true as soon as any SKU in any group has a non-empty size.
        for (ColorSkusModel data : allData) {
            for (SkuCheckModel skuCheckModel : data.skus) {
                if (!StringUtil.isEmpty(skuCheckModel.size)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取第一款的最高价
     */
    private String getMaxPrice() {
        // Shows "***" when cost prices apply and the user may not see them.
        if (OrderType.isUserCostPrice() && !UserConfigManager.getIsShowCostPrice()) {
            return "***";
        }
        ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
        for (ColorSkusModel skusModel : mAllData) {
            skuCheckModels.addAll(skusModel.skus);
        }
        String maxPrice = "0";
        // Uses price for sale orders and costPrice otherwise. Values are compared as floats, but
        // the stored string is kept. The aggregate's duplicate SKUs cannot change a maximum. If no
        // price is above 0, the result comes from "0".
        for (SkuCheckModel skusModel : skuCheckModels) {
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                if (StringUtil.toFloat(skusModel.price) > StringUtil.toFloat(maxPrice)) {
                    maxPrice = skusModel.price;
                }
            } else {
                if (StringUtil.toFloat(skusModel.costPrice) > StringUtil.toFloat(maxPrice)) {
                    maxPrice = skusModel.costPrice;
                }
            }
        }
        return CurrencyUtil.div(maxPrice, "1", 2);
    }

    /**
     * 获取第一款的最高BasePrice
     */
    private String getMaxBasePrice(ColorSkusModel selectedColorItem) {
        ArrayList<SkuCheckModel> skuCheckModels;
        // A null argument means all colors, as used by the grid; a model means only that page's
        // SKUs.
        if (selectedColorItem != null) {
            skuCheckModels = selectedColorItem.skus;
        } else {
            skuCheckModels = new ArrayList<>();
            for (ColorSkusModel skusModel : mAllData) {
                skuCheckModels.addAll(skusModel.skus);
            }
        }
        String maxPrice = "0";
        for (SkuCheckModel skusModel : skuCheckModels) {
            if (StringUtil.toFloat(skusModel.basePrice) > StringUtil.toFloat(maxPrice)) {
                maxPrice = skusModel.basePrice;
            }
        }
        return CurrencyUtil.div(maxPrice, "1", 2);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: transparent background, bottom gravity and full width are applied
        // again over the dialog's defaults.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            DisplayMetrics metrics = new DisplayMetrics();
            if (getActivity() != null) {
                WindowManager manager = getActivity().getWindowManager();
                if (manager != null) {
                    manager.getDefaultDisplay().getMetrics(metrics);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.BOTTOM;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);//需要重新设置一遍
                }
            }
        }
    }

    /**
     * Flattens all groups into one list in group order; used for the single page when there are no
     * sizes.
     */
    private ArrayList<SkuCheckModel> getAllSkuModels(List<ColorSkusModel> allData) {
        ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
        for (ColorSkusModel skusModel : allData) {
            for (SkuCheckModel skuCheckModel : skusModel.skus) {
                skuCheckModels.add(skuCheckModel);
            }
        }
        return skuCheckModels;
    }

    /**
     * Page count comes from colors, and the fragments come from fragmentList; notifyPageData fills
     * fragmentList with exactly one fragment per label, so the two stay the same length.
     */
    class SkusAdapter extends FragmentPagerAdapter {
        public SkusAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for this page, which notifyPageData keeps in
            // fragmentList.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentList.get(position).toString();
        }

    }

    private void notifyPageData() {
        // Rebuilds every page fragment from the current models and then refreshes the adapter.
        fragmentList.clear();
        for (int i = 0; i < colors.length; i++) {
            SkusFragment skusFragment = new SkusFragment();
            // A first model with an empty color (the aggregate, or the single no-size group) makes
            // the first page list every SKU.
            if (i == 0 && StringUtil.isEmpty(mAllData.get(0).color)) {// 第一个卡片显示所有sku
                skusFragment.setShowAllSkus(true);
            }
            skusFragment.setHasSize(mHasSize);
            if (mPopuIndex == PEIFAHUO_SWITCH_SKU) {
                skusFragment.setmSwitchSkuId(mSwitchedSkuId);
            }
            skusFragment.setKeyBordView(mKeyBordView);
            skusFragment.setIsFromBillingPage(mIsFromBillingPage);
            // With sizes, each page gets its own color's SKUs; without sizes, the single page gets
            // every SKU.
            if (mHasSize) {
                skusFragment.setData(mAllData.get(i).skus);
            } else {
                skusFragment.setData(getAllSkuModels(mAllData));
            }
            fragmentList.add(i, skusFragment);
        }
        mPageAdapter.notifyDataSetChanged();
        // 页面加载完成后
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GoodsPopu.this.mHasSize) {
                    // 有尺码
                    fragmentList.get(GoodsPopu.this.colorPosition).showIme(0);
                } else {
                    // 无尺码
                    fragmentList.get(0).showIme(GoodsPopu.this.colorPosition);
                }
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView, so a destroyed dialog no longer receives page
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SkuCheckChangeMessage skuCheckChangeMessage) {
        // 商品列表数据变化
        if (skuCheckChangeMessage.doCommit) {
            mCommitBtn.callOnClick();
            return;
        }
        // Badges are indexed by page, so the current item decides which badges are recomputed.
        int currentPosition = mViewPager.getCurrentItem();
        // On the aggregate page, shared SKUs change several colors at once, so every badge is
        // refreshed, and then the totals are recalculated.
        if (mIsFromSearchPage && StringUtil.isEmpty(mAllData.get(0).color) && currentPosition == 0) {
            // 颜色都选的情况下选全部
            for (int i = 0; i < colors.length; i++) {
                notifyPositionColorBage(i);
            }
            calucateQtyAndAmount();
        } else {
            if (mIsFromSearchPage && StringUtil.isEmpty(mAllData.get(0).color) && currentPosition != 0) {
                // 颜色都选的情况下不选全部，同时更新“全部”的角标
                notifyPositionColorBage(0);
            }
            // The current color's badge is always recomputed, followed by the totals.
            notifyPositionColorBage(currentPosition);
            calucateQtyAndAmount();
        }
    }

    private void notifyPositionColorBage(int currentPosition) {
        // Same guard as in onPageSelected: an index past the models logs, shows a toast and closes
        // the dialog.
        if (currentPosition >= mAllData.size()) {
            UMengEvent.addCatchErrorEvent(getActivity(), "goodsPopu+notifyPositionColorBage", mAllData.get(0).skus.get(0).iId);
            ToastUtil.getInstance().showToast("出现未知异常，请重新选择商品");
            GoodsPopu.this.dismiss();
            return;
        }
        int totalQty = 0;
        // Badge counts magnitudes, so returns add up rather than cancel out. Example: quantities
        // 2, -3 and 0 give a badge of 5.
        for (SkuCheckModel skuCheckModel : mAllData.get(currentPosition).skus) {
            totalQty = totalQty + Math.abs(skuCheckModel.checkedQty);
        }
        colorCheckManager.notifyBage(currentPosition, totalQty);
    }

    private void notifyAllColorBage() {
        // Recomputes the badge for every page, then the totals once.
        for (int i = 0; i < colors.length; i++) {
            notifyPositionColorBage(i);
        }
        calucateQtyAndAmount();
    }

    private void setCheckType() {
        // ALL selects every cell that has a skuId. GROUP and NORMAL keep only the cell at the
        // adapter's focus index selected and clear the rest.
        List<SkuCheckModel> skuCheckModels = mGoodsCrossSkusAdapter.getData();
        if (mAllCheckBox.isChecked()) {
            mGoodsCrossSkusAdapter.setCheckTypeEnum(CheckTypeEnum.ALL);
            for (SkuCheckModel skuCheckModel : skuCheckModels) {
                if (!StringUtil.isEmpty(skuCheckModel.skuId)) {
                    skuCheckModel.isSelected = true;
                }
            }
        } else {
            if (mGroupCheckBox.isChecked()) {
                mGoodsCrossSkusAdapter.setCheckTypeEnum(CheckTypeEnum.GROUP);
            } else {
                mGoodsCrossSkusAdapter.setCheckTypeEnum(CheckTypeEnum.NORMAL);
            }
            for (int i = 0; i < skuCheckModels.size(); i++) {
                skuCheckModels.get(i).isSelected = i == mGoodsCrossSkusAdapter.getFoucusIndex();
            }
        }
        mGoodsCrossSkusAdapter.notifyDataSetChanged();
    }

    private void doAllQtyChange(int qty, boolean needCallBack) {
        int currentPosition = mViewPager.getCurrentItem();
        // Returns without changes when there are no models or the current page has no model.
        if (mAllData == null || mAllData.size() < currentPosition + 1) {
            return;
        }
        mAllData.get(currentPosition).colorCheckedQty = qty;
        // true writes the stored value back to the field (the button path); the text-watcher path
        // passes false because the field already shows it.
        if (needCallBack) {
            mAllQtyEdit.setText(mAllData.get(currentPosition).colorCheckedQty + "");
        }
        // With sizes, only the current color's SKUs change. Without sizes, every SKU in every
        // group changes.
        if (mHasSize) {
            for (SkuCheckModel skuCheckModel : mAllData.get(currentPosition).skus) {
                if (!StringUtil.isEmpty(skuCheckModel.skuId)) {
                    skuCheckModel.checkedQty = mAllData.get(currentPosition).colorCheckedQty;
                }
            }
        } else {
            for (ColorSkusModel skusModel : mAllData) {
                for (SkuCheckModel skuCheckModel : skusModel.skus) {
                    if (!StringUtil.isEmpty(skuCheckModel.skuId)) {
                        // Return lines in billing take the negated value. Example: a bulk value of
                        // 3 sets sale SKUs to 3 and return SKUs to -3.
                        if (mIsFromBillingPage && skuCheckModel.billType == BillType.RETURN) {// 销售切换退货
                            skuCheckModel.checkedQty = -mAllData.get(currentPosition).colorCheckedQty;
                        } else {
                            skuCheckModel.checkedQty = mAllData.get(currentPosition).colorCheckedQty;
                        }
                    }
                }
            }
        }
        fragmentList.get(currentPosition).notyfyData();
        // Fast badge estimate: bulk value times SKU count, as a magnitude, including cells without
        // a skuId. Example: -2 with 4 SKUs gives 8. The search-page refresh below may recompute it
        // exactly.
        colorCheckManager.notifyBage(currentPosition, Math.abs(mAllData.get(currentPosition).colorCheckedQty * mAllData.get(currentPosition).skus.size()));
        // On the search page, the aggregate shares SKUs with the colors. A change on "全部"
        // refreshes every badge; a change on a color refreshes the "全部" badge.
        if (mIsFromSearchPage) {
            if (StringUtil.isEmpty(mAllData.get(0).color)) {
                if (currentPosition == 0) {// 颜色都选的情况下选全部
                    for (int i = 0; i < colors.length; i++) {
                        notifyPositionColorBage(i);
                    }
                } else {
                    notifyPositionColorBage(0);// 更新“全部”
                }
            }
        }
        calucateQtyAndAmount();
    }

    private void calucateQtyAndAmount() {
        int totalQty = 0;
        String totalAmount = "0";
        boolean needDelectFirst = false;
        // Skips the first model only when it is the "全部" aggregate, whose SKUs would otherwise be
        // counted twice.
        if (colors != null && colors.length > 0 && colors[0].equals("全部") && mAllData != null && mAllData.size() > 0 && StringUtil.isEmpty(mAllData.get(0).color)) {
            needDelectFirst = true;
        }

        for (ColorSkusModel colorSkusModel : mAllData) {
            if (needDelectFirst) {
                needDelectFirst = false;
                continue;
            }
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                // Quantity adds magnitudes, while amount uses the signed quantity times price
                // (sale orders) or costPrice (others). Example: price 10 at qty 2 and price 10 at
                // qty -1 give a quantity of 3 and an amount of 10.
                totalQty = totalQty + Math.abs(skuCheckModel.checkedQty);
                String price = BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ? skuCheckModel.price : skuCheckModel.costPrice;
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, CurrencyUtil.multiplyBigDecimal(price, skuCheckModel.checkedQty + ""));
            }
        }
        mTotalQtyText.setText(totalQty + "");

        // Amount is masked with "***" under the same rule as getMaxPrice.
        if (OrderType.isUserCostPrice() && !UserConfigManager.getIsShowCostPrice()) {
            mTotalAmountText.setText("***");
        } else {
            mTotalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
        }

    }

    public List<ColorSkusModel> getAllData() {
        // 搜索时第一个是一个辅助模型，需要移除
        if (mAllData != null && mAllData.size() > 0 && StringUtil.isEmpty(mAllData.get(0).color) && colors.length > 1) {
            mAllData.remove(0);
        }
        return mAllData;
    }

    /**
     * 获取选中的
     */
    public List<SkuCheckModel> getSelectedData() {
        // Collects SKUs with a non-zero quantity and records each as initQty, adding them in group
        // order. Returns null once the running sum exceeds mSwitchSkuQty. Example: limit 5 with
        // quantities 3 and 3 reaches 6 on the second SKU and returns null, after both initQty
        // values have been written.
        List<SkuCheckModel> skuCheckModels = new ArrayList<>();
        int selectedQty = 0;
        for (ColorSkusModel colorSkusModel : mAllData) {
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (skuCheckModel.checkedQty != 0) {
                    skuCheckModel.initQty = skuCheckModel.checkedQty + "";
                    selectedQty = selectedQty + skuCheckModel.checkedQty;
                    if (selectedQty > mSwitchSkuQty) {
                        return null;
                    } else {
                        skuCheckModels.add(skuCheckModel);
                    }
                }
            }
        }
        return skuCheckModels;

    }

    /**
     * Optional callback from the caller; onDismiss forwards to it after the dialog's own handling.
     */
    DialogInterface.OnDismissListener onDismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base handling runs first, then the caller's listener, if one was set.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
