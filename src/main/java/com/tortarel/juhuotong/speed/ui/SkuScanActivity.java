/*
 * Hosts a scanning screen that turns camera or typed barcode results into product lookups for a
 * sale or return bill. Its base scanning activity delivers camera results to onScanResultCallback,
 * which pauses continuous scanning and passes the text to handleDecode. From there a result either
 * goes to the relationship-binding request or to the BillingScanEdit view. That view calls back,
 * and the callback resumes scanning through restartPreviewAndDecode and shows the returned product
 * details. billType is shared by initUI, the sale and return buttons and the scan edit view, and
 * setSaleBtn keeps them in step.
 */
package com.tortarel.juhuotong.speed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.huawei.hms.hmsscankit.RemoteView;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.base.ScanBaseActivity;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.tortarel.jht.basemodule.utils.ScreenUtils;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillScanMsgView;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingScanEdit;
import com.tortarel.juhuotong.speed.ui.home.popu.ScanSetDialog;
import com.king.zxing.ViewfinderView;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SkuScanActivity extends ScanBaseActivity {

    /**
     * Keys in the settings store read by bindQTyTypeData to choose the quantity label; the dialog
     * from the settings button is what changes them.
     */
    public static String FIXED_QTY_KEY = "fixed_qty_key";
    public static String QTY_TYPE_KEY = "qty_type_key";

    protected BillingScanEdit mBillScanEdit;
    protected BillType billType = BillType.SALE;
    protected BillScanMsgView mSkuMsgView;

    private String from, jsFun;
    protected View mSaleBtn, mReturnBtn;
    protected View mLeftBgView, mRightBgView;

    private RelativeLayout surfaceLayout, bigScanLayout;
    private View tipView, bigScanBtn, mScanSetBtn;
    private TextView mQtyTpyeText;
    private SlideSwitch mTakeAllSwitch;

    private ScanSetDialog scanSetDialog;

    @Override
    protected void initStatusBar(String math) {
        super.initStatusBar(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Chosen from the device brand before super.onCreate runs; when true, the big scan button
        // is clicked 100 ms after creation so the camera view opens without a tap.
        needInitCamera = getIsPhone();
        super.onCreate(savedInstanceState);
        setBarHeight();
        initValues();
        if (needInitCamera) {
            bigScanBtn.postDelayed(() -> bigScanBtn.performClick(), 100);
        }
    }

    /**
     * True only when Build.BRAND matches, ignoring case, one of ten fixed brand names; on any
     * other brand, camera scanning waits for the user to press the big scan button.
     */
    private boolean getIsPhone() {
        String brand = android.os.Build.BRAND;
        return brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("nio") || brand.equalsIgnoreCase("xiaomi") || brand.equalsIgnoreCase("redmi")
                || brand.equalsIgnoreCase("vivo") || brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("meizu") || brand.equalsIgnoreCase("honor")
                || brand.equalsIgnoreCase("oneplus") || brand.equalsIgnoreCase("samsung");
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_sku_scan;
    }

    /**
     * initScanView must run before the bill type is resolved, because setSaleBtn and
     * bindQTyTypeData both use mBillScanEdit, which initScanView assigns.
     */
    @Override
    public void initUI() {
        super.initUI();
        mSaleBtn = findViewById(R.id.btn_sale);
        mSaleBtn.setSelected(true);
        mReturnBtn = findViewById(R.id.btn_return);
        mLeftBgView = findViewById(R.id.leftbg);
        mRightBgView = findViewById(R.id.rightbg);
        mQtyTpyeText = findViewById(R.id.tv_qty_type);
        mScanSetBtn = findViewById(R.id.btn_scan_set);
        mScanSetBtn.setOnClickListener(view -> showScanSetDialog());

        initScanView();
        // If the intent carries no bill type and no override below applies, billType is null, the
        // comparison on the sale button is false, and setSaleBtn leaves the screen in return mode.
        billType = (BillType) getIntent().getSerializableExtra("billType");
        // 只允许出库
        if (OrderType.isOnlySale() || MenuConfigManager.hasOnlySalePermission()) {
            billType = BillType.SALE;
        }
        // Checked after the sale-only rule, so when both rules apply, return mode wins.
        if (BillingDataManager.getInstance().isBookReturn() || MenuConfigManager.hasOnlyReturnPermission()) {// 预约单只能退货
            billType = BillType.RETURN;
        }
        // Passing false sends no broadcast at startup; only later taps on the buttons announce the
        // bill type.
        setSaleBtn(billType == BillType.SALE, false);

        bindQTyTypeData();
    }

    private void initScanView() {
        mTakeAllSwitch = findViewById(R.id.slide_take_all);
        mTakeAllSwitch.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideSwitch) {
                // 整手拿货-开
                JustSP.getInstance().addJustSettingBoolean("take_all", true);
            }

            @Override
            public void close(SlideSwitch slideSwitch) {
                // 整手拿货-关
                JustSP.getInstance().addJustSettingBoolean("take_all", false);
            }
        });
        ((View) mTakeAllSwitch.getParent()).setVisibility(UserConfigManager.getCanTakeAll() ? View.VISIBLE : View.GONE);
        mTakeAllSwitch.setState(UserConfigManager.getIsTakeAll(), false);

        int h = ScreenUtils.getScreenHeight();
        int w = ScreenUtils.getScreenWidth();
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);// 状态栏高度
        ViewfinderView viewfinderView = findViewById(R.id.viewfinderView);
        if (viewfinderView != null) {
            surfaceLayout = findViewById(R.id.layout_surface);
            // The scan frame is taken to be 80% of the screen width. For example, h=2340, w=1080
            // and a 72 px status bar give 864 and (2340-864)/2-72 = 666, and 666 minus 90dp (270
            // px at 3x density) sets a bottom padding of 396.
            double frameHeight = w * 0.8;
            double margin = (h - frameHeight) / 2 - statusBarHeight;
            try {
                int i = -ViewUtil.dip2px(this, 90);
                int minPadding = (int) (margin + i);
                // ViewfinderView exposes no setter for the bottom padding of its frame
                Field field = ViewfinderView.class.getDeclaredField("framePaddingBottom");
                field.setAccessible(true);
                field.set(viewfinderView, minPadding);

            } catch (Exception e) {
                // The failure is only reported to the crash reporter, and the viewfinder keeps its
                // own default padding.
                CrashReport.postCatchedException(e);
            }

        }
        mSkuMsgView = findViewById(R.id.layout_sku_msg);
        // For w=1080, a 72 px status bar and 135dp as 405 px, this gives 72+405+864 = 1341, which
        // is kept. For w=720, 48 px and 270 px it gives 894, which is below 1100, so 80dp is
        // subtracted.
        int msgTop = (int) (statusBarHeight + ViewUtil.dip2px(this, 135) + w * 0.8);
        if (msgTop < 1100) {
            msgTop = msgTop - ViewUtil.dip2px(this, 80);
        }
        mSkuMsgView.setPadding(0, msgTop, 0, 0);

        bigScanLayout = findViewById(R.id.layout_scan_big);
        // For example, 72 px + 115dp (345 px) + 108 px puts the big scan button 525 px from the
        // top.
        int bottom = (int) (statusBarHeight + ViewUtil.dip2px(this, 115) + w * 0.1);
        bigScanLayout.setPadding(0, bottom, 0, 0);
        tipView = findViewById(R.id.tv_tip);
        bigScanBtn = findViewById(R.id.btn_scan_big);

        mBillScanEdit = findViewById(R.id.billscanview);
        mBillScanEdit.setFocus();

        // The two marker strings close the screen after playing the end sound. Any other callback
        // resumes the camera, and a non-null result is shown as a product record.
        mBillScanEdit.setScanCallBack((obj, msg) -> {
            if (obj != null && (obj instanceof String) && ("国标码弹框".equals(obj) || "扫描入库单".equals(obj))) {
                playEnd();
                finish();
                return;
            }
            restartPreviewAndDecode();
            if (obj != null) {
                bindSkuMsg((SkuCheckModel) obj);
            }
        });

        // Both the already-granted path and the permission-request success path switch the same
        // views. They hide the big button and tip, show the camera surface and take focus away
        // from the input. If permission is denied, nothing changes.
        bigScanBtn.setOnClickListener(arg0 -> {
            if (isCameraCanUse()) {
                if (PermissionsUtil.checkPermission(this, "android.permission.CAMERA")) {
                    initScanUi();
                    bigScanLayout.setVisibility(View.GONE);
                    tipView.setVisibility(View.GONE);
                    surfaceLayout.setVisibility(View.VISIBLE);
                    mBillScanEdit.clearFocus();
                } else {
                    PermissionsUtil.requestCameraPermission(this, new PermissionsUtil.PermissionsCallback() {
                        @Override
                        public void success() {
                            initScanUi();
                            bigScanLayout.setVisibility(View.GONE);
                            tipView.setVisibility(View.GONE);
                            surfaceLayout.setVisibility(View.VISIBLE);
                            mBillScanEdit.clearFocus();
                        }
                    });
                }

            } else {
                showToast("摄像机不可用");
            }
        });
    }

    /**
     * 更新单品档案信息
     */
    protected void bindSkuMsg(SkuCheckModel skuInfo) {
        mSkuMsgView.setVisibility(View.VISIBLE);
        mSkuMsgView.bindData(skuInfo);
    }

    /**
     * 重新启动预览
     */
    protected void restartPreviewAndDecode() {
        // Resuming waits 500 ms, and it is skipped when no camera scan view exists at that moment.
        if (isCameraCanUse()) {
            mBillScanEdit.postDelayed(() -> {
                RemoteView scan = getCameraScan();
                if (scan != null) scan.resumeContinuouslyScan();
            }, 500);

        }
    }

    private void initValues() {
        from = getIntent().getStringExtra("from");
        jsFun = getIntent().getStringExtra("jsFun");
    }

    /**
     * Continuous scanning is paused before decoding, so only one code is handled at a time until
     * restartPreviewAndDecode resumes it.
     */
    @Override
    protected boolean onScanResultCallback(String result) {
        getCameraScan().pauseContinuouslyScan();
        handleDecode(result);
        return true;
    }


    /**
     * An empty result shows a hint. Text containing all three relationship keys goes to bind.
     * Otherwise, the text is handed to the scan input only when the screen was opened with from
     * set to "js", and any other result is ignored.
     */
    public void handleDecode(String rawResult) {
        // 没有检测到
        if (rawResult.isEmpty()) {
            showToast("未检测到，请把焦点放在有的一维码或二维码位置!");
            return;
        }

        if (rawResult.contains("sub_type") && rawResult.contains("partner") && rawResult.contains("supplier_co_id")) {
            bind(rawResult);
            return;
        }

        if ("js".equals(from)) {
            Timber.d("text:" + rawResult);
            doEditScan(rawResult);

        }
    }

    protected void doEditScan(String handleResult) {
        mBillScanEdit.scanQRCode(handleResult);
    }

    /**
     * The raw scanned text is posted as the only parameter of the ScanCode request. Success and
     * failure each show a message and close the screen.
     */
    private void bind(String obj) {
        List<Object> param = new ArrayList<>();
        param.add(obj);
        JustRequestUtil.post("/jht/webapi/code.aspx#isAllowReturnValue=true", "ScanCode", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String result_message) {
                showToast("绑定供分销关系成功");
                finish();
                restartPreviewAndDecode();
            }

            @Override
            public void onFailure(int errorcode, String result_message) {
                showToast(result_message);
                finish();
                restartPreviewAndDecode();
            }
        });
    }

    /**
     * Each mode switch is guarded first by the booked-return state or the sale-only order type,
     * then by menu permissions. A blocked tap only shows a message and leaves the current mode
     * unchanged.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivLeft) {
            finish();

        } else if (id == R.id.btn_sale) {
            if (BillingDataManager.getInstance().isBookReturn()) {
                showToast("预约退货单，不支持添加销售商品");
                return;
            }
            if (MenuConfigManager.hasOnlyReturnPermission()) {
                showToast("您没有销售的权限，请联系管理员开通");
                return;
            }
            setSaleBtn(true, true);


        } else if (id == R.id.btn_return) {
            if (OrderType.isOnlySale()) {
                showToast("不支持退货");
                return;
            }
            if (MenuConfigManager.hasOnlySalePermission()) {
                showToast("您没有退货的权限，请联系管理员开通");
                return;
            }
            setSaleBtn(false, true);
        }
    }

    /**
     * Besides the button states, the bill type is always pushed to the scan input. Only when
     * isSetRightBrand is true is it also sent as a local broadcast for other listeners.
     */
    private void setSaleBtn(boolean isSale, boolean isSetRightBrand) {
        mLeftBgView.setVisibility(isSale ? View.VISIBLE : View.INVISIBLE);
        mRightBgView.setVisibility(isSale ? View.GONE : View.VISIBLE);
        mSaleBtn.setSelected(isSale);
        mReturnBtn.setSelected(!isSale);
        billType = isSale ? BillType.SALE : BillType.RETURN;
        if (isSetRightBrand) {
            Intent rIntent = new Intent();
            rIntent.setAction(ActionConstant.ACTION_NOTIFY_BILLING_SALE_TYPE);
            rIntent.putExtra("billType", billType);
            LocalBroadcasts.sendLocalBroadcast(rIntent);
        }
        mBillScanEdit.setBillType(billType);
    }

    /**
     * 设置占位View的高度
     */
    private void setBarHeight() {
        View room = findViewById(R.id.room_view);
        if (room == null) {
            return;
        }
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);//状态栏高度
        ViewGroup.LayoutParams layoutParams = room.getLayoutParams();
        layoutParams.height = statusBarHeight;
        room.setLayoutParams(layoutParams);
    }

    private void showScanSetDialog() {
        // The dialog is built once and reused; on every dismiss, the quantity label and scan input
        // settings are read again.
        if (scanSetDialog == null) {
            scanSetDialog = new ScanSetDialog(this);
            scanSetDialog.setOnDismissListener(dialog -> bindQTyTypeData());
        }
        scanSetDialog.show();
    }


    private void bindQTyTypeData() {
        String qtyType = JustSP.getInstance().getJustSetting(QTY_TYPE_KEY);
        // A missing or empty setting counts as fixed quantity. With no stored amount the label
        // shows 1, and initSetting is called afterwards so the scan input picks up the same
        // settings.
        if (StringUtil.isEmpty(qtyType) || qtyType.equals("固定数量")) {
            String qty = JustSP.getInstance().getJustSetting(FIXED_QTY_KEY, "1");
            mQtyTpyeText.setText("固定数量  " + qty);
        } else {
            mQtyTpyeText.setText("自选数量");
        }
        mBillScanEdit.initSetting();
    }

    public Handler getHandler() {
        return null;
    }
}
