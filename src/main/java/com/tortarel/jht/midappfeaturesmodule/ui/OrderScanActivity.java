/*
 * Scans order QR codes with the camera scan view and returns the decoded order numbers to the
 * caller as the activity result. The static starters ask for camera permission and then launch the
 * screen with REQUEST_CODE_SCAN. Each decode passes through onScanResultCallback, which pauses
 * scanning and strips an optional prefix. In continuous mode it adds the number to orderArray and
 * resumes a second later through handler; otherwise it keeps just that number and finishes. The
 * chosen mode lives in isMulScan and is saved under the "orderScanType" setting. finish turns a
 * non-empty orderArray into the RESULT_TEXT extra.
 */
package com.tortarel.jht.midappfeaturesmodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.huawei.hms.hmsscankit.RemoteView;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.ScanBaseActivity;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.king.zxing.ViewfinderView;

import java.util.ArrayList;

/**
 * 订单二维码扫描
 * 支持连续扫描（左）和扫描后直接返回（右）两种模式
 */
public class OrderScanActivity extends ScanBaseActivity {

  /**
   * Request code callers match in onActivityResult; ScanActivity uses the same value 910, so the
   * two screens cannot be told apart by request code alone.
   */
  public final static int REQUEST_CODE_SCAN = 910;

  /**
   * Extra key under which finish puts the comma-joined order numbers.
   */
  public final static String RESULT_TEXT = "text";

  protected View mLeftBtn;

  protected View mRightBtn;

  protected View mLeftBgView;

  protected View mRightBgView;

  private TextView mOrdersTv;

  /**
   * Decoded order numbers in scan order; continuous mode refuses duplicates, and single mode holds
   * one entry just before finishing.
   */
  private ArrayList<String> orderArray = new ArrayList<>();

  /**
   * True means continuous scanning (left button), false means return after the first scan (right
   * button).
   */
  private boolean isMulScan = true;

  private ViewfinderView viewfinderView;

  /**
   * Fires one second after a continuous-mode scan to resume the scanning paused in
   * onScanResultCallback; the message content is ignored.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      restartPreviewAndDecode();
    }
  };

  public static void startActivity(BaseActivity activity) {
    startActivity(activity, "");
  }

  /**
   * Launching happens only in the success callback of the camera permission request; an empty
   * hintStr leaves the mode label in place, see initHintTv.
   */
  public static void startActivity(BaseActivity activity, String hintStr) {

    PermissionsUtil.requestCameraPermission(activity, new PermissionsUtil.PermissionsCallback() {

      @Override
      public void success() {
        Intent intent = new Intent(activity, OrderScanActivity.class);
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
   * Starts through the fragment so the result comes back to the fragment's onActivityResult, while
   * the transition is applied on its host activity.
   */
  public static void startActivity(Fragment fragment, String hintStr) {

    PermissionsUtil.requestCameraPermission(fragment.getActivity(),
            new PermissionsUtil.PermissionsCallback() {
              @Override
              public void success() {
                Intent intent = new Intent(fragment.getContext(), OrderScanActivity.class);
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
    return R.layout.midm_a_scan_order;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setBarHeight();
    // Without a camera scan view the remaining setup is skipped, so the mode views are not bound.
    if (getCameraScan() == null) {
      return;
    }
    mOrdersTv = findViewById(R.id.tv_orders);
    viewfinderView = findViewById(R.id.viewfinderView);
    mLeftBtn = findViewById(R.id.btn_left);
    mRightBtn = findViewById(R.id.btn_right);
    mLeftBgView = findViewById(R.id.leftbg);
    mRightBgView = findViewById(R.id.rightbg);
    // Any stored value other than "right", including the "left" default on a first run, selects
    // continuous scanning.
    isMulScan = !"right"
            .equals(JustSP.getInstance().getJustSetting("orderScanType", "left"));
    setOrderScanType(isMulScan);
    // Runs after setOrderScanType so a caller's hint replaces the mode label; a later mode switch
    // writes the mode label back.
    initHintTv();
  }

  private void initHintTv() {
    Intent intent = getIntent();
    if (!intent.hasExtra("hintStr")) {
      return;
    }
    String hintStr = intent.getStringExtra("hintStr");
    if (hintStr.isEmpty()) {
      return;
    }
    viewfinderView.setLabelText(hintStr);
  }

  @Override
  protected boolean onScanResultCallback(String result) {
    // Pausing first stops the same code from being decoded again while this result is handled;
    // continuous mode resumes through handler, single mode finishes.
    getCameraScan().pauseContinuouslyScan();
    String decodeText = result;
    // Text of the form prefix※number keeps only the part after ※, e.g. "S01※A123" gives "A123";
    // text that splits into any other number of parts is kept whole.
    if (result.contains("※")) {
      String[] arr = result.split("※");
      if (arr.length == 2) {
        decodeText = arr[1];
      }
    }

    if (isMulScan) {
      if (!orderArray.contains(decodeText)) {
        orderArray.add(decodeText);
        // The label shows every number collected so far, joined by commas.
        mOrdersTv.setText("订单号：" + StringUtil.listToString(orderArray, ","));
      } else {
        showToast("订单号已扫描");
      }
      // The delay applies to duplicates too, so every scan in this mode waits one second before
      // the next.
      handler.sendEmptyMessageDelayed(0, 1000);
    } else {
      // Clearing first means finish returns exactly this one number.
      orderArray.clear();
      orderArray.add(decodeText);
      finish();
    }
    return true;
  }

  /**
   * Resumes only when the base class reports the camera usable and a scan view exists.
   */
  protected void restartPreviewAndDecode() {
    if (isCameraCanUse()) {
      RemoteView remoteView = getCameraScan();
      if (remoteView != null) {
        remoteView.resumeContinuouslyScan();
      }
    }
  }

  public void onClick(View view) {
    int id = view.getId();
    // Leaving through the top-left button still returns the numbers collected so far, via finish.
    if (id == R.id.ivLeft) {
      finish();
    } else if (id == R.id.btn_left) {
      setOrderScanType(true);
    } else if (id == R.id.btn_right) {
      setOrderScanType(false);
    }
  }

  /**
   * Applies the mode to the buttons, background highlights and viewfinder label, and saves it so
   * the next launch starts in the same mode.
   */
  private void setOrderScanType(boolean isMulScan) {
    this.isMulScan = isMulScan;
    mLeftBgView.setVisibility(isMulScan ? View.VISIBLE : View.INVISIBLE);
    mRightBgView.setVisibility(isMulScan ? View.GONE : View.VISIBLE);
    mLeftBtn.setSelected(isMulScan);
    mRightBtn.setSelected(!isMulScan);
    viewfinderView.setLabelText(isMulScan ?
            "扫描销售单上打印的二维码或订单号对应的二维码,可以连续扫描，点击左上角按钮结束扫描" :
            "扫描销售单上打印的二维码或订单号对应的二维码,扫描后直接搜索");
    JustSP.getInstance()
            .addJustSetting("orderScanType", isMulScan ? "left" : "right");
  }

  @Override
  public void finish() {
    // With nothing scanned no result intent is set, so the caller receives no RESULT_TEXT.
    if (!orderArray.isEmpty()) {
      Intent intent = new Intent();
      intent.putExtra(RESULT_TEXT, StringUtil.listToString(orderArray, ","));
      setResult(RESULT_OK, intent);
    }
    super.finish();
    // The slide-down exit animation is set right after super.finish so it applies to this closing
    // transition.
    overridePendingTransition(R.anim.in, R.anim.slide_out_to_bottom);
  }

  /**
   * Sizes the room_view placeholder to the status bar height so content starts below the status
   * bar; layouts without that view are left unchanged.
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
