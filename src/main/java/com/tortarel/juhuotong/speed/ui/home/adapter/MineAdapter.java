/*
 * Binds a mixed list of menu cells and special rows for a "mine" page. convert sends the three
 * special item types (image banner, PC ad and quick-start panel) to their own init methods. Every
 * other item is a MenuItemModel menu cell: it gets a corner-aware background, lock and name
 * display, click tags and a permission-based alpha. Click targets open web pages, an activity or
 * dialog fragments found through the current activity. hasPermission both returns the permission
 * result and writes the matching permission key back onto the model.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tortarel.JustErp.lib.style.view.MImageView;
import com.tortarel.JustErp.lib.style.view.xbanner.XBanner;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ImageViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.CommonUrlConstant;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.MenuItemModel;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFPcAd;
import com.tortarel.juhuotong.speed.dialog.DFQuickStart;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.fragment.MineNewFragment;
import com.tortarel.juhuotong.speed.ui.home.model.bean.Advert;
import com.tortarel.juhuotong.speed.ui.setting.activity.NewPeopleBenefitsActivity;

import java.util.List;

public class MineAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    /**
     * Sentinel value compared with Advert.url and Advert.destUrl. In url it selects a bundled
     * drawable instead of a remote image; in destUrl it opens a fixed web page.
     */
    public static final String LOCAL_AD_URL = "-10010";
    public static final String LOCAL_AD_PC_URL = "-10011";
    public static final int AD_TYPE = 10010;
    public static final int AD_PC_TYPE = 10011;
    public static final int AD_QUICK_START = 10012;

    public MineAdapter() {
        // The adapter starts with no data, and each addItemType call maps a GroupItem item type to
        // its row layout: 1 for horizontal cells, 2 for vertical cells, and the three ad and
        // quick-start constants.
        super(null);

        addItemType(1, R.layout.item_mine_horizontal, BaseViewHolder.class);

        addItemType(2, R.layout.item_mine_vertical, BaseViewHolder.class);

        addItemType(AD_TYPE, R.layout.item_mine_bannber, BaseViewHolder.class);
        addItemType(AD_PC_TYPE, R.layout.item_mine_pc_bannber, BaseViewHolder.class);
        addItemType(AD_QUICK_START, R.layout.item_mine_quick_start, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {

        // The special types are dispatched first and return early because their data is not a
        // MenuItemModel (banner data is a List<Advert>), so the cast and menu binding below must
        // not run for them.
        if (item.getItemType() == AD_TYPE) {
            initBanner(helper, item);
            return;
        }

        if (item.getItemType() == AD_PC_TYPE) {
            initPcAd(helper, item);
            return;
        }

        if (item.getItemType() == AD_QUICK_START) {

            initQuickStart(helper, item);
            return;
        }

        initBackground(helper, item);

        MenuItemModel itemModel = (MenuItemModel) item.getData();

        // Horizontal placeholder cells (isJustFillRoom) hide their icon and name but keep the
        // cell, so the grid stays filled. Vertical cells instead show the view_room spacer only on
        // the group's top item.
        if (helper.getItemViewType() == 1) {
            helper.setVisible(R.id.iv_icon, !itemModel.isJustFillRoom);
            helper.setVisible(R.id.tv_name, !itemModel.isJustFillRoom);
        } else {
            helper.setVisible(R.id.view_room, item.isTop);
        }

        // Keeps only the part after the first dash, for example "A-B" becomes "B". The model is
        // changed in place, so later binds see no dash and skip this. hasPermission and
        // hasLockMenu below match on the shortened name.
        if (itemModel.name != null && itemModel.name.contains("-")) {
            String[] arr = itemModel.name.split("-");
            itemModel.name = arr[1];
        }

        //是否有锁
        helper.setVisible(R.id.iv_lock, VersionDetailManager.hasLockMenu(itemModel.name));

        helper.setText(R.id.tv_name, itemModel.getShowNameStr());
        // The click is reported as a child click on layout_item. The handler can read the menu url
        // from the tag under key layout_item and the menu name from the plain tag.
        helper.addOnClickListener(R.id.layout_item);
        helper.setTag(R.id.layout_item, R.id.layout_item, itemModel.url);
        helper.setTag(R.id.layout_item, itemModel.name);

        ImageLoaderManager.loadImage(mContext, itemModel.icon, helper.getView(R.id.iv_icon));

        // The permission is recomputed on every bind and cached on the model. Denied cells stay
        // clickable but are drawn at 40% opacity.
        itemModel.hasPermission = hasPermission(itemModel);
        helper.setAlpha(R.id.layout_item, itemModel.hasPermission ? 1 : 0.4f);
    }

    /**
     * Wires the quick-start panel: tapping the header toggles the content area between VISIBLE and
     * GONE and rotates the arrow to -90 when open and 90 when closed. Each shortcut tile opens the
     * quick-start dialog with its own enum type.
     */
    private void initQuickStart(BaseViewHolder helper, GroupItem item) {
        View name_ll = helper.getView(R.id.name_ll);
        TextView name_tv = helper.getView(R.id.name_tv);
        View arrow_iv = helper.getView(R.id.arrow_iv);
        View content_cl = helper.getView(R.id.content_cl);
        name_ll.setOnClickListener(v -> {

            if (ViewEKt.isEqualsVisibility(content_cl, View.VISIBLE)) {
                ViewEKt.setNewVisibility(content_cl, View.GONE);
                arrow_iv.setRotation(90);
            } else {
                ViewEKt.setNewVisibility(content_cl, View.VISIBLE);
                arrow_iv.setRotation(-90);
            }
        });

        MenuItemModel itemModel = (MenuItemModel) item.getData();
        name_tv.setText(itemModel.getShowNameStr());

        // Every tile subscription has an empty error consumer, so an error ends that tile's click
        // stream without crashing.
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.good_ll)).subscribe(it -> {
            showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum.ADD_GOOD);
        }, e -> {});
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.customer_ll)).subscribe(it -> {
            showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum.ADD_CUSTOMER);
        }, e -> {});
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.order_ll)).subscribe(it -> {
            showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum.CREATE_ORDER);
        }, e -> {});
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.money_ll)).subscribe(it -> {
            showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum.GOTO_CUSTOMER);
        }, e -> {});
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.inout_ll)).subscribe(it -> {
            showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum.GOTO_INOUT);
        }, e -> {});
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.report_ll)).subscribe(it -> {
            showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum.GOTO_REPORT);
        }, e -> {});
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.stock_ll)).subscribe(it -> {
            showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum.GOTO_GOOD);
        }, e -> {});
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.set_ll)).subscribe(it -> {
            showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum.GOTO_SET);
        }, e -> {});
    }

    /**
     * Shows the dialog only when the current activity is a MainActivity that hosts a
     * MineNewFragment, using that fragment's child fragment manager. If either is missing, the tap
     * does nothing. Only the first matching fragment is used.
     */
    private void showDFQuickStart(DFQuickStart.DFQuickStartTypeEnum type) {
        Activity activity = ActivityUtils.getCurrentActivity();
        if (!(activity instanceof MainActivity)) {
            return;
        }
        List<Fragment> fragments = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MineNewFragment) {
                DFQuickStart.showNow(((MineNewFragment) fragment).getChildFragmentManager(), type);
                return;
            }
        }
    }


    /**
     * The whole layout_pc_ad area is one throttled click target that opens the PC ad dialog on the
     * current activity's fragment manager.
     */
    private void initPcAd(BaseViewHolder helper, GroupItem item) {
        RxJavaComposeKt.preventMultipoint(helper.getView(R.id.layout_pc_ad)).subscribe(it -> {
            showDFPcAd();
        }, e -> {});
    }

    private void showDFPcAd() {
        DFPcAd.showNow(ActivityUtils.getCurrentActivity().getSupportFragmentManager());
    }

    /**
     * Fills the banner with the item's adverts. Auto-play is enabled only for two or more adverts,
     * so a single advert, or an empty list, stays still.
     */
    private void initBanner(BaseViewHolder helper, GroupItem item) {
        List<Advert> advertList = (List<Advert>) item.getData();

        XBanner banner = helper.getView(R.id.banner);
        banner.setAutoPlayAble(advertList.size() > 1);

        banner.setBannerData(R.layout.recmd_banner_item_layout, advertList);
        banner.loadImage((banner1, model, view, position) -> {
            MImageView iv_img_banner = view.findViewById(R.id.sdv_img_banner);
            if (model instanceof Advert) {
                Advert advert = (Advert) model;
                // An advert whose url is the local sentinel shows the bundled drawable; any other
                // url is loaded as an image path.
                ImageViewEKt.glideIntoAsBitmapPath(iv_img_banner, iv_img_banner.getContext(), LOCAL_AD_URL.equals(advert.url) ? R.drawable.ic_test_login_banner : advert.url);
                // The destination is stored on the image view itself, so the click listener reads
                // the value for the advert currently bound to this recycled page.
                iv_img_banner.setTag(R.id.sdv_img_banner, advert.destUrl);
                iv_img_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = (String) iv_img_banner.getTag(R.id.sdv_img_banner);
                        UMengEvent.clickBanner(url);
                        // The destination is resolved in order: the local sentinel opens a fixed
                        // web page, "Welfare" opens NewPeopleBenefitsActivity, any other non-empty
                        // value opens as a web page, and an empty destination does nothing.
                        if (LOCAL_AD_URL.equals(url)) {
                            view.getContext().startActivity(WebViewUtil.getWebIntent(view.getContext(), CommonUrlConstant.get加入微信群()));
                        } else if ("Welfare".equals(url)) {
                            Intent intent = new Intent(mContext, NewPeopleBenefitsActivity.class);
                            mContext.startActivity(intent);
                        } else if (!StringUtil.isEmpty(url)) {
                            view.getContext().startActivity(WebViewUtil.getWebIntent(view.getContext(), url));
                        }
                    }
                });
            }
        });
    }

    /**
     * Chooses the cell background from its position flags. A middle cell (neither top nor bottom)
     * is plain white. A cell that is both top and bottom is a single-cell group with the fully
     * rounded drawable. Otherwise the horizontal and vertical rules below apply.
     */
    private void initBackground(BaseViewHolder helper, GroupItem item) {

        //设置背景
        if (!item.isBottom && !item.isTop) {
            helper.setBackgroundColor(R.id.layout_item, Color.parseColor("#ffffff"));
        } else {
            if (item.isBottom && item.isTop) {
                helper.setBackgroundRes(R.id.layout_item, R.drawable.rectangle_w_4dr);
                return;
            }

            // A horizontal cell that is top or bottom but neither left nor right gets the plain
            // white background.
            if (helper.getItemViewType() == 1) {

                // Horizontal corner cells each get the drawable for their own corner. For example,
                // isTop with isLeft selects rectangle_w_4d0d0d0dr.
                if (item.isTop && item.isLeft) {
                    helper.setBackgroundRes(R.id.layout_item, R.drawable.rectangle_w_4d0d0d0dr);
                } else if (item.isTop && item.isRight) {
                    helper.setBackgroundRes(R.id.layout_item, R.drawable.rectangle_w_0d4d0d0dr);
                } else if (item.isBottom && item.isLeft) {
                    helper.setBackgroundRes(R.id.layout_item, R.drawable.rectangle_w_0d0d4d0dr);
                } else if (item.isBottom && item.isRight) {
                    helper.setBackgroundRes(R.id.layout_item, R.drawable.rectangle_w_0d0d0d4dr);
                } else {
                    helper.setBackgroundColor(R.id.layout_item, Color.parseColor("#ffffff"));
                }

            } else {

                // Vertical cells reach here only when exactly one of isTop or isBottom is set, so
                // these two branches cover every remaining case.
                if (item.isTop && !item.isBottom) {

                    helper.setBackgroundRes(R.id.layout_item, R.drawable.rectangle_w_4d4d0d0dr);
                } else if (!item.isTop && item.isBottom) {
                    helper.setBackgroundRes(R.id.layout_item, R.drawable.rectangle_w_0d0d4d4dr);
                }
            }
        }
    }

    /**
     * Returns true when the name is null or matches none of the cases, so unknown menus are always
     * allowed. For a listed name it first stores the permission key in item.permissionName, then
     * returns MenuConfigManager's verdict for that key. Some keys do not simply repeat the menu
     * name, so the mapping must be kept per case.
     */
    public boolean hasPermission(MenuItemModel item) {
        //权限控制
        if (item.name == null) {
            return true;
        }
        switch (item.name) {
            case "进货单": {
                item.permissionName = "@单据-入库单";
                return MenuConfigManager.isMenuPermissions(null, "@单据-入库单");
            }
            case "订货单": {
                item.permissionName = "@单据-订货单";
                return MenuConfigManager.isMenuPermissions(null, "@单据-订货单");
            }
            case "调拨单": {
                item.permissionName = "@单据-调拨单";
                return MenuConfigManager.isMenuPermissions(null, "@单据-调拨单");
            }
            case "盘点单": {
                item.permissionName = "@单据-盘点单";
                return MenuConfigManager.isMenuPermissions(null, "@单据-盘点单");
            }
            case "出库单": {
                item.permissionName = "@单据-出库单";
                return MenuConfigManager.isMenuPermissions(null, "@单据-出库单");
            }
            case "采购单": {
                item.permissionName = "@更多-采购单";
                return MenuConfigManager.isMenuPermissions(null, "@更多-采购单");
            }
            case "商品管理": {
                item.permissionName = "@更多-商品管理";
                return MenuConfigManager.isMenuPermissions(null, "@更多-商品管理");
            }
            case "仓库管理": {
                item.permissionName = "@更多-仓库管理";
                return MenuConfigManager.isMenuPermissions(null, "@更多-仓库管理");
            }
            case "供应商管理": {
                item.permissionName = "@更多-客户管理-供应商查看";
                return MenuConfigManager.isMenuPermissions(null, "@更多-客户管理-供应商查看");
            }
            case "采购商管理": {
                item.permissionName = "@更多-客户管理-采购商查看";
                return MenuConfigManager.isMenuPermissions(null, "@更多-客户管理-采购商查看");
            }
            case "销售单": {
                item.permissionName = "@单据-销售单";
                return MenuConfigManager.isMenuPermissions(null, "@单据-销售单");
            }
            case "打印设置": {
                item.permissionName = "@更多-打印设置";
                return MenuConfigManager.isMenuPermissions(null, "@更多-打印设置");
            }
            case "收款设置": {
                item.permissionName = "@更多-收款设置";
                return MenuConfigManager.isMenuPermissions(null, "@更多-收款设置");
            }
            case "在线支付": {
                item.permissionName = "@更多-支付";
                return MenuConfigManager.isMenuPermissions(null, "@更多-支付");
            }
            case "系统设置": {
                item.permissionName = "@更多-系统设置";
                return MenuConfigManager.isMenuPermissions(null, "@更多-系统设置");
            }
            case "快速入门": {
                item.permissionName = "@更多-快速入门";
                return MenuConfigManager.isMenuPermissions(null, "@更多-快速入门");
            }
            case "员工管理": {
                item.permissionName = "@更多-员工管理";
                return MenuConfigManager.isMenuPermissions(null, "@更多-员工管理");
            }
            case "我的小程序店铺": {
                item.permissionName = "@更多-我的小程序店铺";
                return MenuConfigManager.isMenuPermissions(null, "@更多-我的小程序店铺");
            }
            case "记账": {
                item.permissionName = "@更多-记账";
                return MenuConfigManager.isMenuPermissions(null, "@更多-记账");
            }
        }
        return true;
    }
}
