/*
 * Binds each hang order row in the list shown by HangListActivity and routes the row's buttons to
 * log, delete, share and print actions. convert fills the row and wires listeners that read the
 * row's item or hangId back from view tags. Delete shows a confirmation, calls the server, then
 * removes the item locally. Sharing offers a rendered receipt image or a mini-program link; the
 * link fetch chains into loading the order detail and then building a share card. Print actions
 * remember the chosen hangId in mSelectHangId so doPrint can print it again later.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.dialog.DFModelLockIconBottom;
import com.tortarel.jht.basemodule.model.DFLockIconModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.file.FileEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.exception.ServerException;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.HangListItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.HangOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareAppletOrderView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.HangListActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.HangListLogActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 挂单
 */
public class WholesaleSaveDataAdapter extends BaseRecyclerViewAdapter<HangListItemModel> {
    /**
     * Owning activity: supplies the fragment manager for dialogs, the progress indicator, and
     * getStatusIsDel, which decides whether action buttons appear.
     */
    private final HangListActivity mContext;
    /**
     * Written by both print listeners and read by doPrint; one value for the whole adapter, so the
     * last row touched wins.
     */
    private String mSelectHangId;//选择的挂单ID
    /**
     * Set in getShareUrl's success callback and read in doShare; shared by all rows, so a later
     * share replaces the one stored here.
     */
    private WechatShareManager mShareManager;
    /**
     * Read in doShare; it stays non-null after the first successful link fetch, even for a later
     * row.
     */
    private ShareUrlModel shareUrlModel;

    public WholesaleSaveDataAdapter(HangListActivity context, List<? extends HangListItemModel> data) {
        super(R.layout.layout_wholesale_savedata_item, data, NoDataTypeEnum.NO_DATA);
        this.mContext = context;
    }

    @Override
    public void convert(final BaseViewHolder holder, HangListItemModel info, int position) {
        final TextView tv_sale_date = holder.getView(R.id.wholesale_savedata_date);
        final TextView tv_desc = holder.getView(R.id.wholesale_savedata_remark);
        final TextView tv_drp = holder.getView(R.id.wholesale_savedata_drp);
        final TextView tv_sku_count = holder.getView(R.id.tv_sku_count);
        final TextView tv_user = holder.getView(R.id.tv_user);
        final TextView tv_del = holder.getView(R.id.wholesale_savedata_delete);
        TextView tv_share = holder.getView(R.id.wholesale_savedata_share);
        TextView tv_print = holder.getView(R.id.wholesale_savedata_print);
        TextView tv_price = holder.getView(R.id.tv_amount);
        View layout_remark = holder.getView(R.id.layout_remark);
        // The print listeners read the id from this tag rather than from info, so a recycled
        // holder always prints the row it currently shows.
        tv_print.setTag(info.hangId);
        holder.getView(R.id.wholesale_savedata_log).setOnClickListener(v -> HangListLogActivity.startActivity(mContext, info.hangId, null));
        // When the activity lists deleted records, delete, share and print are hidden. Otherwise
        // the delete button is only dimmed to 0.4 without permission; it stays clickable, and the
        // click re-checks the menu permission.
        if (mContext.getStatusIsDel()) {
            ViewEKt.setNewVisibility(tv_del, View.GONE);
            ViewEKt.setNewVisibility(tv_share, View.GONE);
            ViewEKt.setNewVisibility(tv_print, View.GONE);
        } else {
            ViewEKt.setNewVisibility(tv_del, View.VISIBLE);
            ViewEKt.setNewVisibility(tv_share, View.VISIBLE);
            ViewEKt.setNewVisibility(tv_print, View.VISIBLE);
            tv_del.setAlpha(hasDelPermission() ? 1 : 0.4f);
        }
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断菜单配置，是否能够删除
                if (!MenuConfigManager.isMenuPermissions(mContext.getSupportFragmentManager(), "@开单-销售单-删除挂单记录")) {
                    return;
                }
                // The tag is the bound item set at the end of convert, so the click acts on the
                // row currently shown.
                final HangListItemModel model = (HangListItemModel) view.getTag();
                showDFDel(holder, model);
            }
        });
        // Reads the item from tv_del's tag, which convert sets to this row's item.
        tv_share.setOnClickListener(v -> showMoreDialog((HangListItemModel) tv_del.getTag()));
        // 普通打印
        tv_print.setOnClickListener(v -> {
            mSelectHangId = (String) v.getTag();
            printOrder(mSelectHangId);
        });
        //切换打印机打印
        tv_print.setOnLongClickListener(v -> {
            mSelectHangId = (String) v.getTag();
            showPrinters();
            // Returning true consumes the long press, so the regular click handler does not also
            // print to the current printer.
            return true;
        });

        String amount = info.amount;
        // When sale prices are hidden, " ***" replaces the amount before the "(含税)" suffix is
        // styled.
        tv_price.setText(!UserConfigManager.getIsShowSalePrice() ? " ***" : amount);
        StringUtil.setSignedTxtSpan(tv_price, 13, Color.parseColor("#626D7C"), 0, "(含税)");
        tv_sale_date.setText("" + info.operated);
        ((TextView) holder.getView(R.id.id_tv)).setText("（" + info.hangId + "）");
        tv_drp.setText("" + info.cusName);
        // Normalising a null remark to "" keeps "null" out of the text and lets the equals check
        // below pick GONE.
        if (info.remark == null) {
            info.remark = "";
        }
        // Quantities are shown only when non-zero, joined with "/": sale "5" and return "2" give
        // "5/2"; sale "0" and return "2" give "2"; both zero leave the text empty.
        StringBuilder countQty = new StringBuilder();
        if (NumberUtils.compareTo("0", info.saleQty) != 0) {
            countQty.append(info.saleQty);
        }
        if (NumberUtils.compareTo("0", info.returnQty) != 0) {
            if (countQty.length() != 0) {
                countQty.append("/");
            }
            countQty.append(info.returnQty);
        }
        tv_sku_count.setText(countQty.toString());
        tv_desc.setText("" + info.remark);
        layout_remark.setVisibility(info.remark.equals("") ? View.GONE : View.VISIBLE);
        tv_user.setText("" + info.operatorName);
        tv_del.setTag(info);
    }

    /**
     * After write permission is granted, fetches the rendered SaleOrder image for this hangId. A
     * "fail" status is turned into a ServerException so it reaches the error branch. On success
     * the base64 is written to a Uri and handed to sharePicture.
     */
    private void shareHangOrderPdf(final HangListItemModel info) {
        if (mContext == null) {
            return;
        }
        PermissionsUtil.requestWritePermission(mContext, new PermissionsUtil.PermissionsCallback() {
            @Override
            public void success() {
                String pageName = "SaleOrder";
                String businessType = "hang";
                mContext.showProgress();
                PrintApi.getPrintImg(pageName, businessType, info.hangId).map(msg -> {
                    if ("fail".equals(msg.getStatus())) {
                        throw new ServerException(-99999, msg.getMsg());
                    } else {
                        return msg;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(mContext)).subscribe(
                        msg -> {
                            mContext.dismissProgress();
                            // A null Uri means the image could not be stored, so a failure toast
                            // is shown instead of sharing.
                            Uri imageUri = FileEKt.base64ToUri(msg.getBase64(), mContext, msg.getFileName());
                            if (imageUri != null) {
                                WechatShareManager wechatshare = new WechatShareManager(mContext);
                                wechatshare.sharePicture(imageUri, null, 0);
                            } else {
                                mContext.showToast("分享失败");
                            }
                        },
                        e -> {
                            mContext.dismissProgress();
                            String message = e.getMessage();
                            // Errors whose message contains "请重新设置" get a confirm dialog whose
                            // button opens printer selection; all other errors show a plain error
                            // dialog.
                            if (message != null && message.contains("请重新设置")) {
                                new JhtDialog(mContext).setType(JhtDialog.TYPE.CONFIRM)
                                        .setContent(message)
                                        .setSureText("去设置")
                                        .setOnSureClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showPrinters();
                                            }
                                        })
                                        .show();
                            } else {
                                JhtDialog.showError(mContext, e.getMessage());
                            }
                        });
            }
        });
    }

    /**
     * Both the parent menu entry and the delete entry must be visible; this only sets the button's
     * alpha.
     */
    private boolean hasDelPermission() {
        return MenuConfigManager.isShow("@开单-销售单") && MenuConfigManager.isShow("@开单-销售单-删除挂单记录");
    }

    /**
     * The right button ("确认") runs the delete; the left button only closes the dialog.
     */
    private void showDFDel(final BaseViewHolder holder, final HangListItemModel info) {
        DFIosStyleHint.newInstance("确认删除？", "取消", "确认", new DFIosStyleHint.Callback() {
            @Override
            public void rightClick() {
                deleteSaveData(holder, info);
            }

            @Override
            public void leftClick() {
            }
        }).showNow(mContext.getSupportFragmentManager(), "DFIosStyleHint");
    }

    private void deleteSaveData(BaseViewHolder holder, HangListItemModel model) {
        if (mContext == null) {
            return;
        }
        if (mContext != null) {
            mContext.showProgress();
        }

        // On success the item is removed from the list, then the removed slot and every later row
        // are notified so they rebind with their new positions.
        HangOrderApi.deleteHangOrder(model.hangId, null).to(RxJavaCompose.getAutoDispose(mContext)).subscribe(o -> {
            this.getItemList().remove(model);
            // Position is read from the holder when the response arrives, not when it was bound.
            // For example, with 5 items, removing position 1 leaves 4, giving
            // notifyItemRangeChanged(1, 3).
            int posDrp = holder.getAbsoluteAdapterPosition();
            notifyItemRemoved(posDrp);
            notifyItemRangeChanged(posDrp, getItemList().size() - posDrp);
            ((BaseActivity) holder.itemView.getContext())
                    .showToast("删除成功");
            ((BaseActivity) holder.itemView.getContext()).dismissProgress();
        }, e -> {
            DialogJst.showError((Activity) holder.itemView.getContext(), e.getMessage());
            ((BaseActivity) holder.itemView.getContext()).dismissProgress();
        });
    }

    /**
     * Prints the most recently chosen hang order again, for example after a printer is picked;
     * does nothing if no row has been chosen.
     */
    public void doPrint() {
        if (StringUtil.isNotEmpty(mSelectHangId)) {
            printOrder(mSelectHangId);
        }
    }

    /**
     * A new PrintManager is built for each print, using the SALE print type.
     */
    private void printOrder(String hangId) {
        PrintManager printManager = new PrintManager(mContext, PrintTypeEnum.SALE);
        printManager.printHangOrder(hangId);
    }

    private void showPrinters() {
        new PrintManager(mContext, PrintTypeEnum.SALE).showPrintersDialog();
    }

    /**
     * Fetches the mini-program link. On success, progress stays shown while getHangDetail loads,
     * and that method dismisses it.
     */
    private void getShareUrl(HangListItemModel info) {
        if (mContext == null) {
            return;
        }
        if (mContext != null) {
            mContext.showProgress();
        }
        // 获取小程序详情链接
        ShareApi.loadShareUrl2HangOrderToMp(info.hangId).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(mContext)).subscribe(shareUrlModel -> {
                    // A response without a URL ends the flow here with a toast, so getHangDetail
                    // is not called.
                    if (shareUrlModel.getShareUrl() != null) {
                        mShareManager = new WechatShareManager(mContext);
                        this.shareUrlModel = shareUrlModel;
                        getHangDetail(info);
                    } else {
                        ToastUtil.getInstance().showToast("获取链接失败");
                        if (mContext != null) {
                            mContext.dismissProgress();
                        }
                    }
                }, e -> {
                    if (mContext != null) {
                        mContext.dismissProgress();
                    }
                    JhtDialog.showError(mContext, e.getMessage());
                });
    }

    /**
     * Loads the full order, copies the list row's operated time and amount onto it, then passes it
     * to doShare. Dismisses progress on both outcomes.
     */
    public void getHangDetail(HangListItemModel info) {
        HangOrderApi.loadHangOrder(info.hangId, new OkHttpCallback<OrderDetailModel>() {
            @Override
            public void onResponse(int code, OrderDetailModel model, int msgInfo) {
                mContext.dismissProgress();
                model.orderDate = info.operated;
                model.amount = info.amount;
                doShare(model);
            }

            @Override
            public void onError(int code, String message, int msgInfo, OkHttpRequest request) {
                super.onError(code, message, msgInfo, request);
                DialogJst.showError(mContext, message);
                mContext.dismissProgress();
            }
        });
    }

    /**
     * Renders the order view, then builds the title in the callback: hangId "H1" with cusName "A"
     * gives "(挂单号:H1)A的单据". It shares only when a non-empty URL is stored, using mShareManager
     * created in getShareUrl.
     */
    private void doShare(OrderDetailModel model) {
        ShareAppletOrderView.createOrder(mContext, model, true, view -> {
            String cusName = StringUtil.isNotEmpty(model.cusName) ? model.cusName + "的单据" : "";
            String title = "(挂单号:" + model.hangId + ")" + cusName;
            if (shareUrlModel != null && !StringUtil.isEmpty(shareUrlModel.getShareUrl())) {
                WechatShareManager.ShareContentApplet share = (WechatShareManager.ShareContentApplet) mShareManager.getShareContentApplet(title, title, shareUrlModel, view);
                mShareManager.shareByWebchat(share, 0);
            }
            return null;
        });
    }

    /**
     * Matches the chosen option by its name: "分享电子小票" shares the receipt image, and any other
     * choice goes to the mini-program link share.
     */
    private void showMoreDialog(HangListItemModel info) {
        if (mContext == null) {
            return;
        }
        ArrayList<DFLockIconModel> data = new ArrayList<>();
        data.add(new DFLockIconModel("分享电子小票", "分享电子小票"));
        data.add(new DFLockIconModel("分享挂单", "分享挂单"));
        DFModelLockIconBottom.show(mContext.getSupportFragmentManager(), "分享", data, new DFModelLockIconBottom.Callback() {
            @Override
            public void onItemClick(DFLockIconModel model) {
                if (model.getName().equals("分享电子小票")) {
                    shareHangOrderPdf(info);
                } else {
                    getShareUrl(info);
                }
            }
        });
    }
}
