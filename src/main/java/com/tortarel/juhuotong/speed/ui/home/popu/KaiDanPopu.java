/*
 * Builds a dimmed drop-down popup that offers one entry per order type and reports which entry was
 * tapped. The constructor builds the whole popup at once: it inflates the layout, finds each
 * entry, hides entries as the menu configuration and version flag require, and marks the sale
 * entry as selected. A single shared click handler ignores taps on the entry already marked
 * selected. For any other tap it forwards to the matching PopwindowListener callback and then
 * dismisses the popup. Callers show the popup through getmEasyPopup() and keep the highlighted
 * entry in step with the current order type through resetSelectView.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.jht.basemodule.old.listener.OnMultiClickListener;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.juhuotong.speed.R;

public class KaiDanPopu {

    /**
     * Can be set at any time after construction; until it is set, taps on an entry only dismiss
     * the popup, because every callback is null-checked.
     */
    public void setPopWindowListener(PopwindowListener popWindowListener) {
        this.mPopwindowListener = popWindowListener;
    }

    /**
     * Exposes the underlying popup so callers can show it; this class itself only ever dismisses
     * it.
     */
    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }

    private EasyPopup mEasyPopup;
    private Activity mContext;
    private View mXiaoShoudan;
    private View mJinhuoDan;
    private View mRequisition;
    private View mStocktaking;//盘点
    private View mCheckGoods;//档口收货
    private View mKeHuQianShou;//客户签收
    private View mKuaiDiJJ;//货物交接
    private PopwindowListener mPopwindowListener;
    /**
     * For each tap on an unselected entry, at most one of these methods is called, chosen by the
     * tapped view's id, before the popup closes.
     */
    public interface PopwindowListener {
        void xiaoShouDanClick();

        void jinHuoDanClick();

        void requisitionClick();
        void stocktakingClick();//盘点
        void checkGoods();//档口收货
        //客户签收
        void keHuQianShou();
        //快递交接
        void  kuaiDiJiaojiClick();
    }

    /**
     * initView runs here, so the Activity must already have a window, and all entry views exist
     * once the constructor returns.
     */
    public KaiDanPopu(Activity mContext) {
        this.mContext = mContext;
        initView();
    }


    protected void initView() {
        // 120 dp wide, with the background dimmed to black at 0.4 opacity.
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewUtil.dp2px(mContext, 120f));
        // The activity's decor view is the dim target, so the background behind the popup is dimmed.
        mEasyPopup.setDimView((ViewGroup) mContext.getWindow().getDecorView());
        // The content view must be inflated and applied before the findViewById lookups below,
        // which search inside it.
        mEasyPopup.setContentView(mContext, R.layout.popu_center_down).apply();
        mEasyPopup.setFocusable(true);
        mXiaoShoudan = mEasyPopup.findViewById(R.id.tv_xiaoshoudan);
        mJinhuoDan = mEasyPopup.findViewById(R.id.tv_jinhuodan);
        mRequisition = mEasyPopup.findViewById(R.id.requisition_group);
        mStocktaking = mEasyPopup.findViewById(R.id.tv_stocktaking);
        mCheckGoods = mEasyPopup.findViewById(R.id.check_goods_group);
        mKeHuQianShou = mEasyPopup.findViewById(R.id.khqs_goods_group);
        //快递交接
        mKuaiDiJJ = mEasyPopup.findViewById(R.id.layout_kdjj);
        // The transfer entry is shown only for this version flag, and then only as its menu code
        // allows; otherwise it stays gone and gets no click listener, whatever the menu config says.
        if (UserConfigManager.getVersionIsSupper()) {
            setVisible("@开单-调拨单",mRequisition);
            mRequisition.setOnClickListener(onMultiClickListener);
        } else {
            mRequisition.setVisibility(View.GONE);
        }
        // Every entry shares one handler, which tells them apart by view id rather than by view
        // reference.
        mXiaoShoudan.setOnClickListener(onMultiClickListener);
        mJinhuoDan.setOnClickListener(onMultiClickListener);
        mStocktaking.setOnClickListener(onMultiClickListener);
        mCheckGoods.setOnClickListener(onMultiClickListener);
        mKeHuQianShou.setOnClickListener(onMultiClickListener);
        //快递交接
        mKuaiDiJJ.setOnClickListener(onMultiClickListener);
        // Starts with the sale entry highlighted; callers move the highlight later through
        // resetSelectView.
        resetSelectView(OrderType.SALE_ORDER);

        // Visibility is applied after the listeners are attached, so a hidden entry keeps its
        // listener but cannot be tapped. The sale and stocktaking entries get no setVisible call
        // and keep whatever visibility the layout gives them.
        setVisible("@开单-进货单",mJinhuoDan);
        setVisible("@开单-货运交接",mKuaiDiJJ);
        setVisible("@开单-档口收货",mCheckGoods);
        setVisible("@开单-客户签收",mKeHuQianShou);

    }


    private void setVisible(String permissionCode, View view) {
        boolean isKaiDanShow = MenuConfigManager.isShow("@开单");
        view.setVisibility(MenuConfigManager.isShow(permissionCode) && isKaiDanShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Highlights exactly one entry for the listed order types and clears the rest. PURCHASE_ORDER
     * and BUY_ORDER both highlight the purchase entry. An order type with no case leaves every
     * selection state as it was. Because the click handler skips selected views, the highlighted
     * entry also becomes the one that ignores taps.
     */
    public void resetSelectView(OrderType orderType) {
        switch (orderType) {
            case SALE_ORDER:
                mXiaoShoudan.setSelected(true);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);//盘点
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                //快递交接
                mKuaiDiJJ.setSelected(false);
                break;
            case PURCHASE_ORDER:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(true);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                //快递交接
                mKuaiDiJJ.setSelected(false);
                break;
            case BUY_ORDER:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(true);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);//盘点
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                //快递交接
                mKuaiDiJJ.setSelected(false);
                break;
            case REQUISITION:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(true);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                //快递交接
                mKuaiDiJJ.setSelected(false);
                break;
            case STOCKTAKING://盘点
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(true);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                //快递交接
                mKuaiDiJJ.setSelected(false);
                break;
            case CHECKGOODS:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(true);
                mKeHuQianShou.setSelected(false);
                //快递交接
                mKuaiDiJJ.setSelected(false);
                break;
            case KEHUQIANSHOU:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(true);
                //快递交接
                mKuaiDiJJ.setSelected(false);
                break;
            case KUAIDIJIAOJIE:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                //快递交接
                mKuaiDiJJ.setSelected(true);
                break;
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this handler already exists
     * when initView, called from the constructor, attaches it.
     */
    public OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Tapping the entry for the current order type does nothing, and the popup stays open.
            if (v.isSelected()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_xiaoshoudan) {
                if (mPopwindowListener != null)
                    mPopwindowListener.xiaoShouDanClick();
            } else if (id == R.id.tv_jinhuodan) {
                if (mPopwindowListener != null)
                    mPopwindowListener.jinHuoDanClick();
            } else if (id == R.id.requisition_group) {
                if (mPopwindowListener != null)
                    mPopwindowListener.requisitionClick();
            } else if (id == R.id.tv_stocktaking) {//盘点
                if (mPopwindowListener != null)
                    mPopwindowListener.stocktakingClick();
            } else if (id == R.id.check_goods_group) {//档口收货
                if (mPopwindowListener != null)
                    mPopwindowListener.checkGoods();
            } else if (id == R.id.khqs_goods_group) {//客户签收
                if (mPopwindowListener != null)
                    mPopwindowListener.keHuQianShou();
            } else if (id == R.id.layout_kdjj) {//快递交接
                if (mPopwindowListener != null)
                    mPopwindowListener.kuaiDiJiaojiClick();
            }
            // Reached for any unselected view, even one whose id matches no branch, so the popup
            // closes after every handled tap.
            mEasyPopup.dismiss();
        }

    };
}
