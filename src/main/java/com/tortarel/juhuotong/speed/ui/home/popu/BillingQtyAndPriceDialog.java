/*
 * Summarizes the current bill from the shared BillingDataManager singleton in a bottom sheet:
 * style counts, piece counts and amounts for sales, returns and their total. The figures are
 * computed in an on-show listener, so each showing reflects the manager's state at that moment
 * rather than at construction. In box mode it also walks the checked SKUs, splits each quantity
 * into full boxes and loose pieces by its pack size, and appends a box summary to each count line.
 * Amounts are masked when cost prices are in use and the user may not see them.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;

public class BillingQtyAndPriceDialog extends BottomSheetDialog {

    /**
     * The three count lines and three amount lines are bound once in initView and filled only by
     * the show listener.
     */
    private TextView mSaleText;
    private TextView mReturnText;
    private TextView mTotalText;
    private TextView mSaleAmountText;
    private TextView mReturnAmountText;
    private TextView mTotalAmountText;

    public BillingQtyAndPriceDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.layout_billing_price_qty);
        initView();
    }

    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
        mSaleText = findViewById(R.id.tv_sale);
        mReturnText = findViewById(R.id.tv_return);
        mTotalText = findViewById(R.id.tv_total);
        mSaleAmountText = findViewById(R.id.tv_sale_price);
        mReturnAmountText = findViewById(R.id.tv_return_price);
        mTotalAmountText = findViewById(R.id.tv_total_price);
        // For book orders the whole return row is hidden with INVISIBLE rather than GONE, so the
        // row keeps its space in the layout.
        if (BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER) {
            ((View) mReturnText.getParent()).setVisibility(View.INVISIBLE);
        }
        setOnShowListener(dialog -> {
            BillingDataManager orderManager = BillingDataManager.getInstance();
            // These stay empty outside box mode, so the count lines then end with no box suffix.
            String boxSale = "";
            String boxReturn = "";
            String boxTotal = "";
            if (orderManager.isBoxMode()) {
                String sumQtySale = "";
                String sumQtyReturn = "";
                String sumQtyTotal = "";
                String sumAmountSale = "";
                String sumAmountReturn = "";
                String sumAmountTotal = "";
                String sumBoxQtySale = "";
                String sumBoxQtyReturn = "";
                String sumBoxQtyTotal = "";
                String sumDividendQtySale = "";
                String sumDividendQtyReturn = "";
                String sumDividendQtyTotal = "";
                for (SkuCheckModel skuModel : BillingDataManager.getInstance().allSkuArray){
                    // Rows without a SKU id or with a zero quantity are skipped; because zero is
                    // excluded, every remaining row is either a sale or a return.
                    if (!StringUtil.isNotEmpty(skuModel.skuId) ||  NumberUtils.INSTANCE.compareTo(skuModel.getCheckQtyStr(), "0") == 0) {
                        continue;
                    }

                    // boxQty keeps the sign of the quantity, but the totals take absolute values,
                    // so a return adds to the total instead of cancelling a sale. Example: a sale
                    // of 25 and a return of -25, both with pack size 12, give a total of 4 boxes
                    // and 2 pieces.
                    String boxQty = getDivisibleQty(skuModel.getCheckQtyStr(), skuModel.packQty);
                    sumQtyTotal = NumberUtils.INSTANCE.add(sumQtyTotal,skuModel.getCheckQtyStr().replace("-", ""));
                    sumAmountTotal = NumberUtils.INSTANCE.add(sumAmountTotal, NumberUtils.INSTANCE.mul(skuModel.getCheckQtyStr(), skuModel.price));
                    sumBoxQtyTotal = NumberUtils.INSTANCE.add(sumBoxQtyTotal, boxQty.replace("-", ""));

                    int packQty = StringUtil.toInt(skuModel.packQty);
                    packQty = packQty == 0 ? 1 : packQty;
                    // Loose pieces are the remainder after full boxes, made non-negative. Example:
                    // quantity -25 with pack 12 gives -25 % 12 = -1 in Java, and abs makes it 1,
                    // while the box count is -2. A pack size of 0 is read as 1, so the remainder
                    // is then 0.
                    int dividendQty = Math.abs(StringUtil.toInt(skuModel.getCheckQtyStr()) % packQty);
                    sumDividendQtyTotal = NumberUtils.INSTANCE.add(sumDividendQtyTotal, dividendQty + "");

                    // A minus sign in the quantity text marks a return; every other remaining row
                    // counts as a sale.
                    if (skuModel.getCheckQtyStr().contains("-")) {
                        sumQtyReturn = NumberUtils.INSTANCE.add(sumQtyReturn,skuModel.getCheckQtyStr());
                        sumAmountReturn = NumberUtils.INSTANCE.add(sumAmountReturn, NumberUtils.INSTANCE.mul(skuModel.getCheckQtyStr(), skuModel.price));
                        sumBoxQtyReturn = NumberUtils.INSTANCE.add(sumBoxQtyReturn, boxQty.replace("-", ""));
                        sumDividendQtyReturn = NumberUtils.INSTANCE.add(sumDividendQtyReturn, dividendQty + "");
                    }else{
                        sumQtySale = NumberUtils.INSTANCE.add(sumQtySale,skuModel.getCheckQtyStr());
                        sumAmountSale = NumberUtils.INSTANCE.add(sumAmountSale, NumberUtils.INSTANCE.mul(skuModel.getCheckQtyStr(), skuModel.price));
                        sumBoxQtySale = NumberUtils.INSTANCE.add(sumBoxQtySale, boxQty);
                        sumDividendQtySale = NumberUtils.INSTANCE.add(sumDividendQtySale, dividendQty + "");
                    }
                }
                // A suffix such as "(2箱+1件)" is built only when the box sum is nonzero, and the
                // "+n件" part is added only when loose pieces remain.
                if (NumberUtils.INSTANCE.compareTo(sumBoxQtySale, "0") != 0) {
                    boxSale = "(" + sumBoxQtySale + "箱";
                    if(NumberUtils.INSTANCE.compareTo(sumDividendQtySale, "0") != 0){ //不为0
                        boxSale = boxSale + "+" + sumDividendQtySale + "件";
                    }
                    boxSale = boxSale + ")";
                }
                if (NumberUtils.INSTANCE.compareTo(sumBoxQtyReturn, "0") != 0) {
                    boxReturn = "(" + sumBoxQtyReturn + "箱";
                    if(NumberUtils.INSTANCE.compareTo(sumDividendQtyReturn, "0") != 0){
                        boxReturn = boxReturn + "+" + sumDividendQtyReturn.replace("-", "") + "件";
                    }
                    boxReturn = boxReturn + ")";
                }
                if (NumberUtils.INSTANCE.compareTo(sumBoxQtyTotal, "0") != 0) {
                    boxTotal = "(" + sumBoxQtyTotal + "箱";
                    if(NumberUtils.INSTANCE.compareTo(sumDividendQtyTotal, "0") != 0){
                        boxTotal = boxTotal + "+" + sumDividendQtyTotal + "件";
                    }
                    boxTotal = boxTotal + ")";
                }

            }

            String saleAmount = CurrencyUtil.div(orderManager.getSaleAmount(), "1",2);
            String returnAmount = CurrencyUtil.div(orderManager.getReturnAmount(), "1",2);
            String totalAmount = CurrencyUtil.div(orderManager.getTotalAmount(), "1",2);


            // When cost prices are in use and the user config forbids showing them, all three
            // amounts become "***"; the count lines are still shown.
            if (OrderType.isUserCostPrice()) {
                if (!UserConfigManager.getIsShowCostPrice()) {
                    saleAmount = "***";
                    totalAmount = "***";
                    returnAmount = "***";
                }
            }

            mSaleAmountText.setText(saleAmount);
            mReturnAmountText.setText(returnAmount);
            mTotalAmountText.setText(totalAmount);
            mSaleText.setText(orderManager.getSaleKuanQty() + "款 " + orderManager.getSaleQty() + "件  " + boxSale);
            // The manager's return quantity is shown without its minus sign, matching the positive
            // box figures in the suffix.
            mReturnText.setText(orderManager.getReturnKuanQty() + "款 " + orderManager.getReturnQty().replace("-", "") + "件  " + boxReturn);
            mTotalText.setText(orderManager.getTotalKuanQty() + "款 " + orderManager.getTotalQty() + "件  " + boxTotal);
        });
    }

    /**
     * Returns the number of whole boxes as a string using Java integer division, which truncates
     * toward zero: "25" with pack "12" gives "2", and "-25" gives "-2". A pack size that parses to
     * 0 is replaced by 1, so the result is then the quantity itself and no division by zero
     * occurs.
     */
    private String getDivisibleQty(String checkQty, String packQty) {
        int packInt = StringUtil.toInt(packQty);
        int box = packInt == 0 ? 1 : packInt;
        int checkInt = StringUtil.toInt(checkQty);
        return "" + checkInt / box;
    }
}
