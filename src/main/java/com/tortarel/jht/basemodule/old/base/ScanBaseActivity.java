/*
 * Base activity for camera barcode scanning with HMS Scan Kit's RemoteView, plus a static helper
 * that decodes a code from an image file. onCreate sets up beep and vibration, sets the layout and
 * calls initUI, which builds the scanner only when the device model check, needInitCamera and the
 * camera permission all pass. initScanUi puts a RemoteView over a centered scan box into the
 * R.id.rim frame. Its callback beeps, decodes hex character entities and lets onScanResultCallback
 * intercept the value; if it does not, the value goes back under SCAN_RESULT and the activity
 * finishes. Each lifecycle override forwards to the RemoteView once it exists, and subclasses
 * change behavior through getLayoutId, getFlashlightId, isContentView and onScanResultCallback.
 */
package com.tortarel.jht.basemodule.old.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.king.zxing.manager.BeepManager;

import timber.log.Timber;

public class ScanBaseActivity extends BaseActivity {
    /**
     * When false, judgePermission builds no scanner, so remoteView stays null and every lifecycle
     * forward does nothing.
     */
    protected boolean needInitCamera = true;
    /**
     * Intent extra key under which a scanned value is returned to the caller with RESULT_OK.
     */
    public static final String SCAN_RESULT = "text";
    /**
     * 是否连续扫码
     */
    protected boolean isContinuousScan;
    protected View flashLightIv;
    private BeepManager beepManager;
    private RemoteView remoteView;
    private FrameLayout frameLayout;
    /**
     * Kept from onCreate so that initScanUi, which may run later, can pass the same bundle to
     * remoteView.onCreate.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle forward checks for null because remoteView exists only after initScanUi
        // runs, which may happen late or never.
        if (remoteView != null)
            remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (remoteView != null)
            remoteView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (remoteView != null)
            remoteView.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (remoteView != null)
            remoteView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remoteView != null)
            remoteView.onDestroy();
        // onCreate always creates a BeepManager, so it is closed here with the activity.
        if (beepManager != null) {
            beepManager.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getLayoutId is called before super.onCreate, so an override runs ahead of the base
        // activity's creation logic.
        int layoutId = getLayoutId();
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        beepManager = new BeepManager(this);
        beepManager.setPlayBeep(true);
        beepManager.setVibrate(true);
        // A subclass can return false to skip setting the layout here; initUI still runs, and
        // initScanUi then needs an R.id.rim frame from that subclass's own layout.
        if (isContentView(layoutId)) {
            setContentView(layoutId);
        }
        initUI();
    }

    public void initUI() {
        judgePermission();
    }

    protected void judgePermission() {
        if (isCameraCanUse() && needInitCamera) {
            // If the check returns false, nothing is built here and no scanner view appears until
            // initScanUi is called again.
            if (PermissionsUtil.checkPermission(this, Manifest.permission.CAMERA)) {
                initScanUi();
            }
        }
    }

    protected void initScanUi() {

        frameLayout = findViewById(R.id.rim);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float density = getResources().getDisplayMetrics().density;

        Rect rect = new Rect();
        // The scan box is a 300 dp square centered on the screen; a width of 1080 px at density
        // 3.0 gives a half-size of 450 px, so left is 90 and right is 990.
        rect.left = screenWidth / 2 - (int) (150 * density);
        rect.right = screenWidth / 2 + (int) (150 * density);
        rect.top = screenHeight / 2 - (int) (150 * density);
        rect.bottom = screenHeight / 2 + (int) (150 * density);
        // Set parameters
        //多种格式混合扫描
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(8191).build();

        // An id of 0 or -1 turns off the flashlight button, and a subclass can return either from
        // getFlashlightId.
        int flashlightId = getFlashlightId();
        if (flashlightId != 0 && flashlightId != -1) {
            flashLightIv = findViewById(flashlightId);
            if (flashLightIv != null) {
                flashLightIv.setOnClickListener(v -> {
                    onClickFlashlight();
                });
            }
        }

        // Bind the camera preview screen to the view.
        remoteView.setOnResultCallback(result -> {
            //判断是否有解析结果
            if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {

                // Only the first result with a non-empty original value is used; beep and
                // vibration come before the hook, even when the hook then intercepts the value.
                if (beepManager != null) {
                    beepManager.playBeepSoundAndVibrate();
                }
                Intent intent = new Intent();
                String s = result[0].getOriginalValue();
                // Values holding hex character entities such as "&#x4E2D;" are decoded through
                // Html.fromHtml; other values are passed on unchanged.
                if (s.matches(".*&#x[0-9a-fA-F]+;.*")) {
                    s = Html.fromHtml(s).toString();
                }
                // True keeps the activity open with no result set; false returns the value to the
                // caller and finishes.
                boolean b = onScanResultCallback(s);
                if (!b) {
                    intent.putExtra(SCAN_RESULT, s);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Load the customized view to the activity.
        remoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        frameLayout.addView(remoteView, params);
        Lifecycle.State currentState = getLifecycle().getCurrentState();
        Timber.tag("123===").d(currentState.name());
        // If the activity is already resumed, the forwarded onStart and onResume ran while
        // remoteView was null, so they are called directly here.
        if (currentState == Lifecycle.State.RESUMED) {
            remoteView.onStart();
            remoteView.onResume();
        }

    }


    /**
     * get layoutId
     *
     * @return
     */
    protected int getLayoutId() {
        return R.layout.bm_a_base_scan_defalut;
    }

    protected int getFlashlightId() {
        return R.id.flashLightIv;
    }

    protected void onClickFlashlight() {
        if (remoteView == null) {
            return;
        }
        // Both branches switch the light, and the button is marked with the opposite of the state
        // read before switching: a light that was on turns off and the button is deselected.
        boolean isSelected = remoteView.getLightStatus();
        if (isSelected) {
            remoteView.switchLight();
            if (flashLightIv != null) {
                flashLightIv.setSelected(false);
            }
        } else {
            remoteView.switchLight();
            if (flashLightIv != null) {
                flashLightIv.setSelected(true);
            }
        }
    }

    /**
     * 获取CameraScan实例
     *
     * @return
     */
    public RemoteView getCameraScan() {
        return remoteView;
    }

    /**
     * 扫码结果回调
     *
     * @param result 条码/二维码的值
     * @return 返回true表示拦截，将不自动执行后续逻辑，为false表示不拦截，默认不拦截
     */
    protected boolean onScanResultCallback(String result) {
        // Returns false, so by default every scan is returned to the caller and the activity
        // finishes.
        return false;
    }

    public static String parseCode(Context context, String path) {
        // Decodes the image file in photo mode after scaling it down toward 480×640, and returns
        // the first result's value with hex entities decoded as in the live callback, or "" when
        // nothing is recognized.
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(context, compressBitmap(path, 480, 640), new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
        if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            String s = hmsScans[0].getOriginalValue();
            if (s.matches(".*&#x[0-9a-fA-F]+;.*")) {
                s = Html.fromHtml(s).toString(); //s：转码后的数据
            }
            return s;
        }
        return "";
    }

    private static Bitmap compressBitmap(String path, int reqWidth, int reqHeight) {
        // 压缩尺寸小于0 --> 不压缩
        if (reqWidth > 0 && reqHeight > 0) {
            // 设置 inJustDecodeBounds = true 后解析图片不返回bitmap，但可以获得原始图片大小
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            final int width = options.outWidth;
            final int height = options.outHeight;
            // The sample size is the larger of the truncated width and height ratios: 1920×2560
            // gives 4 from both, so 4; 1000×500 gives 2 from the width alone. An image within both
            // bounds keeps 1.
            int inSampleSize = 1;// 不缩放
            if (width > reqWidth) {
                inSampleSize = (int) (width / (float) reqWidth);
            }
            if (height > reqHeight) {
                inSampleSize = Math.max(inSampleSize, (int) (height / (float) reqHeight));
            }
            // 一定要设置 inJustDecodeBounds = false,否则Bitmap为null
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
            return BitmapFactory.decodeFile(path, options);
        }
        // A requested width or height of 0 or less decodes the file at full size.
        return BitmapFactory.decodeFile(path);
    }

    public static boolean isCameraCanUse() {
        // Spaces are removed from Build.MODEL before the exact comparison, so "70 series" also
        // matches and turns off the camera scanner.
        return !Build.MODEL.replace(" ", "").equals("70series");
    }

    protected boolean isContentView(int layoutId) {
        // Returns true, so by default onCreate sets the layout from getLayoutId.
        return true;
    }
}
