/*
 * Bottom bar with a search button and a scan button that picks how goods are chosen while billing.
 * The mode is saved per user in JustSP under the user id plus "choose_goods_model", "2" for scan
 * and "1" for search. setPermission may force it, and each click re-checks permissions. A click
 * either tells the listener to start the camera or, in search mode, opens SkuBillingActivity or a
 * BillingPageDialog. That dialog reuses a hot-sale list fetched at construction. Sku settings are
 * refreshed into the shared UserConfigManager and BillingDataManager state when
 * BillingDataManager.hasClear is set.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.umengeventenum.USelectGoodModeEnum;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.SkuBillingActivity;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingPageDialog;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class BillingBottomView extends FrameLayout {
  private View mGotoSearchBtn;
  private View mScanBtn;
  public boolean mIsScanMode; //true 为扫码模式，false为商品搜索模式
  private BillingPageDialog billingPageDialog;
  /**
   * Filled by getHotSaleGoods and by the dialog's hot-sale callback, and handed to each new dialog
   * for sale orders.
   */
  public List<ProductModel> mHotsSaleGoodsList;//记录BillingPageDialog中热销商品信息
  /**
   * JustSP key; "固定数量" or no value means a fixed quantity per scan.
   */
  public static String QTY_TYPE_KEY = "qty_type_key"; //扫描数量类型
  /**
   * JustSP key for the fixed quantity, read with "1" as its default.
   */
  public static String FIXED_QTY_KEY = "fixed_qty_key"; //固定数量类型
  /**
   * Gets two kinds of commits, told apart by message: "扫描数量类型" with an int, and "启用扫描摄像头" with an
   * empty string.
   */
  OnCommitListener onItemViewClickListener;

  public BillingBottomView(@NonNull Context context) {
    this(context, null);
  }

  public BillingBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BillingBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(getContext()).inflate(R.layout.item_billingpage_bottom, this);
    initView();
    initListener();
  }

  /**
   * Walks the ContextWrapper chain to the hosting Activity, or null if there is none. The dialog,
   * window and progress calls below depend on it.
   */
  private static Activity scanForActivity(Context context) {
    if (context == null)
      return null;
    if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      return scanForActivity(((ContextWrapper) context).getBaseContext());
    }
    return null;
  }

  private void initView() {
    mGotoSearchBtn = findViewById(R.id.btn_goto_search);
    mScanBtn = findViewById(R.id.btn_goto_scan);
    // Any stored value other than "2", ignoring case, means search mode.
    mIsScanMode = JustSP.getInstance().getJustSetting(UserInfoManager.getUId() + "choose_goods_model").equalsIgnoreCase("2");
    // Writes the mode back in the normalised form "1" or "2".
    setSearchModel();
    // false means no progress dialog and no dialog opening; the list is only cached for later.
    getHotSaleGoods(false);
    // Runs after the stored mode is read, so permissions override it.
    setPermission();
    if (BillingDataManager.getInstance().hasClear) {
      getStockShowRule();
    }
  }

  /**
   * With an empty type or "固定数量" the stored fixed quantity is sent, for example "5" becomes 5. Any
   * other type sends -1.
   */
  public void bindQTyTypeData() {

    String qtyType = JustSP.getInstance().getJustSetting(QTY_TYPE_KEY);
    if (StringUtil.isEmpty(qtyType) || qtyType.equals("固定数量")) {
      qtyType = JustSP.getInstance().getJustSetting(FIXED_QTY_KEY,"1");
    } else {
      qtyType = "-1";
    }
    if (onItemViewClickListener != null) {
      onItemViewClickListener.onCommit(StringUtil.toInt(qtyType), "扫描数量类型");
    }
  }

  private void initListener() {
    mGotoSearchBtn.setOnClickListener(onClickListener);
    mScanBtn.setOnClickListener(onClickListener);
  }

  public void setSearchModel() {
    JustSP.getInstance().addJustSetting(UserInfoManager.getUId() + "choose_goods_model", mIsScanMode ? "2" : "1");
  }

  // 权限
  public void setPermission() {
    // The order matters: the whole menu first, then neither sub-permission, then each one alone.
    // Dimmed buttons stay clickable, and the click handler repeats the checks.
    if (!MenuConfigManager.isMenuPermissions("@选款")) { //无权限
      mGotoSearchBtn.setAlpha(0.4f);
      mScanBtn.setAlpha(0.4f);
      return;
    }
    if (!MenuConfigManager.isMenuPermissions("@选款-按款搜") && !MenuConfigManager.isMenuPermissions("@选款-扫描开单")) { //无权限
      mGotoSearchBtn.setAlpha(0.4f);
      mScanBtn.setAlpha(0.4f);
      return;
    }
    // With only the search permission the mode is forced to search and saved; the next block does
    // the same for scan.
    if (!MenuConfigManager.isMenuPermissions("@选款-扫描开单")) {
      mScanBtn.setAlpha(0.4f);
      mGotoSearchBtn.setAlpha(1f);
      mIsScanMode = false;
      this.setSearchModel();
      return;
    }
    if (!MenuConfigManager.isMenuPermissions("@选款-按款搜")) {
      mScanBtn.setAlpha(1f);
      mGotoSearchBtn.setAlpha(0.4f);
      mIsScanMode = true;
      this.setSearchModel();
      return;
    }
    mGotoSearchBtn.setAlpha(1f);
    mScanBtn.setAlpha(1f);
  }

  private final OnClickListener onClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // A pending purchase-order quantity tip blocks both buttons before anything else.
      String message = UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString();
      if (StringUtil.isNotEmpty(message)) {
        JhtDialog.showTip(scanForActivity(getContext()), message);
        return;
      }
      if (v == mGotoSearchBtn || v == mScanBtn) {
        // The mode is taken from the clicked button before the permission check, so the check
        // judges the requested mode.
        mIsScanMode = v == mScanBtn;
        // Needs the menu permission, at least one sub-permission, and the one for the chosen mode.
        // For example, with only the scan permission, tapping search fails the third clause and
        // shows the warning.
        if (MenuConfigManager.isMenuPermissions("@选款") &&
          (MenuConfigManager.isMenuPermissions("@选款-按款搜") || MenuConfigManager.isMenuPermissions("@选款-扫描开单")) &&
          ((MenuConfigManager.isMenuPermissions("@选款-按款搜")) || mIsScanMode) &&
          ((MenuConfigManager.isMenuPermissions("@选款-扫描开单")) || !mIsScanMode)) {
          BillingDataManager query = BillingDataManager.getInstance();
          // A poId of "-1" on a purchase order is treated as no purchase order chosen yet.
          if (query.orderType == OrderType.PURCHASE_ORDER && "-1".equals(query.poId)) {
            JhtDialog.showTip(scanForActivity(getContext()), "请先点击采购进货，选择采购单");
            return;
          }

          String dialogMessage = UpdateOrderUtil.getUpdateOrderQtyTipString();
          // The order quantity tip blocks unless unique-code billing is active.
          if (!StringUtil.isEmpty(dialogMessage) && !BillingDataManager.getInstance().isUnicodeBilling()) {
            JhtDialog.showTip(scanForActivity(getContext()), dialogMessage);
          } else {
            if (mIsScanMode) {
              UMengEvent.selectGoodMode(USelectGoodModeEnum.SCAN_CODE);
              if (onItemViewClickListener != null) {
                onItemViewClickListener.onCommit("", "启用扫描摄像头");
              }
            } else {
              // Search mode is refused while unique-code billing is active.
              if (query.isUnicodeBilling()) {
                JhtDialog.showWarmTip(scanForActivity(getContext()), "不支持唯一码和商品编码同时存在，请先完成当前订单");
                return;
              }
              showChooseSkusDialog();
            }
          }
        } else {
          JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
        }
      }
    }
  };

  //开版选货
  private void showChooseSkusDialog() {
    if (MenuConfigManager.hasNoSaleOrderPermission()) {
      ToastUtil.getInstance().showToast("您没有销售跟退货的权限，请联系管理员开通");
      return;
    }
    // Prevents opening a second dialog over one already showing.
    if (billingPageDialog != null && billingPageDialog.isShowing()) {
      return;
    }
    //是否刷新库存显示规则
    if (BillingDataManager.getInstance().hasClear) {
      getStockShowRule();
    }
    String message = UpdateOrderUtil.getUpdateOrderQtyTipString();

    if (!StringUtil.isEmpty(message)) {
      JhtDialog.showTip(scanForActivity(getContext()), message);
    } else {
      // Sale orders with the select-SKU-type setting on use SkuBillingActivity instead of the
      // dialog.
      if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && UserConfigManager.getIsOrderSelectSkuType()) {
        SkuBillingActivity.startActivity();
      } else {
        billingPageDialog = new BillingPageDialog(scanForActivity(getContext()));
        billingPageDialog.getBehavior().setHideable(false);
        billingPageDialog.show();
        // The dialog's fresh hot-sale results replace the cache, so later dialogs reuse them.
        billingPageDialog.setOnHotSaleResultListener(new OnCommitListener() {
          @Override
          public void onCommit(Object data, String message) {
            mHotsSaleGoodsList = (List<ProductModel>) data;
          }
        });

        //退货订单不进行热销搜索
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
          billingPageDialog.setHotsSaleGoodsList(mHotsSaleGoodsList);
        }

        // The window is dimmed to 0.8 while the dialog is open, and this listener restores full
        // opacity on dismiss.
        billingPageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            setWindowAlpha(1.0f);
          }
        });
        setWindowAlpha(0.8f);
      }
    }
  }

  /**
   * Does nothing without a host Activity, which must be a BaseActivity. AutoDispose ties the
   * request to it, and on failure the previous settings stay in place.
   */
  private void getStockShowRule() {
    Activity activity = scanForActivity(getContext());
    if (activity != null) {
      // Results are delivered on the main thread before the shared singletons are updated.
      SettingApi.getSkuSetting()
        .observeOn(AndroidSchedulers.mainThread())
        .to(RxJavaCompose.getAutoDispose((BaseActivity) activity))
        .subscribe((model) -> {
          UserConfigManager.updateOpenOrderSameSkuNotMerge(model.getOpenOrderSameSkuNotMerge());
          // 库存显示规则
          BillingDataManager.getInstance().initShowStockType(model.getStockShowRule());
          // 商品列表是否显示库存
          BillingDataManager.getInstance().showListStock = model.getStockShowRule().getShowListStock();
          //图片水印设置
          BillingDataManager.getInstance().showImgWaterMark = model.getImgWatermarkSet();
        }, (e) -> {

        });
    }
  }

  /**
   * Read-modify-write of the host window's attributes; it needs a host Activity.
   */
  public void setWindowAlpha(float f) {
    WindowManager.LayoutParams windowManager = scanForActivity(getContext()).getWindow().getAttributes();
    windowManager.alpha = f; // 设置透明度
    scanForActivity(getContext()).getWindow().setAttributes(windowManager); //设置窗口透明
  }

  /**
   * Passes a scanned SKU to an open dialog, clearing its search text first; does nothing when no
   * dialog is showing.
   */
  public void searchGoods(String skuId) {
    if (billingPageDialog != null && billingPageDialog.isShowing()) {
      billingPageDialog.clearSearchText();
      billingPageDialog.onGoodsItemClick(skuId);
    }
  }

  /**
   * When is is true a progress dialog shows and the goods dialog opens after the response, even on
   * error. The query covers seven days ago through yesterday by send date, sorted by sale_qty
   * descending, first page.
   */
  private void getHotSaleGoods(boolean is) {
    if (is) {
      ((BaseActivity) scanForActivity(getContext())).showProgress();
    }
    JSONObject param = new JSONObject();
    String beginDate = DateUtil.getNextDay(DateUtil.YMD, -7);
    String endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
    param.put("beginDate", beginDate);
    param.put("endDate", endDate);
    param.put("timeType", "send_date");
    JSONObject json = new JSONObject();
    json.put("fieldName", "sale_qty");
    json.put("sortType", "desc");
    param.put("orderBys", json);
    ItemApi.getGoodSaleReportPage(1, param, new OkHttpCallback<ArrayList<ProductModel>>() {
      @Override
      public void onResponse(int code, ArrayList<ProductModel> data, int id) {
        // Replaces the cached list whatever is was.
        mHotsSaleGoodsList = data;
        if (is) {
          ((BaseActivity) scanForActivity(getContext())).dismissProgress();
          showChooseSkusDialog();
        }
      }

      @Override
      public void onError(int code, String error, int id, OkHttpRequest call) {
        // When is is true the dialog still opens after a failure, using whatever list was cached
        // before.
        super.onError(code, error, id, call);
        if (is) {
          showChooseSkusDialog();
          ((BaseActivity) scanForActivity(getContext())).dismissProgress();
        }
      }
    });
  }

  public void setOnItemViewClickListener(OnCommitListener onItemViewClickListener) {
    this.onItemViewClickListener = onItemViewClickListener;
  }

  /**
   * Simulates a tap on the search button, so all the click checks run.
   */
  public void onSearchClick() {
    if (mGotoSearchBtn != null) {
      mGotoSearchBtn.callOnClick();
    }
  }

}
