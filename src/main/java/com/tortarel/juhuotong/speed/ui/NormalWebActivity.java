/*
 * Hosts a WebView that renders either an HTML string or a URL taken from the launching Intent, and
 * mirrors page progress into a progress bar and page titles into the title bar. When the Intent
 * carries a ScanPayModel under the TAG key, the screen also polls the order's pay status. onCreate
 * schedules mRunnable after TIMESPAN, and mRunnable calls requestPayStatus to post the
 * LoadFullOrder request. Every unpaid or failed reply reschedules the runnable, until a paid reply
 * opens SaleOrderPaySuccessActivity. The presence of mScanPayModel also switches back handling
 * from web history navigation to closing the screen, and mUrl, recorded on each finished page,
 * guards goBack.
 */
package com.tortarel.juhuotong.speed.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.widget.webview.WebBaseActivity;
import com.tortarel.jht.basemodule.widget.webview.WebInterface;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.InitUtil;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.activity.SaleOrderPaySuccessActivity;
import com.tortarel.juhuotong.speed.ui.order.model.bean.ScanPayModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NormalWebActivity extends WebBaseActivity {
    public static final String TAG = "NormalWebActivity";
    private Handler mHandler = new Handler();
    private WebView webview;
    private ProgressBar web_progress;
    private View mBackView;
    private TextView mTitleTxt;
    private ScanPayModel mScanPayModel;
    /**
     * Set once a poll reports the order paid; the runnable checks it so no further request starts
     * after success.
     */
    private boolean mIsPaySuccess;
    private long mStartTime = System.currentTimeMillis();
    /**
     * Delay in milliseconds between pay status polls: 2 * 1000 = 2000, so the first poll runs two
     * seconds after onCreate and each retry two seconds after a reply.
     */
    private long TIMESPAN = 2 * 1000;
    /**
     * Last URL reported by onPageFinished; it starts empty so the contains check in goBack works
     * before any page has finished.
     */
    private String mUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_web_activity_layout);
        Intent intent = getIntent();
        // Without an Intent there is nothing to load, so the screen closes before any WebView
        // setup.
        if (intent == null) {
            finish();
            return;
        }


        String url = intent.getStringExtra("url");
        //提收款
        if (intent.getSerializableExtra(TAG) != null && intent.getSerializableExtra(TAG) instanceof ScanPayModel) {
            // Only a ScanPayModel under TAG turns on pay polling and close-on-back; any other
            // value there is ignored.
            mScanPayModel = (ScanPayModel) intent.getSerializableExtra(TAG);
        }


        web_progress = findViewById(R.id.tb_pb_bottom);
        web_progress.setProgress(0);
        webview = findViewById(R.id.sobot_view);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setNeedInitialFocus(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDomStorageEnabled(true);

        // Exposes WebInterface to page scripts under the name android; the Handler given to it
        // only passes messages to the default handling.
        webview.addJavascriptInterface(new WebInterface(this, webview, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }), "android");
        webview.getSettings().setDisplayZoomControls(false);
        // Remote debugging of page content follows whether the app is debuggable.
        WebView.setWebContentsDebuggingEnabled(InitUtil.isDebuggable(this));
        webview.setWebChromeClient(new myWebClient());
        webview.setWebViewClient(new MyWebViewClient());

        String htmlStr = getIntent().getStringExtra("htmlStr");
        // A non-empty htmlStr that is not JSON is rendered directly with no base URL; an empty or
        // JSON htmlStr falls back to loading the url extra.
        if (!StringUtil.isEmpty(htmlStr) && !StringUtil.isJson(htmlStr)){
            webview.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
        } else {
            webview.loadUrl(url);
        }

        // Downloads are not handled inside the WebView; the link is handed to the system as a
        // browsable ACTION_VIEW intent.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });


        mTitleTxt  = findViewById(R.id.title_text_view);
        mBackView = findViewById(R.id.back_btn);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In pay mode the back button closes the screen directly instead of stepping
                // through web history.
                if (mScanPayModel == null) {
                    goBack();
                } else {
                    finish();
                }
            }
        });

        //收款定时更新支付状态
        if (mScanPayModel != null) {
            // Only the first poll is posted here; later polls are posted from the requestPayStatus
            // callbacks, so polls run one after another rather than overlapping.
            mHandler.postDelayed(mRunnable, TIMESPAN);
        }

    }

    /**
     * Each run issues one status request unless payment already succeeded; it never reposts
     * itself, the request callbacks do.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long endTime = System.currentTimeMillis();
            long longTime = endTime - mStartTime;
            if (!mIsPaySuccess) {
                requestPayStatus();
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Timber.i("onKeyDown keyCode=" + keyCode);
        // Back is routed through the same rule as the back button, and super.onKeyDown is skipped
        // for it, so the base class never starts its own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mScanPayModel == null) {
                goBack();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void goBack() {
        // Steps back in web history only when history exists and the last finished page is not the
        // pay result page; from that page, or with no history, the screen closes. Example: after
        // following one link from the start page, canGoBack is true and the start page is shown
        // again.
        if (webview != null && webview.canGoBack() && !mUrl.contains("Jht/h5/system/payresult.html")) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending poll and any other queued messages before the WebView is torn down.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }
        // Clients are detached before destroy so page callbacks no longer reach this screen's
        // progress bar and title view.
        if (webview != null) {
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);
            webview.clearCache(true);
            webview.clearHistory();
            webview.removeAllViews();
            webview.destroy();
        }
        super.onDestroy();
    }

    public class myWebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown at the given value; at 100 it is filled and hidden.
            // Example: 40 shows the bar at 40, then 100 hides it.
            if (newProgress < 100) {
                web_progress.setVisibility(View.VISIBLE);
                web_progress.setProgress(newProgress);
            } else if (newProgress >= 100) {
                web_progress.setProgress(100);
                web_progress.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The URL is recorded for goBack before the title checks, so it is kept even when the
            // title is skipped.
            mUrl = url;
            String title = view.getTitle();
            // Titles that are empty, start with http or contain about are skipped, so the title
            // bar keeps its previous text instead of showing a URL-like title.
            if (StringUtil.isEmpty(title)) {
                return;
            }

            if (title.startsWith("http")) {
                return;
            }

            if (title.contains("about")) {
                return;
            }

            mTitleTxt.setText(title);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.tag("shouldOverrideUrlLoading").d(url);

            // Only logs the URL; the loading decision is left to the default client behavior.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void requestPayStatus() {

        // LoadFullOrder receives the order id as its single positional parameter.
        List<Object> params = new ArrayList<>();
        params.add(mScanPayModel.orderId);
        NetHelper.getInstance().post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true",
                "LoadFullOrder", params, new RequestCallBack<OrderDetailModel>() {

                    @Override
                    public void onSuccess(OrderDetailModel result, String desc) {
                        // isPaid is compared as text, case-insensitively, so only the string true
                        // counts as paid; any other value schedules the next poll.
                        if ("true".equalsIgnoreCase(result.isPaid)) {
                            mIsPaySuccess = true;
                            paySuccessActivity(result);

                        } else {
                            mHandler.postDelayed(mRunnable, TIMESPAN);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed request retries after the same delay, so polling continues
                        // through network failures.
                        mHandler.postDelayed(mRunnable, TIMESPAN);
                    }
                });
    }

    private void paySuccessActivity(OrderDetailModel result) {
        Intent intent = new Intent(NormalWebActivity.this, SaleOrderPaySuccessActivity.class);
        // Builds the pay type recorded for a payment confirmed by polling; it is appended to the
        // scan model's pays list, which is then passed whole to the success screen.
        OrderPayTypeModel typeModel = new OrderPayTypeModel();
        typeModel.payment = "现场收银";
        typeModel.payId = "0";

        mScanPayModel.payRequestModel.pays.add(typeModel);

        intent.putExtra("payRequestModel", mScanPayModel.payRequestModel);
        intent.putExtra("imageUrl", mScanPayModel.imageUrl);
        intent.putExtra("drpId", mScanPayModel.drpId);
        intent.putExtra("id", mScanPayModel.orderId);
        intent.putExtra("printTypeEnum", PrintTypeEnum.SALE);
        intent.putExtra("totalAmount", mScanPayModel.totalAmount);
        intent.putExtra("remark", mScanPayModel.remark);
        intent.putExtra("io_id", mScanPayModel.kh_io_id);
        intent.putExtra("FROMSIGN", mScanPayModel.fromsign);
        // The web screen closes after launching the success screen, so back does not return to the
        // polling page.
        startActivityAni(intent);
        finish();
    }
}
