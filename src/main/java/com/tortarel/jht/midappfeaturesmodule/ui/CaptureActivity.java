/*
 * Runs a camera scanning screen that callers open for a result, and only once camera permission
 * has been granted. The "from" and "hintStr" extras are read in onCreate and decide how each scan
 * is handled. Each decoded code is paused on and then routed in a fixed order in handleDecode. A
 * supplier-binding payload is posted to the server first. A link containing /Jht/ is posted next.
 * After that comes handling keyed on "from", and finally a generic URL result. Callers that passed
 * "CustomerManagerListActivity" can also pick a picture and have it decoded instead. Most paths
 * finish with a distinct result code, and a few keep the screen open so scanning can continue.
 */
package com.tortarel.jht.midappfeaturesmodule.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.ScanBaseActivity;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.king.zxing.ViewfinderView;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CaptureActivity extends ScanBaseActivity {

    /**
     * RESULT_CODE_SCAN is the result returned to "js" callers. REQUEST_CODE_SCAN is the request
     * code used by the overloads that do not take one.
     */
    public static final int RESULT_CODE_SCAN = 7;
    public static final int REQUEST_CODE_SCAN = 10;
    public static final String RESULT_MODEL_TEXT = "text";


    public static void startActivity(final BaseActivity activity, final String from) {
        startActivity(activity, from, REQUEST_CODE_SCAN);
    }

    public static void startActivityFragment(final Fragment fragment, final String from) {
        startActivityFragment(fragment, from, "", REQUEST_CODE_SCAN);
    }

    public static void startActivity(final BaseActivity activity, final String from, final int requestCode) {
        startActivity(activity, from, "", requestCode);
    }

    public static void startActivity(final BaseActivity activity, final String from, final String hintStr) {
        startActivity(activity, from, hintStr, REQUEST_CODE_SCAN);
    }

    /**
     * The activity is built and started only inside the permission success callback, so a caller
     * gets no result unless that callback runs. The overloads without a hint pass "".
     */
    public static void startActivity(final BaseActivity activity, final String from, String hintStr, int requestCode) {
        PermissionsUtil.requestCameraPermission(activity, new PermissionsUtil.PermissionsCallback() {
            @Override
            public void success() {
                Intent intent = new Intent(activity, CaptureActivity.class);
                intent.putExtra("from", from);
                intent.putExtra("hintStr", hintStr);
                activity.startActivityForResult(intent, requestCode);
                activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }

    /**
     * Same as the activity variant, but the result goes to the fragment and no transition
     * animation is set.
     */
    public static void startActivityFragment(final Fragment fragment, final String from, String hintStr, int requestCode) {
        PermissionsUtil.requestCameraPermission(fragment.getActivity(), new PermissionsUtil.PermissionsCallback() {
            @Override
            public void success() {
                Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
                intent.putExtra("from", from);
                intent.putExtra("hintStr", hintStr);
                fragment.startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.midm_a_scan2;
    }

    /**
     * Ignores the passed colour and always calls the base status-bar setup with false.
     */
    @Override
    protected void initStatusBar(String colorStr) {
        super.initStatusBar(false);
    }

    /**
     * initValues must run before initView, because the hint label and the picture-button check
     * read the from and mPutHintStr fields it fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setBarHeight();

        initValues();

        initView();
    }

    private void initView() {
        initHintTv();

        // Only this caller gets the picture button, and the button's stream opens the picture
        // picker on each emission.
        if ("CustomerManagerListActivity".equals(from)) {
            View picSelectTv = findViewById(R.id.pic_select_tv);
            ViewEKt.setNewVisibility(picSelectTv, View.VISIBLE);
            RxJavaComposeKt.preventMultipoint(picSelectTv, this).subscribe(unit -> gotoPicSelect());
        }

    }

    /**
     * Asks for one picture and decodes it with parseCode on the computation scheduler. The result
     * is handled back on the main thread.
     */
    private void gotoPicSelect() {
        PictureSelectorHelper.choosePicLowQuality(this, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // A cancelled or empty pick changes nothing, and the scanner stays as it was.
                if (result == null || result.isEmpty()) {
                    return;
                }
                if ("CustomerManagerListActivity".equals(from)) {

                    Observable.just(result.get(0).getRealPath())
                            .map(s -> {
                                return parseCode(CaptureActivity.this, s);
                            })
                            .subscribeOn(Schedulers.computation())
                            .compose(RxJavaCompose.other2Main())
                            .to(RxJavaCompose.getAutoDispose(CaptureActivity.this))
                            .subscribe(s -> {
                                Timber.tag("123===").d("========" + s);
                                // A decoded picture without "purchaserCoName" only shows the hint
                                // toast. The screen stays open so the user can try again.
                                if (!s.contains("purchaserCoName")) {
                                    ToastUtil.getInstance().showToast("请" + mPutHintStr);
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.putExtra(RESULT_MODEL_TEXT, s);
                                setResult(RESULT_OK, intent);
                                finish();
                            }, e -> {
                                showToast("图片识别失败");
                            });

                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initHintTv() {
        // With no hint extra, the viewfinder keeps its own label.
        if (null != mPutHintStr && !mPutHintStr.isEmpty()) {
            ViewfinderView viewfinderView = findViewById(R.id.viewfinderView);
            viewfinderView.setLabelText(mPutHintStr);
        }
    }

    private String from;
    private String mPutHintStr;

    private void initValues() {
        from = getIntent().getStringExtra("from");
        mPutHintStr = getIntent().getStringExtra("hintStr");
    }

    /**
     * Pauses continuous scanning first, so no further results arrive while this one is handled.
     * Only the customer-manager mismatch path below resumes it.
     */
    @Override
    protected boolean onScanResultCallback(String result) {
        //在扫描到结果后，暂停扫码
        getCameraScan().pauseContinuouslyScan();
        handleDecode(result);
        return true;
    }

    /**
     * The branches are ordered, and the first match wins. Any branch that does not return reaches
     * the finish() call at the end. That includes the empty-code toast, the "js", "stockreport"
     * and customer-manager results, and the generic URL.
     */
    public void handleDecode(String code) {
        if (code.isEmpty()) {
            showToast("未检测到，请把焦点放在有的一维码或二维码位置!");
        } else {
            Timber.tag("123===").d("Result:%s", code);
            // Any text containing all three keys is treated as a binding request. bind() finishes
            // the activity from its own callbacks, so this returns early.
            if (code.contains("sub_type") && code.contains("partner") && code.contains("supplier_co_id")) {
                bind(code);
                return;
            }
            // The part after /Jht/ is posted to the server; the activity only finishes in the
            // callbacks. With nothing after /Jht/, the activity finishes without a result.
            if (code.startsWith("http") && code.contains("/Jht/")) {//扫一扫的http
                String _s[] = code.split("/Jht/");
                if (_s.length > 1) {
                    //请求前显示加载进度条
                    DialogJst.startLoading(this);
                    NetHelper.post("/Jht/" + _s[1] + "#isAllowReturnValue=true", "Main", new RequestCallBack() {
                        @Override
                        public void onSuccess(Object data, String message) {
                            DialogJst.stopLoading();
                            if (!StringUtil.isEmpty(message))
                                showToast(message);

                            Intent intent = new Intent();
                            intent.putExtra("scanShare", true);
                            // The response data is cast to String. Result code 9998 tells the
                            // caller the scan was a shared link, and the order id is attached only
                            // when one came back.
                            String orderId = (String) data;
                            if (!StringUtil.isEmpty(orderId))
                                intent.putExtra("scanOrderId", orderId);

                            setResult(9998, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            showToast(message);
                            DialogJst.stopLoading();
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                return;
            } else if ("js".equals(from)) {
                Intent intent = new Intent();
                intent.putExtra("text", code);
                setResult(RESULT_CODE_SCAN, intent);
                EventBus.getDefault().post(code);
            } else if ("stockreport".equals(from)) {
                Intent intent = new Intent();
                intent.putExtra("text", code);
                setResult(101, intent);
            } else if ("CustomerManagerListActivity".equals(from)) {
                // A code without "purchaserCoName" is rejected without finishing. Scanning resumes
                // after one second on success or on error of the timer.
                if (!code.contains("purchaserCoName")) {
                    ToastUtil.getInstance().showToast("请" + mPutHintStr);
                    //二维码不相等，无法扫码，延迟1s后，恢复扫码
                    Observable.timer(1L, TimeUnit.SECONDS).compose(RxJavaCompose.other2Main())
                            .to(RxJavaCompose.getAutoDispose(CaptureActivity.this))
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Throwable {
                                    getCameraScan().resumeContinuouslyScan();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    getCameraScan().resumeContinuouslyScan();
                                }
                            });
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT_MODEL_TEXT, code);
                setResult(RESULT_OK, intent);
            } else {
                // A code containing "LOGIN:" anywhere returns without a result and without
                // finishing.
                if (code.indexOf("LOGIN:") >= 0) {
                    return;
                }

                // Removes a byte-order mark in front of "http", so the prefix checks below can
                // recognise the link.
                code = code.replace("\ufeffhttp", "http");

                if (code.toLowerCase().startsWith("http://")) {
                    Timber.e("包含了" + "http://");
                }
                if (code.toLowerCase().startsWith("https://")) {
                    Timber.e("包含了" + "https://");
                }
                // Text that is not an http or https URL becomes an order-list search URL on the
                // API host, with the text encoded. For example, "A B" becomes "search=A%20B".
                if (!code.toLowerCase().startsWith("http://") && !code.toLowerCase().startsWith("https://")) {
                    code = ApiUrlConstant.getApiUrl() + "/mobile/h5/erp/order/list.aspx?search=" + Uri.encode(code);
                }

                // Besides returning the URL with result code 100, it also stores the URL in the
                // global AppConfig intent and sets the global message flag.
                AppConfig.AT_MAIN_MSG = 6;
                AppConfig.data.putExtra("url", code);

                Intent intent = new Intent();
                intent.putExtra("url", code);

                setResult(100, intent);
            }
        }
        finish();
    }

    //绑定
    private void bind(String code) {
        // Sends the whole scanned text as the single item of the request list. The activity
        // finishes after either callback, with a toast and no result set.
        List<Object> list = new ArrayList<Object>();
        list.add(code);

        JustRequestUtil.post("/jht/webapi/code.aspx#isAllowReturnValue=true", "ScanCode", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                showToast("绑定供分销关系成功");
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                showToast(message);
                finish();
            }
        });
    }

    public void onClick(View v) {
        finish();
    }

    /**
     * Sizes the room_view placeholder to the status bar height, and does nothing if the layout has
     * no such view.
     */
    private void setBarHeight() {
        View v = findViewById(R.id.room_view);
        if (v == null) {
            return;
        }
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        android.view.ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = statusBarHeight;
        v.setLayoutParams(layoutParams);
    }

    public Handler getHandler() {
        return null;
    }
}
