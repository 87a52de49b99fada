/*
 * Hosts the purchasing home screen: a side drawer, a home page showing four take-goods totals, and
 * a mine page, with tab buttons switching between the two pages. onItemClick dispatches clicks by
 * the view's tag text to a page switch, another screen or a change of report type. The totals come
 * from getHomeMsg, which posts mRequestModel and either fills the four counters or dashes them
 * out. onResume starts a self-reposting runnable that refreshes the totals every minute, and
 * onPause stops it through mStaopCycle and removeCallbacks. Pull-to-refresh and the report-type
 * toggle call the same request.
 */
package com.example.purchaselibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.HomeReportModel;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.ui.order.OrderListActivity;
import com.example.purchaselibrary.ui.purchaseOrder.PurchaseOrdersActivity;
import com.example.purchaselibrary.ui.suggest.SuggestListActivity;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHomeActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private View mMenuBtn;
    private TextView mCompanyText;
    private TextView mDrawCompanyText;
    private SwipeRefreshLayout mSwipeLayout;
    private View mHomeLayout;
    private View mMineLayout;
    private View mHomeBtn;
    private View mMineBtn;
    private TextView mQtyCompanyText;
    private TextView mQtyGoodsText, mQtyAvailableText, mQtyTakedText;
    private TextView mReportTypeText;

    /**
     * True selects the purchase-order report and false the purchase-suggestion report. onItemClick
     * toggles it, and every request reads it.
     */
    private boolean isPoOrderReport = true;
    /**
     * Reused across requests; only its type field is changed before each send.
     */
    SuggestRequestModel mRequestModel = new SuggestRequestModel();

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final long leaveTimes = 2000;
    private long mExitTime = 0;
    /**
     * Set while the screen is paused. It stops the polling runnable from reposting and keeps
     * failure dialogs from showing.
     */
    private boolean mStaopCycle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_home);
        initView();
    }

    private void initView() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mMenuBtn = findViewById(R.id.iv_menu);
        mHomeLayout = findViewById(R.id.layout_home);
        mMineLayout = findViewById(R.id.layout_mine);
        mHomeBtn = findViewById(R.id.btn_home);
        mHomeBtn.setSelected(true);
        mMineBtn = findViewById(R.id.btn_mine);
        mCompanyText = findViewById(R.id.tv_company);
        mDrawCompanyText = findViewById(R.id.tv_company_drawer);

        mCompanyText.setText(UserInfoManager.getUCoName());
        mDrawCompanyText.setText(UserInfoManager.getUCoName());

        mQtyCompanyText = findViewById(R.id.tv_qty_company);
        mQtyGoodsText = findViewById(R.id.tv_qty_goods);
        mQtyAvailableText = findViewById(R.id.tv_qty_available);
        mQtyTakedText = findViewById(R.id.tv_qty_taked);

        // Opens a screen looked up by class name at runtime, expecting a result with request code
        // 9999. If the class is absent, the click only prints a stack trace.
        findViewById(R.id.layout_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(PurchaseHomeActivity.this,
                            Class.forName("com.tortarel.juhuotong.speed.ui.mine.activity.PersonInfoActivity"));
                    startActivityForResult(intent, 9999);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(3);
            }
        });

        findViewById(R.id.tv_type_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts the other home screen, closes this one, then stores the company type
                    // as supplier. If the class cannot be found, none of these steps run.
                    Intent intent = new Intent(PurchaseHomeActivity.this,
                            Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.MainActivity"));
                    startActivity(intent);
                    finish();
                    JustSP.getInstance().setCompanyType(CompanyType.SUPPLIER);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        mSwipeLayout = findViewById(R.id.swipe);
        mSwipeLayout.setColorSchemeResources(R.color.blue_text2);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeMsg();
            }
        });
        // Shows the spinner before the first load. The runnable posted in onResume sends the
        // request, and onSuccess or onFailure hides the spinner.
        mSwipeLayout.setRefreshing(true);

        mReportTypeText = findViewById(R.id.tv_type_report);
    }

    /**
     * Dispatches on the clicked view's tag, which must be a String. Tags that open a screen only
     * set intent, and the single startActivity below launches it; unknown tags do nothing.
     */
    public void onItemClick(View view) {
        Intent intent = null;
        switch ((String) view.getTag()) {
            case "首页":
                showPage(true);
                break;
            case "我的":
                showPage(false);
                break;
            case "按采购建议拿货":
                intent = new Intent(this, SuggestListActivity.class);
                break;
            case "按采购单拿货":
                intent = new Intent(this, PurchaseOrdersActivity.class);
                break;
            case "拿货列表":
                intent = new Intent(this, OrderListActivity.class);
                break;
            case "统计类型":
                // Flips the report type, relabels it and reloads at once instead of waiting for
                // the next poll.
                isPoOrderReport = !isPoOrderReport;
                mReportTypeText.setText(isPoOrderReport ? "采购单拿货统计" : "采购建议拿货统计");
                mSwipeLayout.setRefreshing(true);
                getHomeMsg();
                break;
            case "打印设置":
                showToast("功能正在路上,敬请期待...");
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Keeps the two tab buttons and the two pages in step, so exactly one button is selected and
     * one page is visible.
     */
    private void showPage(boolean home) {
        mHomeBtn.setSelected(home);
        mHomeLayout.setVisibility(home ? View.VISIBLE : View.GONE);
        mMineBtn.setSelected(!home);
        mMineLayout.setVisibility(home ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends one parameter, the request model as a JSON string, with an empty type for the
     * purchase-order report and the suggestion label otherwise. Success writes the four counters
     * from the response. Failure shows an error dialog only while mStaopCycle is clear, then sets
     * every counter to a dash placeholder. Both paths end the refresh spinner.
     */
    private void getHomeMsg() {
        List<Object> params = new ArrayList<>();
        mRequestModel.type = isPoOrderReport ? "" : "采购建议";
        params.add(JSONObject.toJSONString(mRequestModel));
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx",
                "SearchTotalTakeInfo", params, new RequestCallBack<HomeReportModel>() {
                    @Override
                    public void onSuccess(HomeReportModel homeReportModel, String msg) {
                        mQtyCompanyText.setText(homeReportModel.wait_supplier_count);
                        mQtyGoodsText.setText(homeReportModel.wait_take_qty);
                        mQtyAvailableText.setText(homeReportModel.now_wait_take_qty);
                        mQtyTakedText.setText(homeReportModel.now_taken_qty);
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!mStaopCycle) {
                            JhtDialog.showError(PurchaseHomeActivity.this, msg);
                        }
                        mSwipeLayout.setRefreshing(false);
                        mQtyCompanyText.setText("--");
                        mQtyGoodsText.setText("--");
                        mQtyAvailableText.setText("--");
                        mQtyTakedText.setText("--");
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > leaveTimes) {
                showToast("再按一次退出聚货通!");
                mExitTime = System.currentTimeMillis();
            } else {
                ActivityUtils.finishAllActivity();
                finish();
            }
            // Back is always consumed here, so the default handling never runs for this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getSuggestList() {
        List<Object> params = new ArrayList<>();
        params.add(1);
        params.add(100);
        SuggestRequestModel model = new SuggestRequestModel();
        params.add(JSON.toJSONString(model));
        params.add(JSON.parseObject("{\"fld\":\"款式编码\"," +
                "\"type\":\"desc\"}").toJSONString());
        JustRequestUtil.post("/app/scm/PurchaseSales/PurchaseSales.aspx",
                "LoadDataToJSON", params, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {

                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
    }

    /**
     * Polling loop: each run requests the totals and reposts itself 60 000 ms later. It stops when
     * mStaopCycle is set, when the layout is gone, or when onDestroy has nulled the runnable
     * field. The null check also ends a run that was already queued.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mSwipeLayout != null && runnable != null && !mStaopCycle) {
                getHomeMsg();
                mSwipeLayout.postDelayed(runnable, 60 * 1000);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the stop flag before posting; otherwise the runnable would exit on its first run.
        mStaopCycle = false;
        mSwipeLayout.setRefreshing(true);
        // The first refresh runs as soon as the message queue reaches it, then once a minute after
        // that.
        mSwipeLayout.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field makes any still-queued run exit at its null check.
        runnable = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the flag also keeps requests still in flight from showing error dialogs.
        mStaopCycle = true;
        // drop the pending refresh so a quick resume does not start a second polling loop
        mSwipeLayout.removeCallbacks(runnable);
    }
}
