/*
 * Guide popup for the billing page. It overlays a bitmap snapshot of a chosen view at that view's
 * width, height and on-screen x position. The next button closes it and opens a second guide popup
 * below the drop view; with no drop view set, next only closes the guide. setTopView writes into
 * mTopImg, so initView must have run before it is called. Focus and outside touches are turned off
 * through getIsFocusAndOutsideEnable.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortarel.jht.basemodule.utils.ViewShotUtil;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.juhuotong.speed.R;

public class BillingPageGuideDialog extends BasePopu {

    private ImageView mTopImg;
    private View dropView;

    public BillingPageGuideDialog(Activity context) {
        super(context);
    }

    public void setTopView(View topView) {
        int[] locations = new int[2];
        topView.getLocationOnScreen(locations);
        Rect rect = new Rect();
        topView.getLocalVisibleRect(rect);
        topView.getGlobalVisibleRect(rect);
        Bitmap join2BitmapV = ViewShotUtil.getViewBp(topView);
        mTopImg.setImageBitmap(join2BitmapV);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopImg.getLayoutParams();
        params.height = topView.getHeight();
        params.width = topView.getWidth();
        // Only the left margin follows the view's screen x; the top margin is left unchanged.
        params.leftMargin = locations[0];
        mTopImg.setLayoutParams(params);
    }

    @Override
    protected void initView() {
        mTopImg = (ImageView) findViewById(R.id.iv_top);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                showGuide();
            }
        });
    }

    public void setDropView(View view) {
        this.dropView = view;
    }

    private void showGuide() {
        if (dropView != null) {
            // The next guide uses the same activity and is anchored under dropView.
            new BillingPageGuideNextDialog(activity).showAsDropDown(dropView);
        }
    }

    @Override
    public boolean getIsFocusAndOutsideEnable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_billingpage_guide;
    }

}
