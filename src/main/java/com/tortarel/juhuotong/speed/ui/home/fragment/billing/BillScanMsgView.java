/*
 * Shows the most recently scanned SKU as a card: item code, spec, name, stock, bin, quantity,
 * price and picture. bindData is the entry point and keeps the shown SKU in mSkuCheckModel. A
 * repeat scan of the same SKU and bill type only adds to the quantity on screen, while any other
 * scan redraws every field. clearSkuCheckModel drops that state, so the next bindData redraws
 * everything even for the same SKU.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class BillScanMsgView extends FrameLayout {
  private ImageView mGoodsImg;
  private TextView mIIdText;
  private TextView mSpecText;
  private TextView mNameText;
  private TextView mStockText;
  private TextView mBinText;
  private TextView mQtyText;
  private TextView mPriceText;
  /**
   * The SKU whose details are on screen. The running quantity lives only in mQtyText; this model
   * keeps the checkedQty of the scan that first filled the card.
   */
  protected SkuCheckModel mSkuCheckModel;

  public BillScanMsgView(Context context) {
    this(context, null);
  }

  public BillScanMsgView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BillScanMsgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public BillScanMsgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    // Inflating into this view must come before initView, or findViewById there would find none of
    // the child views.
    LayoutInflater.from(getContext()).inflate(R.layout.layout_scan_msg, this);
    initView();
    initListener();
  }

  private void initView() {
    mGoodsImg = findViewById(R.id.iv_goods);
    mIIdText = findViewById(R.id.tv_i_id);
    mSpecText = findViewById(R.id.tv_spec);
    mNameText = findViewById(R.id.tv_name);
    mStockText = findViewById(R.id.tv_stock);
    mBinText = findViewById(R.id.tv_bin);
    mQtyText = findViewById(R.id.tv_qty);
    mPriceText = findViewById(R.id.tv_price);
  }

  private void initListener() {

  }

  /**
   * After this, the next bindData takes the full redraw branch, which resets the shown quantity to
   * that scan's checkedQty.
   */
  public void clearSkuCheckModel() {
    mSkuCheckModel = null;
  }

    public SkuCheckModel getSkuCheckModel() {
        return mSkuCheckModel;
    }

  public void bindData(SkuCheckModel skuCheckModel) {
    // A model without a skuId is ignored, so the stored model always has a non-null skuId for the
    // comparison below.
    if (skuCheckModel == null || skuCheckModel.skuId == null) {
      return;
    }
    // Both the SKU id, compared ignoring case, and the bill type must match for the quantities to
    // merge; a different bill type starts a new card.
    if (mSkuCheckModel != null && mSkuCheckModel.skuId.equalsIgnoreCase(skuCheckModel.skuId) && mSkuCheckModel.billType == skuCheckModel.billType) { // 如果skuId相同
      // Adds to the number on screen. For example, a shown "3" plus a checkedQty of 2 gives "5".
      int temQty = StringUtil.toInt(mQtyText.getText().toString()) + skuCheckModel.checkedQty;
      mQtyText.setText(temQty + "");
    } else {
      mSkuCheckModel = skuCheckModel;
      mIIdText.setText(skuCheckModel.iId);
      mSpecText.setText(skuCheckModel.propertiesValue);
      mNameText.setText(skuCheckModel.name);
      // 库存是否足够 颜色变换
      mStockText.setText(skuCheckModel.getStockQty());
      // The stock string is parsed as an int, and zero or below picks the first color.
      mStockText.setTextColor(Color.parseColor(StringUtil.toInt(skuCheckModel.getStockQty()) <= 0 ? "#F95757" : "#507CF7"));
      // A missing bin shows "--" so the field is never blank.
      mBinText.setText(StringUtil.isEmpty(skuCheckModel.bin) ? "--" : skuCheckModel.bin);
      mQtyText.setText(skuCheckModel.checkedQty + "");
      // The cost price is shown instead of the sale price when OrderType.isUserCostPrice() is
      // true. The configured price-dot setting is passed as the precision of a division by one.
      // The picture load on the line after this casts the host activity to BaseActivity, so this
      // view must sit in one.
      int dot = UserConfigManager.getSkuPriceDot();
      mPriceText.setText(CurrencyUtil.div(
        OrderType.isUserCostPrice() ? skuCheckModel.costPrice : skuCheckModel.price, "1", dot));
      ((BaseActivity) scanForActivity(getContext())).gotoShowRoundImgActUrl(skuCheckModel.pic, mGoodsImg, 2);
    }

  }

  /**
   * Views can get a ContextWrapper instead of the Activity, so the base-context chain is unwrapped
   * until an Activity appears; null if the chain ends without one.
   */
  private static Activity scanForActivity(Context context) {
    if (context == null) {
      return null;
    }

    if (context instanceof Activity) {
      return (Activity) context;
    }
    if (context instanceof ContextWrapper) {
      return scanForActivity(((ContextWrapper) context).getBaseContext());
    }
    return null;
  }

}
