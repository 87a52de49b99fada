/*
 * Shows a detail screen for one row of an in/out report. It reads the selected goods row, the
 * report query and an InoutType from the launching Intent, then builds a tab bar over a ViewPager
 * of two or three fragments: a summary page, the owed orders and the sent orders. The titleArray
 * chosen in initView drives everything after it: the tab count, the adapter count, the offscreen
 * limit, the indicator spacing and which header labels show. onCreate must run initView before
 * initListener and initFragments, because both read lackQty, mInoutType, isIoDateSort and
 * mCustomerRequestModel set there.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareCustomerLessGoodsView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.InoutType;
import com.tortarel.juhuotong.speed.ui.home.fragment.EmptyFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.InoutGoodsFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.LessGoodsCustomerFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.OrdersSubFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.OutOrdersFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class InoutReportDetailActivity extends BaseActivity {

    /**
     * Tab titles. initView may replace element 0 or the whole array, and its length (2 or 3)
     * decides which header labels and pages appear, so it must be settled before initFragments
     * runs.
     */
    private String[] titleArray = {" 商品汇总 ", " 欠货 ", " 已发 "};
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mPageAdapter;
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * Default only; initView overwrites it from the Intent extra "inoutType".
     */
    public InoutType mInoutType = InoutType.I_ID;
    /**
     * Owed quantity parsed from the goods row; the share button appears only when it is above zero
     * and the type is I_ID.
     */
    public int lackQty = 0;
    private TextView mSortText, mShareText, mLessCustomerText, mLessGoodsText, mSentText;
    /**
     * Owed-orders page, kept as a field so the sort button and the delayed SKU_ID refresh can
     * reach it; it stays null until initFragments runs.
     */
    OrdersSubFragment lessGoodsOrderFragment;
    private OrderSearchRequestModel mLessGoodsRequestModel, mSentRequestModel;
    private InoutReportRequestModel mCustomerRequestModel;
    /**
     * True when the report query's timeType is "io_date"; then the owed page becomes an
     * EmptyFragment, the sent page an OutOrdersFragment, and the sort button stays hidden.
     */
    private boolean isIoDateSort;
    private WechatShareManager mShareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inout_report_detial);
        initView();
        initListener();
        initFragments();
    }

    private void initView() {
        mSortText = findViewById(R.id.tv_sort);
        mShareText = findViewById(R.id.tv_share);
        ViewUtil.setRightBtnImg(mSortText, 0, 0, 15, 18);
        mSortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards clicks that arrive before initFragments has created the fragment; the two
                // strings are the sort option labels by order time handed to it.
                if (lessGoodsOrderFragment != null) {
                    lessGoodsOrderFragment.setSortView(mSortText, "下单时间 (从近到远)", "下单时间 (从远到近)");
                    lessGoodsOrderFragment.showSortPopu();
                }
            }
        });
        mLessCustomerText = findViewById(R.id.tv_less_customer);
        mLessCustomerText.setSelected(true);
        mLessGoodsText = findViewById(R.id.tv_less_goods);
        mSentText = findViewById(R.id.tv_sent);

        // Both extras are cast and dereferenced at once, so the launching Intent must supply
        // "inoutGoodsModel" and "requestModel".
        InoutGoodsModel inoutGoodsModel = (InoutGoodsModel) getIntent().getSerializableExtra("inoutGoodsModel");
        lackQty = StringUtil.toInt(inoutGoodsModel.lackQty);
        mCustomerRequestModel = (InoutReportRequestModel) getIntent().getSerializableExtra("requestModel");
        if ("io_date".equals(mCustomerRequestModel.timeType)) {
            isIoDateSort = true;
        }
        mInoutType = (InoutType) getIntent().getSerializableExtra("inoutType");

        // I_ID keeps three tabs, titles the screen with the customer name and hides the goods
        // header. DRP_CO_ID keeps three tabs but renames the first to the owed-customer label.
        // SKU_ID drops to two tabs (owed, sent) and hides the goods header when the row has no
        // skuId.
        if (mInoutType == InoutType.I_ID) {
            findViewById(R.id.layout_goods).setVisibility(View.GONE);
            initTitleLayout(inoutGoodsModel.cusName);
        } else if (mInoutType == InoutType.DRP_CO_ID) {
            titleArray[0] = "欠货客户";
            mLessCustomerText.setText("欠货客户");
            initTitleLayout("商品汇总");
        } else if (mInoutType == InoutType.SKU_ID) {
            titleArray = new String[]{"欠货", "已发"};
            if (StringUtil.isEmpty(inoutGoodsModel.skuId)) {
                initTitleLayout(mCustomerRequestModel.cusName);
                findViewById(R.id.layout_goods).setVisibility(View.GONE);
            } else {
                initTitleLayout("商品汇总");
            }
        }

        // With two tabs the owed tab comes first, so its label starts selected; with three, the
        // customer label selected above stays selected.
        mLessGoodsText.setSelected(titleArray.length == 2);
        // Sorting applies only to the owed orders list, which is the first page only in the
        // two-tab layout and is replaced in io_date mode.
        mSortText.setVisibility(titleArray.length == 2 && !isIoDateSort ? View.VISIBLE : View.GONE);
        mLessCustomerText.setVisibility(titleArray.length == 3 ? View.VISIBLE : View.GONE);
        ImageView pic = findViewById(R.id.iv_goods);
        TextView tvSkuName = findViewById(R.id.tv_i_id);
        TextView tvSe = findViewById(R.id.tv_spec);
        mViewPager = findViewById(R.id.viewPager);
        mTabLayout = findViewById(R.id.tabLayout);
        //赋值给视图
        if (inoutGoodsModel != null) {
            gotoShowRoundImgActUrl(inoutGoodsModel.pic, pic, 2);
            tvSkuName.setText("款号：" + inoutGoodsModel.iId);
            tvSe.setText("规格：" + inoutGoodsModel.propertiesValue);

            StringUtil.setSignedTxtSpan(tvSkuName, 0, Color.parseColor("#333333"), 0, inoutGoodsModel.iId);
            StringUtil.setSignedTxtSpan(tvSe, 0, Color.parseColor("#333333"), 0, inoutGoodsModel.propertiesValue);

            mLessGoodsRequestModel = new OrderSearchRequestModel(OrderTabEnum.UNSENT);
            mSentRequestModel = new OrderSearchRequestModel(OrderTabEnum.SENT);

            mLessGoodsRequestModel = getOrderRequestModel(OrderTabEnum.UNSENT, mCustomerRequestModel);
            mSentRequestModel = getOrderRequestModel(OrderTabEnum.SENT, mCustomerRequestModel);
        }
    }

    private void initFragments() {
        for (int i = 0; i < titleArray.length; i++) {
            // Only the first tab is added as selected; setupWithViewPager below repopulates the
            // tabs from the adapter's page titles.
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[i]), i == 0);
        }
        // The list order must match titleArray, since the adapter maps position i to
        // fragmentList.get(i) and its title to titleArray[i]; e.g. DRP_CO_ID gives [owed
        // customers, owed orders, sent orders].
        fragmentList.clear();
        if (mInoutType == InoutType.I_ID) { //商品详情
            InoutGoodsFragment inoutGoodsFragment = new InoutGoodsFragment();
            inoutGoodsFragment.setmGoodsRequestModel(mCustomerRequestModel, isIoDateSort);
            fragmentList.add(inoutGoodsFragment);
        } else if (mInoutType == InoutType.DRP_CO_ID) { //客户下欠货
            LessGoodsCustomerFragment lessGoodsCustomerFragment = new LessGoodsCustomerFragment();
            lessGoodsCustomerFragment.setmCustomerRequestModel(mCustomerRequestModel, isIoDateSort);
            fragmentList.add(lessGoodsCustomerFragment);
        }
        lessGoodsOrderFragment = new OrdersSubFragment();
        // For SKU_ID the owed page is the first page and is left unprepared, then refreshed after
        // a short delay at the end of this method.
        if (mInoutType != InoutType.SKU_ID) {
          lessGoodsOrderFragment.setPrepared(true);//默认是准备就绪 如果是刚进来就刷新则不准备就绪
        }
        // io_date mode fills the owed slot with an EmptyFragment so positions still line up with
        // the titles.
        if (isIoDateSort) {
            fragmentList.add(new EmptyFragment());
        } else {
            lessGoodsOrderFragment.setOrderTabEnum(OrderTabEnum.UNSENT);
            OrderSearchRequestModel model = getOrderRequestModel(OrderTabEnum.UNSENT, mCustomerRequestModel);
            lessGoodsOrderFragment.setRequestModel(model);
            lessGoodsOrderFragment.hideTopLayout();
            fragmentList.add(lessGoodsOrderFragment);
        }
        // Sent page: an OrdersSubFragment using getOrderRequestModel, or in io_date mode an
        // OutOrdersFragment using getOrderRequestModelOld.
        if (!isIoDateSort) {
            OrdersSubFragment fragment = new OrdersSubFragment();
            fragment.setOrderTabEnum(OrderTabEnum.SENT);
            fragment.setRequestModel(getOrderRequestModel(OrderTabEnum.SENT, mCustomerRequestModel));
            fragment.setPrepared(true);
            fragment.hideTopLayout();
            fragmentList.add(fragment);
        } else {
            OutOrdersFragment outOrdersFragment = new OutOrdersFragment();
            outOrdersFragment.setmRequestModel(getOrderRequestModelOld(OrderTabEnum.SENT, mCustomerRequestModel));
            fragmentList.add(outOrdersFragment);
        }


        // The page count comes from titleArray, not fragmentList; checked per type, I_ID and
        // DRP_CO_ID each add three fragments and SKU_ID adds two, matching the title counts.
        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleArray[position];
            }

            @Override
            public int getCount() {
                return titleArray.length;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        mViewPager.setAdapter(mPageAdapter);
        // A limit equal to the page count keeps every page alive, so switching tabs does not
        // recreate fragments.
        mViewPager.setOffscreenPageLimit(titleArray.length);
        mTabLayout.setupWithViewPager(mViewPager);
        setIndicator(mTabLayout);
        if (mInoutType == InoutType.SKU_ID) {
            // Refreshes the owed list 100 ms after the adapter has been set, since for SKU_ID it
            // was not marked prepared.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lessGoodsOrderFragment.doRefresh();
                }
            }, 100);
        }
    }

    /**
     * Builds an order query for one tab from the report query. SENT adds the part-sent and sent
     * statuses plus three labels; any other tab adds only the owed label. Dates, dateStr, sku,
     * item and warehouse are copied, only the first customer id is used, and a non-empty shop id
     * replaces the shop list. A null model returns the bare tab query.
     */
    private OrderSearchRequestModel getOrderRequestModel(OrderTabEnum orderTab, InoutReportRequestModel model) {
        OrderSearchRequestModel requestModel = new OrderSearchRequestModel(orderTab);
        if (model == null) {
            return requestModel;
        }
        requestModel.otherLabels.clear();
        if (orderTab == OrderTabEnum.SENT) {
            requestModel.statuss.add("PartSent");
            requestModel.statuss.add("Sent");
            requestModel.otherLabels.add("sku_sent"); //已发
            requestModel.otherLabels.add("OnlySale");
            requestModel.otherLabels.add("SaleAndReturn");
        } else {
            requestModel.otherLabels.add("sku_partsent"); //欠货
        }

        requestModel.timeType = model.timeType;
        requestModel.beginDate = model.beginDate;
        requestModel.endDate = model.endDate;
        requestModel.dateStr = model.dateStr;
        requestModel.skuId = model.skuId;
        requestModel.iId = model.iId;
        if (model.cusIds != null && !model.cusIds.isEmpty()) {
            requestModel.cusId = model.cusIds.get(0);
        }
        if (!StringUtil.isEmpty(model.shopId)) {
            requestModel.shopIds.clear();
            requestModel.shopIds.add(model.shopId);
        }
        requestModel.wmsCoId = model.wmsCoId + "";
        return requestModel;
    }


    /**
     * Same mapping as getOrderRequestModel, except that it assigns new lists to otherLabels and
     * shopIds instead of clearing them and does not copy dateStr; only OutOrdersFragment uses it.
     */
    private OrderSearchRequestModel getOrderRequestModelOld(OrderTabEnum orderTab, InoutReportRequestModel model) {
        OrderSearchRequestModel requestModel = new OrderSearchRequestModel(orderTab);
        if (model == null) {
            return requestModel;
        }
        requestModel.otherLabels = new ArrayList<>();
        if (orderTab == OrderTabEnum.SENT) {
            requestModel.statuss.add("PartSent");
            requestModel.statuss.add("Sent");
            requestModel.otherLabels.add("sku_sent"); //已发
            requestModel.otherLabels.add("OnlySale");
            requestModel.otherLabels.add("SaleAndReturn");
        } else {
            requestModel.otherLabels.add("sku_partsent"); //欠货
        }

        requestModel.timeType = model.timeType;
        requestModel.beginDate = model.beginDate;
        requestModel.endDate = model.endDate;
        requestModel.skuId = model.skuId;
        requestModel.iId = model.iId;
        if (model.cusIds != null && !model.cusIds.isEmpty()) {
            requestModel.cusId = model.cusIds.get(0);
        }
        if (!StringUtil.isEmpty(model.shopId)) {
            requestModel.shopIds = new ArrayList<>();
            requestModel.shopIds.add(model.shopId);
        }
        requestModel.wmsCoId = model.wmsCoId + "";
        return requestModel;
    }

    private void initListener() {
        // Sharing is offered only for an I_ID row that still has owed goods.
        if (lackQty > 0 && mInoutType == InoutType.I_ID) {
            mShareText.setVisibility(View.VISIBLE);
            mShareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShareUrl();
                }
            });
        }
        mShareManager = new WechatShareManager(this);

    }

    private void getShareUrl() {
        // Needs at least one customer id, otherwise the click does nothing; only the first id is
        // sent, with the report's begin and end dates.
        if (mCustomerRequestModel.cusIds != null && !mCustomerRequestModel.cusIds.isEmpty()) {
            showProgress();
            ShareApi.loadInoutSkusAnalysisUrl(mCustomerRequestModel.cusIds.get(0), mCustomerRequestModel.beginDate, mCustomerRequestModel.endDate).to(RxJavaCompose.getAutoDispose(this))
                    .subscribe(model -> {
                        dismissProgress();
                        // The loaded model takes this screen's owed quantity before the share card
                        // view is built from it; both callbacks close the progress indicator shown
                        // above.
                        model.setLackQty(lackQty);
                        String shareTitle = "「" + mCustomerRequestModel.cusName + "」的欠货商品";
                        WechatShareManager.ShareContent content = mShareManager.getShareContentApplet(shareTitle, "", model, ShareCustomerLessGoodsView.createOrder(this, true, model));
                        mShareManager.shareByWebchat(content, 0);

                    }, (e) -> {
                        dismissProgress();
                        JhtDialog.showError(this, e.getMessage());
                    });
        }
    }

    /**
     * 设置下划线宽度
     */
    public void setIndicator(final TabLayout mTabsNews) {
        // Posted so it runs after the tabs are laid out and have widths. It reaches TabLayout's
        // private tab strip and each tab's text view by reflection; if a field name is missing,
        // the exception is printed and the tabs keep their default look.
        mTabsNews.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //宽度
                    int screenWidth = ScreenUtil.getInstance(InoutReportDetailActivity.this).getScreenWidth();
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = mTabsNews.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);
                    LinearLayout linearLayout = (LinearLayout) mTabStripField.get(mTabsNews);
                    com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(
                            mTabsNews.getContext(), 35.0F);

                    for (int index = 0; index < linearLayout.getChildCount(); index++) {
                        View tabView = linearLayout.getChildAt(index);
                        Field textField = tabView.getClass().getDeclaredField("mTextView");
                        textField.setAccessible(true);
                        TextView textView = (TextView) textField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        // Falls back to an unconstrained measure when the text has not been laid
                        // out yet.
                        int width = textView.getWidth();
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }
                        // Clears the tab text so only the indicator shows; the listener below
                        // mirrors the selection onto the header labels.
                        textView.setText("");
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        // Centers a text-width tab within an equal share of the screen: e.g. 1080
                        // px over 3 tabs with 200 px of text gives (360 - 200) / 2 = 80 px on each
                        // side.
                        params.leftMargin = (screenWidth / titleArray.length - width) / 2;
                        params.rightMargin = (screenWidth / titleArray.length - width) / 2;

                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                        tabView.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mTabsNews.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the position to a header label by counting from the end, so the last tab is
                // always the sent label: with three tabs, positions 0, 1 and 2 select customer,
                // owed and sent; with two tabs, 0 and 1 select owed and sent.
                mLessCustomerText.setSelected(titleArray.length - tab.getPosition() == 3);
                mLessGoodsText.setSelected(titleArray.length - tab.getPosition() == 2);
                mSentText.setSelected(titleArray.length - tab.getPosition() == 1);
                // The sort button shows only on the owed tab, and never in io_date mode.
                mSortText.setVisibility(titleArray.length - tab.getPosition() == 2 && !isIoDateSort ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mLessCustomerText.setSelected(titleArray.length - tab.getPosition() == 3);
                mLessGoodsText.setSelected(titleArray.length - tab.getPosition() == 2);
                mSentText.setSelected(titleArray.length - tab.getPosition() == 1);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                mLessCustomerText.setSelected(titleArray.length - tab.getPosition() == 3);
                mLessGoodsText.setSelected(titleArray.length - tab.getPosition() == 2);
                mSentText.setSelected(titleArray.length - tab.getPosition() == 1);
            }
        });
    }
}
