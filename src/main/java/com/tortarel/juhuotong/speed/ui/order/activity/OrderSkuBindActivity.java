/*
 * Screen for binding an order's SKUs, with an unbound tab and a bound tab, each backed by a
 * SkuBindFragment. The shared data lives in the PushOrderSkuBindControllerManager singleton. Tab
 * titles read their counts from it, a reload after a later resume replaces its data through
 * initData and then refreshes both fragments, and onDestroy destroys it. The right title button
 * offers two deletes: a single-item delete mode on the unbound fragment, or a server-side delete
 * of all unbound items that finishes the screen with result -2.
 */
package com.tortarel.juhuotong.speed.ui.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.style.view.BottomItemWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.fragment.SkuBindFragment;
import com.tortarel.juhuotong.speed.ui.order.model.PushOrderSkuBindControllerManager;

import java.util.ArrayList;

public class OrderSkuBindActivity extends BaseActivity {

    /**
     * Index 0 is the unbound tab and index 1 the bound tab. The fragment list, tab title updates
     * and delete handling all rely on this order, and the array length sets the page count.
     */
    private String[] titleArray = new String[]{"未绑定", "已绑定"};
    private ArrayList<SkuBindFragment> fragmentList = new ArrayList<>();

    private ViewPager mViewPager;

    private TabLayout mTabLayout;

    private FragmentPagerAdapter mPageAdapter;

    private DeliverIntentModel deliverIntentModel;

    private TextView rightText;

    /**
     * Skips the reload on the first onResume that follows onCreate. Only later resumes, such as
     * returning from another screen, fetch the order again.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sku_bind);
        initView();
    }

    private void initView() {
        initTitleLayout("商品绑定");

        findViewById(R.id.line_title).setVisibility(View.GONE);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (int i = 0; i < titleArray.length; i++) {
            // Only the first tab is added as selected.
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[i]), i == 0);
        }
        SkuBindFragment orderListItemFragment1 = new SkuBindFragment();
        Bundle budle1 = new Bundle();
        // Tells the fragment which half of the SKUs it shows: true here, false for the second
        // fragment.
        budle1.putSerializable("isUnBindType", true);
        orderListItemFragment1.setArguments(budle1);
        // A quantity change in either fragment refreshes both tab counts.
        orderListItemFragment1.setOnQtyChangeListener(() -> {
            notifyTitle();
        });
        SkuBindFragment orderListItemFragment2 = new SkuBindFragment();
        Bundle budle2 = new Bundle();
        budle2.putSerializable("isUnBindType", false);
        orderListItemFragment2.setArguments(budle2);
        orderListItemFragment2.setOnQtyChangeListener(() -> {
            notifyTitle();
        });
        fragmentList.add(orderListItemFragment1);
        fragmentList.add(orderListItemFragment2);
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

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(mPageAdapter);
        // With a limit equal to the page count, both fragments stay alive. That keeps notifyPage
        // safe on each fragment, whichever tab is showing.
        mViewPager.setOffscreenPageLimit(titleArray.length);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The delete button is only shown on the unbound tab. rightText is assigned below,
                // but this listener only runs on later page changes, after that assignment.
                rightText.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        rightText = findViewById(R.id.right_title_text_view);
        rightText.setText("删除");
        rightText.setOnClickListener(view -> {
            // The button text doubles as the state. "删除" means idle and opens the delete menu. Any
            // other text means single-delete mode is on, so tapping leaves that mode and restores
            // the label.
            if (rightText.getText().toString().equals("删除")) {
                showDeleteDialog();
            } else {
                rightText.setText("删除");
                fragmentList.get(0).setDelStatu(false);
            }
        });

        // Sets the initial counts in the tab titles from the manager's current data.
        notifyTitle();
    }

    private void showDeleteDialog() {
        new BottomItemWindow(this, new BottomItemWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                // Toggles single-delete mode. If the label was "删除", it becomes "完成" and the
                // unbound fragment enters delete mode; otherwise both are reversed.
                if (title.equals("单个删除")) {
                    String txt = rightText.getText().toString();
                    rightText.setText(txt.equals("删除") ? "完成" : "删除");
                    fragmentList.get(0).setDelStatu(txt.equals("删除"));
                } else if (title.equals("删除所有未绑定的商品")) {
                    // Deleting everything unbound asks for confirmation first, because the dialog
                    // warns that the order is confirmed along with the delete.
                    new JhtDialog(OrderSkuBindActivity.this)
                            .setType(JhtDialog.TYPE.CONFIRM)
                            .setSureText("删除")
                            .setOnSureClickListener(view -> {
                                deleteUnBindSkus();
                            })
                            .setContent("确认删除所有未绑定的商品？确认删除后，该订单会同步确认。")
                            .show();
                }
            }

            @Override
            public boolean onItemLongClick(String s) {
                return false;
            }
        }, "删除所有未绑定的商品", "单个删除").showTopTip("删除").show();
    }

    private void deleteUnBindSkus() {
        PushOrderSkuBindControllerManager manager = PushOrderSkuBindControllerManager.getInstance();
        String orderId = manager.drpSkusModel.orderId;
        String showOrderId = manager.drpSkusModel.oId;
        // Uses orderId, or oId when orderId is empty.
        String oid = StringUtil.isEmpty(orderId) ? showOrderId : orderId;
        showProgress();
        // Sends an empty item list with the boolean set to true. The server's plain-text reply
        // decides the outcome below.
        SaleOrderApi.deleteOrderItems(oid, new ArrayList<>(), true, new OkHttpCallback<String>() {

            @Override
            public void onResponse(int i, String contentString, int i1) {
                dismissProgress();
                // Only a literal "true" body (case-insensitive) counts as success; any other body
                // hides the progress and shows a failure message.
                if (contentString.equalsIgnoreCase("true")) {
                    showToast("删除成功");
                    // The caller gets result code -2 on this path, not RESULT_OK, so it must check
                    // for -2 to know the unbound items were deleted.
                    setResult(-2);
                    finish();
                } else {
                    showToast("删除失败");
                }
            }

            @Override
            public void onError(int i, String errorCodeMsg, int i1, OkHttpRequest okHttpRequest) {
                super.onError(i, errorCodeMsg, i1, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(OrderSkuBindActivity.this, errorCodeMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the counts at once from the current data; onSuccess of the reload updates them
        // again.
        if (!isFirstLoad) {
            notifyTitle();
            //更新数据
            //重新拉一次订单
            getOrderDetail();
        }
        isFirstLoad = false;
    }

    private void notifyTitle() {
        // Expects the two tabs added in initView. A missing tab would make getTabAt return null
        // here.
        mTabLayout.getTabAt(0).setText("未绑定（" + PushOrderSkuBindControllerManager.getInstance().getUnBindSkus().size() + "）");
        mTabLayout.getTabAt(1).setText("已绑定（" + PushOrderSkuBindControllerManager.getInstance().getBindedSkus().size() + "）");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared manager when this screen goes away, so the next bind screen does not
        // see this order's data.
        PushOrderSkuBindControllerManager.getInstance().destroy();
    }

    public void getOrderDetail() {
        showProgress();
        // Reloads by orderId, falling back to oId when it is empty, as the delete does.
        PushOrderSkuBindControllerManager manager = PushOrderSkuBindControllerManager.getInstance();
        String orderId = StringUtil.isEmpty(manager.drpSkusModel.orderId) ? manager.drpSkusModel.oId : manager.drpSkusModel.orderId;
        SaleOrderApi.loadFullOrder(orderId, new SuccessFailureCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel data) {
                dismissProgress();
                //convert the order detail into a sku model
                DrpSkusModel model = getDrpSkusModel(data);
                // The manager is filled before the fragments are told to refresh, so notifyPage
                // reads the new data.
                PushOrderSkuBindControllerManager.getInstance().initData(model, data);
                fragmentList.get(0).notifyPage();
                fragmentList.get(1).notifyPage();
                notifyTitle();
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissProgress();
                JhtDialog.showError(OrderSkuBindActivity.this, errorMsg);
            }
        });
    }

    /**
     * Builds the model the manager expects from a full order. cusId prefers drp_co_id_from and
     * falls back to cusId. Each order item is copied field-by-field into a SkuCheckModel through a
     * fastjson round-trip, then its checked quantity is set to the ordered quantity, and price and
     * cusPrice to the item price. For example, an item with qty 3 and price 12.5 gives checkedQty
     * 3, price 12.5 and cusPrice 12.5. data.items must not be null, or the loop throws
     * NullPointerException.
     */
    private DrpSkusModel getDrpSkusModel(OrderDetailModel data) {
        DrpSkusModel model = new DrpSkusModel();
        model.skus = new ArrayList<>();
        if (!StringUtil.isEmpty(data.drp_co_id_from)) {
            model.cusId = data.drp_co_id_from;
        } else {
            model.cusId = data.cusId;
        }
        model.cusName = data.cusName;
        model.remark = data.remark;
        // The order's oId becomes orderId, so later reloads and deletes use it without falling
        // back.
        model.orderId = data.oId;

        for (OrderDetailModel.OrderSkuItem item : data.items) {
            SkuCheckModel checkModel = JSONObject.parseObject(JSON.toJSONString(item), SkuCheckModel.class);
            checkModel.checkedQty = item.qty;
            checkModel.price = item.price;
            checkModel.cusPrice = checkModel.price;
            model.skus.add(checkModel);
        }
        return model;
    }
}
