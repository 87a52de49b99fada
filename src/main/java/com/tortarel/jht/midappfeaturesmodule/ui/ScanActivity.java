/*
 * Generic camera scan screen that hands the raw decoded text back to its caller as the activity
 * result. The static starters ask for camera permission and then launch it with REQUEST_CODE_SCAN,
 * optionally passing a hint for the viewfinder label. Each decode in onScanResultCallback
 * overwrites the result intent and hands the inherited isContinuousScan flag back to
 * ScanBaseActivity. finish, also reached from the top-left button, adds a slide-down exit
 * animation.
 */
package com.tortarel.jht.midappfeaturesmodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.ScanBaseActivity;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.king.zxing.ViewfinderView;

public class ScanActivity extends ScanBaseActivity {

  /**
   * Same value as OrderScanActivity.REQUEST_CODE_SCAN, so callers cannot tell the two screens
   * apart by request code.
   */
  public final static int REQUEST_CODE_SCAN = 910;

  public final static String RESULT_TEXT = "text";

  public static void startActivity(BaseActivity activity) {
    startActivity(activity, "");
  }

  /**
   * Launching happens only in the success callback of the camera permission request.
   */
  public static void startActivity(BaseActivity activity, String hintStr) {

    PermissionsUtil.requestCameraPermission(activity, new PermissionsUtil.PermissionsCallback() {

      @Override
      public void success() {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("hintStr", hintStr);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
        activity.overridePendingTransition(R.anim.in, R.anim.out);
      }
    });
  }

  public static void startActivity(Fragment fragment) {
    startActivity(fragment, "");
  }

  /**
   * The fragment starts the activity itself, so the result is routed to the fragment's
   * onActivityResult.
   */
  public static void startActivity(Fragment fragment, String hintStr) {

    PermissionsUtil.requestCameraPermission(fragment.getActivity(),
            new PermissionsUtil.PermissionsCallback() {
              @Override
              public void success() {
                Intent intent = new Intent(fragment.getContext(), ScanActivity.class);
                intent.putExtra("hintStr", hintStr);
                fragment.startActivityForResult(intent, REQUEST_CODE_SCAN);
                fragment.getActivity().overridePendingTransition(R.anim.in, R.anim.out);
              }
            });

  }

  @Override
  protected void initStatusBar(String str) {
    super.initStatusBar(false);
  }

  @Override
  public int getLayoutId() {
    return R.layout.midm_a_scan;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setBarHeight();
    // Hint setup is skipped when there is no camera scan view.
    if (getCameraScan()==null) {
      return;
    }
    initHintTv();
  }

  private void initHintTv() {
    Intent intent = getIntent();
    if (!intent.hasExtra("hintStr")) {
      return;
    }
    String hintStr = intent.getStringExtra("hintStr");
    // An empty hint, as passed by the one-argument starters, keeps the viewfinder's default label.
    if (hintStr.isEmpty()) {
      return;
    }
    ViewfinderView viewfinderView = findViewById(R.id.viewfinderView);
    viewfinderView.setLabelText(hintStr);
  }

  @Override
  protected boolean onScanResultCallback(String result) {
    // Each decode replaces the result, so the caller gets the last text scanned before the screen
    // finishes; unlike OrderScanActivity, no ※ prefix is stripped.
    Intent intent = new Intent();
    intent.putExtra(RESULT_TEXT, result);
    setResult(RESULT_OK, intent);
    // The inherited continuous-scan flag is returned to ScanBaseActivity unchanged.
    return isContinuousScan;
  }

  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.ivLeft) {
      finish();
    }
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.in, R.anim.slide_out_to_bottom);
  }

  /**
   * Pads room_view to the status bar height; this is skipped if the layout has no such view.
   */
  private void setBarHeight() {
    View view = findViewById(R.id.room_view);
    if (view == null) {
      return;
    }
    int barHeight = ImmersionBar.getStatusBarHeight(this);
    ViewGroup.LayoutParams params = view.getLayoutParams();
    params.height = barHeight;
    view.setLayoutParams(params);
  }

}
