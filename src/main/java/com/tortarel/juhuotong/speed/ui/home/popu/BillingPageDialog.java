/*
 * Shows a bottom-sheet dialog for picking goods while an order is being written. A typed key,
 * entered through the custom keyboard or the IME, is looked up page by page in the local database.
 * Tapping a row fetches that style's SKUs from the server and opens a colour/size dialog. In list
 * mode with an empty key, a sale order can instead show server-side hot-sale goods or the
 * customer's purchase history, and each of those keeps its own page index and end flag. The sort,
 * list/window toggle, category filter and text watcher all funnel into doSearch, which resets the
 * controls and reloads page 1. Stock figures fetched on demand are kept in stockMap and merged
 * into later query results.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.KeyboardLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.net.utils.Platform;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore.InvisibleLoadMoreView;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.IIdStockModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity;
import com.tortarel.jht.midappfeaturesmodule.umengeventenum.USelectGoodModeEnum;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsNewActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.BillingPageAdapter;
import com.tortarel.juhuotong.speed.ui.home.fragment.BillingPageFragment;
import com.tortarel.juhuotong.speed.ui.modifyorder.ModifyBaseFragment;
import com.tortarel.juhuotong.speed.ui.modifyorder.ModifyOrderActivity;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * 开单选商品dialog
 */
public class BillingPageDialog extends BottomSheetDialog {

    /**
     * Static, so it is shared by every instance. When it is non-null, the saved tab is skipped and
     * "all" is checked, and the radio listener shows a copy of it. getGoods consumes it by nulling
     * it and returning an empty page, so the first query after it is set returns nothing.
     */
    public static List<ProductModel> putModels = null;

    /**
     * Replaced by a new instance each time showSkusDialog runs.
     */
    private BillingSkusDialog skusDialog;
    private RecyclerView mSearchRecyclerView;
    private BillingPageAdapter mSearchAdapter;
    /**
     * Local-database paging uses a 1-based index with offset (pageIndex - 1) * pageSize. For
     * example, page 3 starts at row 42. A page shorter than 21 rows is treated as the last one.
     */
    private int pageSize = 21;
    private int pageIndex = 1;
    private SmartRefreshLayout mSrl;
    private Activity activity;
    private View mChooseGoodsEmptyView;
    private View mHotEmptyView;
    private View mChooseGoodsEmptyView2;
    private EditText mSearchEdit;
    private KeyBordView mKeyBordView;
    private ImageView mTypeSwitchImg;
    private TextView mCategoryText;
    private View mChooseCategoryBtn;
    private View mToastLayout;
    private View mCloseToastBtn;
    private KeyboardLayout mKeyboardLayout;
    private BillingKeyBoardHelper mKeyBoardHelper;
    /**
     * NORMAL is the list layout and WINDOW is the grid showcase. The choice is persisted as the
     * boolean setting "skuShowTypeWindow".
     */
    private ShowType mShowType = ShowType.NORMAL;
    private RadioGroup mRadioGroup;
    private RadioButton mCustomerHistoryBuyBtn;
    /**
     * Picks what an empty key shows in NORMAL mode. WINDOW mode always falls through to the local
     * "all" query.
     */
    private GoodsShowTypeEnum mGoodsShowTypeEnum = GoodsShowTypeEnum.ALL;
    private TextView mSortBtn;
    /**
     * Adapter position of the last tapped row, or -1 when there is none. getSkus uses it to drop
     * that row if the server says the style is gone.
     */
    private int clickPosition = -1;
    /**
     * An ever-increasing counter whose remainder mod 3 picks the label: 0 is default, 1 is price
     * ascending, 2 is price descending. It is persisted as a string under "billGoodsSortType".
     */
    private int mSortType = 0;
    /**
     * Starts at -2, which differs from any id the group reports, including -1 for a cleared group.
     * So the first check() always runs the listener body.
     */
    public int lastCheckId = -2;
    private TextView mAddGoodBtn;
    private View mAddGoodBtn2;

    private CategoryDialog mCategoryDialog;
    private String mCategory = null;
    /**
     * Cache of hot-sale goods, filled by setHotsSaleGoodsList or getHotSaleGoods. It is reused
     * when the user switches back to the hot tab without refetching.
     */
    public List<ProductModel> mHotsSaleGoodsList;
    /**
     * Server page for hot-sale goods. mIsLoadHotEnd turns true once a page does not hold exactly
     * 20 items, or the cached list holds fewer than 20.
     */
    private int mHotPageIndex = 1;
    private boolean mIsLoadHotEnd = false;
    /**
     * Server paging for the customer-history tab. The end flag is set by a page with fewer than 20
     * items.
     */
    private int mCustomerBuyPageIndex = 1;
    private boolean mIsLoadCustomerBuyEnd = false;
    /**
     * Cached customer-history rows. Null or empty makes showEmptyKeyData fetch them again.
     */
    private ArrayList<ProductModel> HistoryCustomerBuyData;
    private View mCheckStockBtn;

    public enum ShowType {
        NORMAL, WINDOW
    }

    /**
     * For sale orders, the selected value is saved as a JSON string under "goodsShowTypeEnum" and
     * restored on the next opening.
     */
    public enum GoodsShowTypeEnum {
        HOT, ALL, CUSTOMER_HISTORT_BUY;
    }

    /**
     * setContentView must come before initView because every findViewById needs the layout.
     * initView must come before initListener because the listeners use those views. initListener's
     * check() calls can already start a local query or a hot-sale request. To restore window mode,
     * the toggle is clicked 100 ms later rather than setting state directly: the image starts
     * unselected, so one click flips it to WINDOW, re-saves the setting, resets the category and
     * reruns the search.
     */
    public BillingPageDialog(Activity context) {
        super(context, R.style.BottomSheetDialogStyle);
        setContentView(R.layout.popu_billing_page);

        initView();
        initListener();
        initDialog();
        //如果设置为橱窗展示，则延迟后点击切换按钮
        if (JustSP.getInstance().getJustSettingBoolean("skuShowTypeWindow", false)) {
            Platform.get().executeDelay(() -> mTypeSwitchImg.callOnClick(), 100L);
        } else {
            // Only list mode is logged here, because the toggle's click handler logs window mode
            // itself.
            UMengEvent.selectGoodMode(USelectGoodModeEnum.SEARCH_LIST_MODE);
        }
    }

    /**
     * The sheet container; it gets a transparent background and is handed to the keyboard helper.
     */
    View parentContent;

    /**
     * Binds views, restores the sort counter, builds the adapter with its three empty views, and
     * wires the scan, refresh, add-goods and stock buttons.
     */
    protected void initView() {
        mSortBtn = findViewById(R.id.tv_sort);
        ViewUtil.setRightBtnImg(mSortBtn, 0, 0, 15, 15);
        mSortType = StringUtil.toInt(JustSP.getInstance().getJustSetting("billGoodsSortType", "0"));
        setSortBtn();

        BillingDataManager dataManager = BillingDataManager.getInstance();
        // The Activity unwrapped from the dialog's context. Later casts to BaseActivity and
        // AppCompatActivity all rely on it.
        activity = scanForActivity(this.getContext());
        mCustomerHistoryBuyBtn = findViewById(R.id.btn_customer_history);
        //只有销售订单展示
        mCustomerHistoryBuyBtn.setVisibility(dataManager.orderType == OrderType.SALE_ORDER ? View.VISIBLE : View.GONE);
        mKeyBordView = findViewById(R.id.keyboard_view);
        // The keyboard's point key types "-" instead of a decimal point, and number formatting is
        // turned off, so the field takes style keys rather than amounts.
        mKeyBordView.setPointText("-");
        mKeyBordView.setNumberFormat(false);
        mTypeSwitchImg = findViewById(R.id.iv_type_switch);
        mCategoryText = findViewById(R.id.tv_category);
        mChooseCategoryBtn = findViewById(R.id.btn_choose_category);
        mSearchEdit = findViewById(R.id.ed_search);

        mKeyboardLayout = findViewById(R.id.keyboard_layout);
        parentContent = findViewById(R.id.design_bottom_sheet);
        mRadioGroup = findViewById(R.id.group);

        // The hint banner stays visible until its close button stores "hasClearSkuToast" as true.
        // After that it starts hidden.
        boolean hasClearSkuToast = JustSP.getInstance().getJustSettingBoolean("hasClearSkuToast", false);
        mToastLayout = findViewById(R.id.layout_toast);
        mToastLayout.setVisibility(hasClearSkuToast ? View.GONE : View.VISIBLE);
        mCloseToastBtn = findViewById(R.id.btn_close_toast);
        mKeyBoardHelper = new BillingKeyBoardHelper(activity, mKeyBordView, mSearchEdit, mKeyboardLayout, parentContent);
        mKeyBoardHelper.setHintView(findViewById(R.id.layout_hint));

        //扫码
        ImageView mScanImg = findViewById(R.id.iv_scan);
        ViewEKt.setNewVisibility(mScanImg, View.VISIBLE);
        // The scan activity is started from the host fragment, so its result goes to that fragment
        // and not to this dialog. The loop has no break, so each matching billing or modify
        // fragment starts it.
        mScanImg.setOnClickListener(v -> {
            final AppCompatActivity currentActivity = ActivityUtils.getCurrentActivity();

            if ((currentActivity instanceof MainActivity) || currentActivity instanceof ModifyOrderActivity) {
                List<Fragment> fragmentList = currentActivity.getSupportFragmentManager().getFragments();
                if (fragmentList != null && !fragmentList.isEmpty()) {
                    for (Fragment f : fragmentList) {
                        if (f instanceof BillingPageFragment || f instanceof ModifyBaseFragment) {
                            ScanActivity.startActivity((BaseFragment) f, "请扫描商品款号对应的二维码或条形码");
                        }
                    }
                }
            }
        });
        mSrl = findViewById(R.id.srl);
        // Reloads whichever source is on screen. Hot-sale (sale orders only) and customer history
        // restart from server page 1. Anything else re-downloads goods without clearing the sync
        // date. doSearch enables refresh only for an empty key.
        mSrl.setOnRefreshListener(refreshLayout -> {
            if (dataManager.orderType == OrderType.SALE_ORDER && mGoodsShowTypeEnum == GoodsShowTypeEnum.HOT && mShowType == ShowType.NORMAL) {
                mHotPageIndex = 1;
                mIsLoadHotEnd = false;
                getHotSaleGoods();
            } else if (mGoodsShowTypeEnum == GoodsShowTypeEnum.CUSTOMER_HISTORT_BUY && mShowType == ShowType.NORMAL) {
                mCustomerBuyPageIndex = 1;
                mIsLoadCustomerBuyEnd = false;
                getHistoryCustomerBuy();
            } else {
                uploadGoods(false);
            }
        });
        mSearchRecyclerView = findViewById(R.id.rv_search);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchAdapter = new BillingPageAdapter();
        // The adapter is bound before the empty and load-more views are set. InvisibleLoadMoreView
        // keeps the paging footer from showing.
        mSearchAdapter.bindToRecyclerView(mSearchRecyclerView);
        mSearchAdapter.setLoadMoreView(new InvisibleLoadMoreView());
        // Three empty views, all inflated without a parent. This one is used for a keyed search
        // with no hit and offers "new goods" named after the key plus a refresh. mHotEmptyView
        // serves the hot and history tabs. mChooseGoodsEmptyView2 serves the "all" source.
        mChooseGoodsEmptyView = this.getLayoutInflater().inflate(R.layout.footer_addgoods, null);
        mHotEmptyView = this.getLayoutInflater().inflate(R.layout.layout_no_data, null);
        mHotEmptyView.setBackgroundColor(Color.parseColor("#F2F3F6"));
        mSearchAdapter.setEmptyView(mHotEmptyView);

        mAddGoodBtn = mChooseGoodsEmptyView.findViewById(R.id.btn_addgoods);
        mChooseGoodsEmptyView2 = this.getLayoutInflater().inflate(R.layout.layout_choose_goods_empty, null);
        mAddGoodBtn2 = mChooseGoodsEmptyView2.findViewById(R.id.btn_add_goods);
        // Both add buttons require both menu permissions. The typed key is passed as
        // "i_id_string", and the result with request code 10 goes to the host activity, not to
        // this dialog. Without permission, a tip dialog is shown and a sound is played.
        mAddGoodBtn.setOnClickListener(v -> {
            if (MenuConfigManager.isShow("@更多-商品管理-新增商品") && (MenuConfigManager.isShow("@更多-商品管理"))) {
                Intent intent = new Intent(scanForActivity(getContext()), GoodsNewActivity.class);
                intent.putExtra("i_id_string", mSearchEdit.getText().toString());
                scanForActivity(getContext()).startActivityForResult(intent, 10);
            } else {
                JhtDialog.showTip(scanForActivity(getContext()), "您没有新增商品的权限，请联系管理员开通");
                ((BaseActivity) scanForActivity(getContext())).playTip();
            }
        });
        mAddGoodBtn2.setOnClickListener(v -> {
            if (MenuConfigManager.isShow("@更多-商品管理-新增商品") && (MenuConfigManager.isShow("@更多-商品管理"))) {
                Intent intent = new Intent(scanForActivity(getContext()), GoodsNewActivity.class);
                intent.putExtra("i_id_string", mSearchEdit.getText().toString());
                scanForActivity(getContext()).startActivityForResult(intent, 10);
            } else {
                JhtDialog.showTip(scanForActivity(getContext()), "您没有新增商品的权限，请联系管理员开通");
                ((BaseActivity) scanForActivity(getContext())).playTip();
            }
        });
        // Re-downloads goods while keeping the stored sync date, then re-runs the current query on
        // success.
        mChooseGoodsEmptyView.findViewById(R.id.btn_refresh_goods).setOnClickListener(v -> {
            uploadGoods(false);
        });
        mCheckStockBtn =
                findViewById(R.id.btn_check_stock);
        // The stock button appears only for sale orders when showListStock is on.
        mCheckStockBtn.setVisibility(dataManager.showListStock && (dataManager.orderType == OrderType.SALE_ORDER) ? View.VISIBLE : View.GONE);
        mCheckStockBtn.setOnClickListener(view -> {
            getIIdStocks();
        });
    }

    /**
     * The peek height can only be read once the sheet is laid out, hence the show listener.
     * Setting it to the sheet's measured height makes the sheet open at full height instead of
     * partly collapsed. The sheet's own background is cleared so the layout's background shows.
     */
    private void initDialog() {
        parentContent.setBackgroundResource(android.R.color.transparent);
        this.setOnShowListener(di -> {
            final BottomSheetDialog dialog = (BottomSheetDialog) di;
            final FrameLayout bottomSheetParent = dialog.findViewById(R.id.design_bottom_sheet);
            final CoordinatorLayout parent = (CoordinatorLayout) bottomSheetParent.getParent();
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetParent);
            // 初始化的最小高度
            behavior.setPeekHeight(bottomSheetParent.getHeight());
            parent.getParent().requestLayout(); // 重新布局
        });
    }

    private void setSortBtn() {
        // Counter 4 gives 4 % 3 = 1, so the button reads price low-to-high and is highlighted.
        // Every non-default value is shown selected.
        mSortBtn.setSelected(mSortType % 3 != 0);
        if (mSortType % 3 == 0) {
            mSortBtn.setText("默认排序");
        } else if (mSortType % 3 == 1) {
            mSortBtn.setText("按价格从低到高");
        } else if (mSortType % 3 == 2) {
            mSortBtn.setText("按价格从高到低");
        }
    }

    /**
     * Wires every listener and then picks the initial radio button. Each check() fires the group
     * listener, so data may load during construction.
     */
    private void initListener() {
        mSortBtn.setOnClickListener(v -> {
            // Each tap cycles default → ascending → descending → default. The counter is saved
            // before the search reruns, so the next opening keeps it.
            mSortType++;
            setSortBtn();
            JustSP.getInstance().addJustSetting("billGoodsSortType", "" + mSortType);
            doSearch();
        });
        mCloseToastBtn.setOnClickListener(v -> {
            JustSP.getInstance().addJustSettingBoolean("hasClearSkuToast", true);
            mToastLayout.setVisibility(View.GONE);
        });
        // Flips the mode and persists it, swaps the icon, and shows the category button only in
        // window mode and the radio group only in list mode. It also drops the category filter and
        // the cached category dialog, so a fresh one is built next time.
        mTypeSwitchImg.setOnClickListener(v -> {
            mTypeSwitchImg.setSelected(!mTypeSwitchImg.isSelected());
            mShowType = mTypeSwitchImg.isSelected() ? ShowType.WINDOW : ShowType.NORMAL;
            JustSP.getInstance().addJustSettingBoolean("skuShowTypeWindow", mShowType == ShowType.WINDOW);

            mTypeSwitchImg.setImageResource(mShowType == ShowType.WINDOW ? R.drawable.vector_shopwindow : R.drawable.vector_list_unordered);
            mChooseCategoryBtn.setVisibility(mShowType == ShowType.WINDOW ? View.VISIBLE : View.GONE);
            mRadioGroup.setVisibility(mShowType == ShowType.NORMAL ? View.VISIBLE : View.GONE);

            mCategory = null;
            mCategoryDialog = null;
            mCategoryText.setText("全部分类");
            mCategoryText.setSelected(false);
            doSearch();
            UMengEvent.selectGoodMode(mTypeSwitchImg.isSelected() ? USelectGoodModeEnum.SEARCH_WINDOW_MODE : USelectGoodModeEnum.SEARCH_LIST_MODE);
        });
        mChooseCategoryBtn.setOnClickListener(v -> {
            showCategoryDialog();
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        // Every settled text change updates the adapter's highlight key and reruns doSearch. That
        // is how clearSearchText and the SKU dialog's clearing also refresh the list.
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(100, 100) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String key = mSearchEdit.getText().toString();
                mSearchAdapter.setSearchKey(key);

                doSearch();
            }
        });

        // lastCheckId skips a repeated id. Choosing HOT only hits the server when nothing is
        // cached. History loading is left to showEmptyKeyData. The tab is saved for sale orders
        // only.
        mRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            //选中相同的是不会进入点击事件的
            if (lastCheckId != i) {
                if (i == R.id.btn_hot) {
                    mGoodsShowTypeEnum = GoodsShowTypeEnum.HOT;
                    if (mHotsSaleGoodsList == null || mHotsSaleGoodsList.isEmpty()) {
                        getHotSaleGoods();
                    }
                } else if (i == R.id.btn_customer_history) {
                    mGoodsShowTypeEnum = GoodsShowTypeEnum.CUSTOMER_HISTORT_BUY;
                } else if (i == R.id.btn_all) {
                    mGoodsShowTypeEnum = GoodsShowTypeEnum.ALL;
                }
                //只保存销售订单的
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    JustSP.getInstance().addJustSetting("goodsShowTypeEnum", JSONObject.toJSONString(mGoodsShowTypeEnum));
                }
                if (putModels != null) {
                    // A copy is handed to the adapter so it does not hold the static list itself.
                    List<ProductModel> models1 = new ArrayList<>();
                    models1.addAll(putModels);
                    mSearchAdapter.setNewData(models1);
                    // This replaces any earlier dismiss listener, so closing the dialog after
                    // putModels was shown clears the static list.
                    BillingPageDialog.this.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            putModels = null;
                        }
                    });
                } else {
                    showEmptyKeyData();
                }
                lastCheckId = i;
            }
        });

        // Non-sale orders always use the local "all" query. The group is INVISIBLE rather than
        // GONE, so it still takes its space.
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
            mRadioGroup.check(R.id.btn_all);
            mRadioGroup.setVisibility(View.INVISIBLE);
            mRadioGroup.setClickable(false);
        } else {
            //由于sp里面保留之前得最后一次得选择 所以本次进入弹窗时需要根据sp获取上一次上去得选择
            if (putModels == null) {
                String sp = JustSP.getInstance().getJustSetting("goodsShowTypeEnum");
                if (StringUtil.isEmpty(sp)) {
                    mRadioGroup.check(R.id.btn_hot);
                    mGoodsShowTypeEnum = GoodsShowTypeEnum.HOT;
                } else {
                    // Parses the JSON string the radio listener stored, for example the quoted
                    // name of one constant.
                    mGoodsShowTypeEnum = JSONObject.parseObject(sp, GoodsShowTypeEnum.class);
                    if (mGoodsShowTypeEnum == GoodsShowTypeEnum.HOT) {
                        mRadioGroup.check(R.id.btn_hot);
                    } else if (mGoodsShowTypeEnum == GoodsShowTypeEnum.ALL) {
                        mRadioGroup.check(R.id.btn_all);
                    } else if (mGoodsShowTypeEnum == GoodsShowTypeEnum.CUSTOMER_HISTORT_BUY) {
                        mRadioGroup.check(R.id.btn_customer_history);
                    }
                }
            } else {
                mRadioGroup.check(R.id.btn_all);
            }
        }
        // Hot and history paging apply only with an empty key in list mode. Every other case pulls
        // the next local page synchronously. A full page of 21 rows keeps load-more open, while 15
        // rows ends it.
        mSearchAdapter.setOnLoadMoreListener(() -> {
                    String key = mSearchEdit.getText().toString();
                    if (mGoodsShowTypeEnum == GoodsShowTypeEnum.HOT && StringUtil.isEmpty(key) && mShowType == ShowType.NORMAL) {
                        if (mIsLoadHotEnd) {
                            mSearchAdapter.loadMoreEnd();
                        } else {
                            mHotPageIndex++;
                            getHotSaleGoods();
                        }
                    } else if (mGoodsShowTypeEnum == GoodsShowTypeEnum.CUSTOMER_HISTORT_BUY && StringUtil.isEmpty(key) && mShowType == ShowType.NORMAL) {
                        if (mIsLoadCustomerBuyEnd) {
                            mSearchAdapter.loadMoreEnd();
                        } else {
                            mCustomerBuyPageIndex++;
                            getHistoryCustomerBuy();
                        }
                    } else {
                        // Pre-increment, so the first load-more asks for page 2 after doSearch
                        // reset the index to 1.
                        List<ProductModel> models = getGoods(key, ++pageIndex, pageSize);
                        mSearchAdapter.addData(models);
                        if (models != null && models.size() >= pageSize) {
                            mSearchAdapter.loadMoreComplete();
                        } else {
                            mSearchAdapter.loadMoreEnd();
                        }
                    }
                }, mSearchRecyclerView
        );
        // The position is checked against the current data, because rows can be removed by
        // getSkus. It is then stored, and the row's style id is opened.
        mSearchAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            List<ProductModel> datas = mSearchAdapter.getData();
            if (datas != null && position > -1 && position < datas.size()) {
                clickPosition = position;
                onGoodsItemClick(datas.get(position).iId);
            }
        });

        // Hides the IME on touch-down on the root layout. Returning true consumes every event this
        // view receives.
        findViewById(R.id.layout_all).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mKeyBoardHelper.hideIme();
            }
            return true;
        });
        // Returns false so list scrolling and row clicks still work after the IME is hidden.
        mSearchRecyclerView.setOnTouchListener((v, event) -> {
            mKeyBoardHelper.hideIme();
            return false;
        });
    }

    /**
     * Recomputes the controls for the current key and mode, resets the local page to 1, and then
     * shows either a keyed local search or the empty-key source.
     */
    private void doSearch() {
        String key = mSearchEdit.getText().toString();
        //只有销售订单才有排序
        mSortBtn.setVisibility(BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER &&
                mShowType == ShowType.NORMAL && StringUtil.isNotEmpty(key) ? View.VISIBLE : View.GONE);
        mSrl.setEnableRefresh(StringUtil.isEmpty(key));
        // The group is visible for a sale order in list mode with an empty key. It is INVISIBLE in
        // other list-mode cases and GONE in window mode, so the grid can use the space.
        mRadioGroup.setVisibility(
                (mShowType == ShowType.NORMAL && StringUtil.isEmpty(key)
                        && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ?
                        View.VISIBLE : (mShowType == ShowType.NORMAL ? View.INVISIBLE : View.GONE))
        );
        mRadioGroup.setClickable(mShowType == ShowType.NORMAL && StringUtil.isEmpty(key) && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER);
        pageIndex = 1;

        //搜索
        if (!StringUtil.isEmpty(key)) {
            mSearchAdapter.setEmptyView(mChooseGoodsEmptyView);
            mAddGoodBtn.setText("新建商品\"" + key + "\"");
            List<ProductModel> goods = getGoods(key, pageIndex, pageSize);

            if (goods == null || goods.size() < pageSize) {
                mSearchAdapter.loadMoreEnd();
            }
            showData(goods);
        }
        //正常列表展示
        else {
            showEmptyKeyData();
        }
    }

    /**
     * Chooses the source shown when the key is empty. The hot and history tabs apply only in list
     * mode. Anything else queries the first local page with an empty key.
     */
    private void showEmptyKeyData() {
        //默认展示列表展示热销商品
        if (mGoodsShowTypeEnum == GoodsShowTypeEnum.HOT && mShowType == ShowType.NORMAL) {
            mSearchAdapter.setEmptyView(mHotEmptyView);
            showHotData();
        }
        //客户历史采购
        else if (mGoodsShowTypeEnum == GoodsShowTypeEnum.CUSTOMER_HISTORT_BUY && mShowType == ShowType.NORMAL) {
            // The layout manager and show type are set here because the cached history path calls
            // setNewData directly, bypassing showData.
            mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            mSearchAdapter.setShowType(mShowType);
            mSearchAdapter.setEmptyView(mHotEmptyView);
            if (HistoryCustomerBuyData == null || HistoryCustomerBuyData.isEmpty()) {
                getHistoryCustomerBuy();
            } else {
                mSearchAdapter.setNewData(HistoryCustomerBuyData);
            }
        } else {
            // The page index is reset so the load-more listener continues from page 2.
            mSearchAdapter.setEmptyView(mChooseGoodsEmptyView2);
            pageIndex = 1;
            showData(getGoods("", pageIndex, pageSize));
        }

    }

    /**
     * The layout manager is replaced on every call. Window mode uses 3 columns unless this is page
     * 1 with no rows, where 1 column lets the empty view span the width. So page 1 with an empty
     * list gives 1 column, and any rows give 3.
     */
    private void showData(List<ProductModel> models) {
        if (mShowType == ShowType.WINDOW) {
            int colNum = pageIndex != 1 || !(models == null || models.isEmpty()) ? 3 : 1;
            mSearchRecyclerView.setLayoutManager(new GridLayoutManager(activity, colNum));
        } else {
            mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        mSearchAdapter.setShowType(mShowType);
        mSearchAdapter.setNewData(models);
    }

    /**
     * 分类筛选弹窗
     */
    private void showCategoryDialog() {
        if (mCategoryDialog == null) {
            mCategoryDialog = new CategoryDialog(activity);
            // The chosen string is the filter. "全部" clears it, back to null. "未设分类" becomes an
            // empty string, which is distinct from null in getGoods. Any other value is kept as is
            // but displayed with " - " shown as "/", so "A - B" filters by "A - B" and reads
            // "A/B".
            mCategoryDialog.setOnCommitListener(models -> {
                mCategory = null;
                if (models != null) {
                    mCategory = (String) models;
                }
                boolean isAll = "全部".equals(mCategory);
                mChooseCategoryBtn.setSelected(!isAll);

                String content = isAll ? "全部分类" : mCategory.replace(" - ", "/");
                mCategoryText.setText(content);
                if (isAll) {
                    mCategory = null;
                } else if ("未设分类".equals(mCategory)) {
                    mCategory = "";
                }
                doSearch();
            });
        }
        mCategoryDialog.show();
    }

    /**
     * Lets the host supply the hot list. The saved tab is re-read, with HOT as the default, and
     * the list is shown only if that tab is HOT. A copy is kept. A null list leaves the cache
     * untouched.
     */
    public void setHotsSaleGoodsList(List<ProductModel> models) {
        String sp = JustSP.getInstance().getJustSetting("goodsShowTypeEnum");
        mGoodsShowTypeEnum = GoodsShowTypeEnum.HOT;
        if (!StringUtil.isEmpty(sp)) {
            mGoodsShowTypeEnum = JSONObject.parseObject(sp, GoodsShowTypeEnum.class);
        }
        if (models != null) {
            mHotsSaleGoodsList = new ArrayList<>();
            mHotsSaleGoodsList.addAll(models);
            if (mGoodsShowTypeEnum == GoodsShowTypeEnum.HOT) {
                showEmptyKeyData();
            }
        }
    }

    /**
     * Makes sure the cache is non-null before showing it. Between 1 and 19 cached items marks the
     * end of hot paging. An empty cache does not, so load-more can still fetch.
     */
    private void showHotData() {
        if (mSearchAdapter != null) {
            if (mHotsSaleGoodsList == null) {
                mHotsSaleGoodsList = new ArrayList<>();
            }
            showData(mHotsSaleGoodsList);
            //不足20个说明没有更多所以停止
            if (!mHotsSaleGoodsList.isEmpty() && mHotsSaleGoodsList.size() < 20) {
                mIsLoadHotEnd = true;
                mSearchAdapter.loadMoreEnd();
            }
        }
    }

    /**
     * A synchronous local query, run on the calling thread. A pending putModels is consumed first.
     * The sort counter is applied only for sale orders in list mode with a key. A key containing a
     * space goes to multi-keyword search. A single key uses either the no-category query or the
     * category query, which receives the key for both the id and name parameters. Exceptions are
     * logged and reported, and whatever list was held is returned.
     */
    public List<ProductModel> getGoods(String key, int pageIndex, int pageSize) {
        List<ProductModel> productModels = new ArrayList<>();
        if (putModels != null) {
            putModels = null;
            return productModels;
        }
        key = key.trim();
        //只有列表形式的搜索才有排序
        int sort = BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                && mShowType == ShowType.NORMAL
                && StringUtil.isNotEmpty(key) ? mSortType : 0;
        try {

            // "red 123" becomes ["red", "123"]. Splitting on a single space means a double space
            // yields an empty middle keyword. More than five keywords are still searched, and only
            // a toast warns.
            if (key.trim().contains(" ")) {
                String[] keywords = key.split(" ");
                if (keywords != null && keywords.length > 0) {
                    // The offset skips earlier pages. Page 2 with size 21 starts at offset 21.
                    productModels = DbUtils.getInstance().getGoodSortDao().search(sort, mCategory,
                            keywords, pageSize, (pageIndex - 1) * pageSize);
                }
                if (keywords.length > 5)
                    ToastUtil.getInstance().showToast("最多支持5个关键字同时搜索");
            } else if (mCategory == null) {
                // 全部分类: the category-bound queries match no row for a null category, so the key is looked for in
                // every row's style number, name, SKU id and code
                productModels = DbUtils.getInstance().getGoodDao().findByIdOrNameOrSkuIdOrSkuCodeOrderByCreated(key, pageSize, (pageIndex - 1) * pageSize);
            } else {
                productModels = DbUtils.getInstance().getGoodSortDao().findByPageCategoryAndIdOrName(
                        sort, mCategory,
                        key,
                        key,
                        pageSize,
                        (pageIndex - 1) * pageSize);
            }
            // A null DAO result becomes an empty list and returns before the stock merge.
            if (productModels == null) {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("room数据库 商品获取数据：", e));
        }
        // stockMap lives as long as the dialog. For sale orders, rows loaded after a stock check,
        // including later pages and new searches, get the cached figures for their style id.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            if (!stockMap.isEmpty() && productModels != null) {
                for (ProductModel pm : productModels) {
                    if (stockMap.containsKey(pm.iId)) {
                        IIdStockModel stockModel = stockMap.get(pm.iId);
                        pm.stockActualQty = stockModel.getStockActualQty();
                        pm.stockAvailableQty = stockModel.getStockAvailableQty();
                        pm.purchaseQty = stockModel.getPurchaseQty();
                        pm.publicQty = stockModel.getPublicQty();
                        pm.companyWHQty = stockModel.getCompanyWHQty();
                        pm.companyOrderAble = stockModel.getCompanyOrderAble();
                    }
                }
            }
        }
        return productModels;
    }

    /**
     * Clearing the field fires the text watcher, which reruns doSearch with an empty key.
     */
    public void clearSearchText() {
        mSearchEdit.setText("");
    }

    //点击商品调起颜色尺码
    public void onGoodsItemClick(String i_id) {
        DialogJst.startLoading(activity);
        if ((BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER || BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER)
                && BillingDataManager.getInstance().getDrpModel() != null) {
            if (BillingDataManager.getInstance().getDrpModel() == null) {
                BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
                    @Override
                    public void onSuccess(DrpModel data, String response) {
                        getSkus(i_id);
                    }

                    @Override
                    public void onFailure(int code, String ex) {
                        DialogJst.stopLoading();
                        JhtDialog.showError(activity, ex);
                    }
                });
            } else {
                getSkus(i_id);
            }
        } else {
            if (WarehouseManager.getSelectWareHouseEntity() != null) {
                String wmsCoId = WarehouseManager.getSelectWareHouseEntity().wmsCoId;
            }
            getSkus(i_id);
        }


    }

    /**
     * Builds the SKU request parameters. wmsCoId comes from the selected warehouse, or is empty.
     * whId is sent only when isDiaoBaoWarehouse holds. supplierId is sent for cost-price order
     * types, and otherwise a sale or book order sends the customer's value as poId. The response
     * is grouped by colour off the UI thread, and the result opens either the SKU dialog or the
     * no-goods prompt.
     */
    private void getSkus(final String i_id) {
        //点击先获取sku
        final OrderType orderType = BillingDataManager.getInstance().orderType;
        final WareHouseEntity entity = WarehouseManager.getSelectWareHouseEntity();
        String wmsCoId = entity != null ? entity.wmsCoId : "";
        String whId = "";
        String poId = "";
        String supplierId = "";
        if (OrderType.isDiaoBaoWarehouse()) {
            whId = entity != null ? entity.whId : "";
        }
        if (OrderType.isUserCostPrice()) {
            if (BillingDataManager.getInstance().getSupplierModel() != null)
                supplierId = BillingDataManager.getInstance().getSupplierModel().supplierId;
        } else {
            if ((orderType == OrderType.SALE_ORDER || orderType == OrderType.BOOK_ORDER)
                    && BillingDataManager.getInstance().getDrpModel() != null)
                poId = BillingDataManager.getInstance().getDrpModel().value;
            ((BaseActivity) activity).showProgress();
        }
        ItemApi.getSkus(i_id, poId, supplierId, wmsCoId, whId, new OkHttpCallback<ProductModel>() {
            @Override
            public void onResponse(int data, ProductModel response, int total) {
                // Sorting and grouping run on a plain background thread. Every view change is
                // posted back with runOnUiThread.
                new Thread(() -> {
                    List<ColorSkusModel> colorSkusModels = null;
                    if (response != null && Lists.notEmpty(response.skus)) {
                        if (orderType == OrderType.SALE_ORDER) {
                            String remark = null;
                            // A remark is recorded only when this style has none yet and the first
                            // SKU has one. Any SKU with a different non-empty remark cancels it.
                            // Remarks "x", "", "x" keep "x", while "x", "y" keep nothing.
                            if (!BillingDataManager.getInstance().goodsRemarkMap.containsKey(i_id) && StringUtil.isNotEmpty(response.skus.get(0).remark)) {
                                remark = response.skus.get(0).remark;
                            }
                            for (SkuModel model : response.skus) {
                                // With a customer selected, each SKU's customer price starts as
                                // its returned price, and it carries the style's last order price
                                // and date.
                                if (BillingDataManager.getInstance().getDrpModel() != null) {
                                    model.cusPrice = model.price;
                                    model.lastOrderPrice = response.lastOrderPrice;
                                    model.lastStockDate = response.lastStockDate;
                                }
                                if (StringUtil.isNotEmpty(model.remark) && !model.remark.equals(remark)) {
                                    remark = null;
                                }
                            }
                            if (StringUtil.isNotEmpty(remark)) {
                                BillingDataManager.getInstance().goodsRemarkMap.put(i_id, remark);
                            }
                        }
                        GoodsSortUtil.setColorAndSizeList(response.skus, response);
                        colorSkusModels = GoodsSortUtil.getColorSkusModels(response);
                    }
                    final List<ColorSkusModel> responseList = colorSkusModels;
                    activity.runOnUiThread(() -> {
                        ((BaseActivity) activity).dismissProgress();
                        if (responseList == null || responseList.isEmpty()) {
                            showNoGoodsDialog();
                        } else {
                            showSkusDialog((ArrayList<ColorSkusModel>) responseList);
                        }
                    });
                }).start();
            }

            @Override
            public void onError(int code, String msg, int total, OkHttpRequest request) {
                super.onError(code, msg, total, request);
                if (msg.equals("该款商品已禁用") || msg.equals("该款商品不存在或已删除") || msg.contains("不存在或无效")) {
                    try {
                        DbUtils.getInstance().getGoodDao().deleteAllById(i_id);
                        if (clickPosition > -1) {
                            mSearchAdapter.remove(clickPosition);
                            clickPosition = -1;
                        }
                    } catch (Exception e) {
                        Timber.tag("123===").e(e);
                        CrashReport.postCatchedException(new Throwable("room数据库 删除商品数据：", e));
                    }
                }
                JhtDialog.showError(activity, msg);
                ((BaseActivity) activity).dismissProgress();
            }
        });
    }

    //商品不存在时提示同步商品信息
    private void showNoGoodsDialog() {
        JhtDialog dialog = new JhtDialog(activity).setType(JhtDialog.TYPE.CONFIRM);
        dialog.setSureText("同步商品信息");
        dialog.setOnSureClickListener(v -> {
            uploadGoods(true);
        }).setContent("该款商品不存在或已禁用，请点击同步更新商品信息")
                .show();
    }

    /**
     * When isClear is true, "goods_begin_date" is emptied before downloading. On success, only
     * sale orders refresh the list. A keyed search reruns at the current pageIndex, and an empty
     * key reloads page 1 on the "all" tab or in window mode. Both callbacks stop the refresh
     * spinner and the loading indicator.
     */
    private void uploadGoods(boolean isClear) {
        final GoodsDbHelper goodsDbHelper = new GoodsDbHelper();
        DialogJst.startLoading(scanForActivity(getContext()));
        if (isClear) {
            JustSP.getInstance().addJustSetting("goods_begin_date", "");
        }
        goodsDbHelper.downloadSelfGoods((AppCompatActivity) scanForActivity(getContext()), new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String response) {
                mSrl.finishRefresh();
                DialogJst.stopLoading();
                String key = mSearchEdit.getText().toString();
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    if (!StringUtil.isEmpty(key)) {
                        //重新搜索一下
                        List<ProductModel> goods = getGoods(key, pageIndex, pageSize);
                        showData(goods);
                    } else if (mGoodsShowTypeEnum == GoodsShowTypeEnum.ALL || mShowType == ShowType.WINDOW) {
                        pageIndex = 1;
                        List<ProductModel> goods = getGoods("", pageIndex, pageSize);
                        showData(goods);
                    }
                }
            }

            @Override
            public void onFailure(int code, String ex) {
                mSrl.finishRefresh();
                DialogJst.stopLoading();
                JhtDialog.showError(scanForActivity(getContext()), ex);
            }
        });
    }

    /**
     * Returns early if the activity is gone, since the new dialog needs a live window. Models are
     * set after show(). "立即结算" closes this dialog. "继续选款" clears the key when the user setting
     * asks for it and redraws the rows. The end sound plays after either.
     */
    private void showSkusDialog(ArrayList<ColorSkusModel> models) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        skusDialog = new BillingSkusDialog(activity, R.style.BottomSheetDialogStyle2);
        skusDialog.setOnCommitListener((value, response) -> {
            if (response.equals("立即结算")) {
                dismiss();
            } else if (response.equals("继续选款")) {
                if (UserConfigManager.getIsSearchInputIsEmpty()) {
                    mSearchEdit.setText("");
                }
                mSearchAdapter.notifyDataSetChanged();
            }
            ((BaseActivity) scanForActivity(getContext())).playEnd();
        });
        skusDialog.show();

        skusDialog.setColorSkusModels(models);
    }

    /**
     * Walks the ContextWrapper chain recursively until it reaches an Activity. Returns null when
     * the chain ends without one.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    /**
     * Requests hot-sale goods for the window from getNextDay offsets -7 to -1 days, by send date,
     * sorted by sale quantity descending. The progress dialog shows only for pages after the
     * first, since page 1 pairs with the refresh spinner or the initial load.
     */
    private void getHotSaleGoods() {
        if (mHotPageIndex > 1) {
            ((BaseActivity) activity).showProgress();
        }
        JSONObject request = new JSONObject();
        //近7天
        String beginDate = DateUtil.getNextDay(DateUtil.YMD, -1 * 7);
        String endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
        request.put("beginDate", beginDate);
        request.put("endDate", endDate);
        request.put("timeType", "send_date");
        JSONObject orderBys = new JSONObject();
        orderBys.put("fieldName", "sale_qty");
        orderBys.put("sortType", "desc");
        request.put("orderBys", orderBys);
        ItemApi.getGoodSaleReportPage(mHotPageIndex, request, new OkHttpCallback<ArrayList<ProductModel>>() {

            @Override
            public void onResponse(int data, ArrayList<ProductModel> response, int total) {
                mSrl.finishRefresh();
                ((BaseActivity) activity).dismissProgress();
                // Page 1 replaces the cache. When the user has left the hot tab or typed a key,
                // rows are only cached and not shown.
                if (mHotPageIndex == 1) {
                    mHotsSaleGoodsList.clear();
                }
                if (mGoodsShowTypeEnum == GoodsShowTypeEnum.HOT && StringUtil.isEmpty(mSearchEdit.getText().toString())) {
                    // Exactly 20 items keeps load-more open. Any other count, for example 13,
                    // marks the hot list ended.
                    if (response.size() == 20) {
                        mSearchAdapter.loadMoreComplete();
                    } else {
                        mIsLoadHotEnd = true;
                        mSearchAdapter.loadMoreEnd();
                    }
                    if (mHotPageIndex == 1) {
                        mHotsSaleGoodsList.addAll(response);
                        showData(mHotsSaleGoodsList);
                    } else {
                        mSearchAdapter.addData(response);
                    }
                } else {
                    mHotsSaleGoodsList.addAll(response);
                }
                // Only a first page is reported to the listener, with the whole cache and an empty
                // string.
                if (mHotPageIndex == 1 && onHotSaleResultListener != null) {
                    onHotSaleResultListener.onCommit(mHotsSaleGoodsList, "");
                }
            }

            @Override
            public void onError(int code, String msg, int total, OkHttpRequest request) {
                super.onError(code, msg, total, request);
                mSrl.finishRefresh();
                mSearchAdapter.loadMoreFail();
            }
        });
    }

    /**
     * 获取历史购买
     */
    private void getHistoryCustomerBuy() {
        if (BillingDataManager.getInstance().getDrpModel() == null) {
            HistoryCustomerBuyData = null;
            mSrl.finishRefresh();
            mSearchAdapter.setNewData(HistoryCustomerBuyData);
            mSearchAdapter.loadMoreEnd();
            return;
        }
        ((BaseActivity) activity).showProgress();
        JSONObject request = new JSONObject();
        request.put("beginDate", DateUtil.getNextDay(DateUtil.YMD, -1 * 179));
        request.put("endDate", DateUtil.getNextDay(DateUtil.YMD, 0));
        request.put("timeType", "send_date");
        request.put("type", "HistoryCustomerBuy");
        request.put("cusId", BillingDataManager.getInstance().getDrpModel().value);
        //客户历史采购按销量倒序
        JSONObject orderBys = new JSONObject();
        orderBys.put("fieldName", "sale_qty");
        orderBys.put("sortType", "desc");
        request.put("orderBys", orderBys);
        ItemApi.getGoodSaleReportPage(mCustomerBuyPageIndex, request, new OkHttpCallback<ArrayList<ProductModel>>() {

            @Override
            public void onResponse(int data, ArrayList<ProductModel> response, int total) {
                ((BaseActivity) activity).dismissProgress();
                if (HistoryCustomerBuyData == null) {
                    HistoryCustomerBuyData = new ArrayList<>();
                }
                mSrl.finishRefresh();
                if (mCustomerBuyPageIndex == 1) {
                    HistoryCustomerBuyData.clear();
                }
                if (mGoodsShowTypeEnum == GoodsShowTypeEnum.CUSTOMER_HISTORT_BUY && StringUtil.isEmpty(mSearchEdit.getText().toString())) {
                    if (mCustomerBuyPageIndex == 1) {
                        HistoryCustomerBuyData.addAll(response);
                        showData(HistoryCustomerBuyData);
                    } else {
                        mSearchAdapter.addData(response);
                    }
                    if (response.size() < 20) {
                        mIsLoadCustomerBuyEnd = true;
                        mSearchAdapter.loadMoreEnd();
                    }
                    if (mCustomerBuyPageIndex > 1 && response.size() >= 10) {
                        mSearchAdapter.loadMoreComplete();
                    }
                } else {
                    HistoryCustomerBuyData.addAll(response);
                }
            }

            @Override
            public void onError(int code, String msg, int total, OkHttpRequest request) {
                super.onError(code, msg, total, request);
                mSrl.finishRefresh();
                mSearchAdapter.loadMoreFail();
                ((BaseActivity) activity).dismissProgress();
                ToastUtil.getInstance().showToast(msg);
            }
        });
    }


    /**
     * Maps a style id to its last fetched stock figures. It is filled by getIIdStocks and read by
     * getGoods.
     */
    HashMap<String, IIdStockModel> stockMap = new HashMap<>();

    /**
     * Collects the style id of every row currently in the adapter and requests stock for the
     * selected warehouse's wmsCoId. Six figures are copied into the matching rows and cached in
     * stockMap, then the list is redrawn. An empty list only shows a toast.
     */
    private void getIIdStocks() {
        ArrayList<String> iIds = new ArrayList<>();
        HashMap<String, ProductModel> tempMap = new HashMap<>();
        for (ProductModel pm : mSearchAdapter.getData()) {
            iIds.add(pm.iId);
            tempMap.put(pm.iId, pm);
        }
        if (iIds.isEmpty()) {
            ToastUtil.getInstance().showToast("请先搜索商品");
            return;
        }
        DialogJst.startLoading(activity);
        WareHouseEntity entity = WarehouseManager.getSelectWareHouseEntity();
        ItemApi.getIIdStocks(iIds, entity != null ? entity.wmsCoId : "", new OkHttpCallback<ArrayList<IIdStockModel>>() {
            @Override
            public void onResponse(int data, ArrayList<IIdStockModel> response, int total) {
                for (IIdStockModel sm : response) {
                    stockMap.put(sm.getIId(), sm);
                    ProductModel pm = tempMap.get(sm.getIId());
                    if (pm != null) {
                        pm.stockActualQty = sm.getStockActualQty();
                        pm.stockAvailableQty = sm.getStockAvailableQty();
                        pm.purchaseQty = sm.getPurchaseQty();
                        pm.publicQty = sm.getPublicQty();
                        pm.companyWHQty = sm.getCompanyWHQty();
                        pm.companyOrderAble = sm.getCompanyOrderAble();
                    }
                }
                mSearchAdapter.notifyDataSetChanged();
                DialogJst.stopLoading();
            }

            @Override
            public void onError(int code, String msg, int total, OkHttpRequest request) {
                super.onError(code, msg, total, request);
                DialogJst.stopLoading();
                JhtDialog.showError(activity, msg);
            }
        });
    }

    /**
     * Receives the first page of the hot-sale list each time one loads.
     */
    OnCommitListener onHotSaleResultListener;

    public void setOnHotSaleResultListener(OnCommitListener onHotSaleResultListener) {
        this.onHotSaleResultListener = onHotSaleResultListener;
    }

    /**
     * Returning false without calling the superclass skips Dialog's own outside-touch handling, so
     * this method never consumes or cancels on a touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
