/*
 * Decides where to go after a sale order is paid. When the payment came from order creation and
 * the user config jump page is "orderPage", it either shows a dialog offering the recommended item
 * held in the static recommendIId, or returns straight to MainActivity and finishes the current
 * activity. Otherwise it opens SaleOrderPaySuccessActivity for a result with request code 10.
 * recommendIId is process-wide state that must be set before gotoPaySuccessPage is called, and
 * both dialog buttons reset it to empty.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.RecommendItemDetailActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.SaleOrderPaySuccessActivity;

public class GotoPaySuccessPageHelper {
    /**
     * Static, so a value set anywhere lasts until a dialog button clears it; an empty value means
     * there is no recommendation and the dialog is skipped.
     */
    public static String recommendIId = "";

    /**
     * @return 是否展示推荐选品页
     */
    public boolean gotoPaySuccessPage(AppCompatActivity activity, boolean isWsPay, boolean isFromOrder, SaleOrderPayResultModel resultModel) {
        // jumpPage is dereferenced directly, so getJumpPage must not return null; the comparison
        // ignores case.
        String jumpPage = UserConfigManager.getJumpPage();
        if (isFromOrder && jumpPage.equalsIgnoreCase("orderPage")) {
            if (StringUtil.isNotEmpty(recommendIId)) {
                showGotoRecommendPageDialog( activity, new OnCommitListener() {
                    @Override
                    public void onCommit(Object obj, String userInput) {
                        //点击取消的回调，直接跳回到首页开单界面
                        Intent mIntent = new Intent(activity, MainActivity.class);
                        activity.startActivity(mIntent);
                        activity.finish();
                    }
                });
                // True only here, where the dialog is shown and navigation is left to its buttons;
                // the activity is not finished yet.
                return true;
            } else {
                Intent mIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(mIntent);
                activity.finish();
                return false;
            }
        } else {
            Intent intent = new Intent(activity, SaleOrderPaySuccessActivity.class);
            intent.putExtra("isWsPay", isWsPay);
            intent.putExtra("model", resultModel);
            // The calling activity's onActivityResult must match request code 10; this activity
            // stays open here.
            activity.startActivityForResult(intent, 10);
            return false;
        }
    }

    /***
     * 展示开单成功提示弹框
     */
    public void showGotoRecommendPageDialog(AppCompatActivity activity, OnCommitListener onCancelListener) {
        // The cancel button clears recommendIId and defers to onCancelListener, which in
        // gotoPaySuccessPage opens MainActivity and finishes.
        new JhtDialog(activity)
                .setType(JhtDialog.TYPE.CONFIRM)
                .setSureText("继续开单")
                .setOnSureClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //跳转推荐页
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_RECOMMEND);
                        // recommendIId is read here before the next step clears it, so swapping
                        // the two would pass an empty id.
                        RecommendItemDetailActivity.startActivity(activity, recommendIId, 2, "30");
                        recommendIId = "";
                        activity.finish();
                    }
                })
                .setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //去订单页面
                        recommendIId = "";
                        // The listener only signals the cancel, so null and an empty input are
                        // passed.
                        onCancelListener.onCommit(null, "");
                    }
                })
                .setContent("开单成功，是否继续为其他客户开单？")
                .show();
    }
}
