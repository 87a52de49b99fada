/*
 * Hosts the system-settings screen: a fixed layout of category entries plus a search box that,
 * once text is typed, hides that layout and shows a RecyclerView of matching setting labels. Each
 * label maps to a target activity in an insertion-ordered map that is filled lazily on the first
 * search. Tapping a search result first goes through version-lock checks held by the adapter, then
 * through explicit branches for labels that need a network fetch or special extras, and finally
 * through the map. Taps on the fixed layout arrive through onItemClick, which reads the view's tag
 * and dispatches through a separate switch in enterPage.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.SaleSettingModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.CustomerArDisplaySettingsModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.activity.ClearAccountSetActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.CostPriceSetActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.GoodsChooseReturnLimitSetActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.GoodsChooseSetActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.NewVersionActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.OrderUpdateDateSetActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.collection.CollectionSettingsActivity;
import com.tortarel.juhuotong.speed.ui.print.CompanyPrintModelSetActivity;
import com.tortarel.juhuotong.speed.ui.setting.adapter.SettingAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SettingActivity extends BaseActivity {

    /**
     * Shows the filtered labels; it also supplies the super-lock list and the lock map that
     * doItemClick checks before it navigates.
     */
    private SettingAdapter mAdapter;
    private View mContentLayout;
    private EditText mSearchEdit;
    private RecyclerView mRecyclerView;
    /**
     * Every searchable label: all classMap keys in insertion order, then "版本测试" and "同步商品", which
     * have no map entry and are handled only by explicit branches in doItemClick.
     */
    private final ArrayList<String> classTagItemArray = new ArrayList<>();
    /**
     * Label to target activity class. LinkedHashMap keeps the put order, so search results come
     * out in the order the entries are added in initClassTagArray.
     */
    private final LinkedHashMap<String, Class> classMap = new LinkedHashMap<>();

    /**
     * Opens this screen only when the menu-permission check for the system-settings menu key
     * passes; otherwise it returns without starting anything.
     */
    public static void startActivity(Context context, FragmentManager fM) {
        if (!MenuConfigManager.isMenuPermissions(fM, "@更多-系统设置")) return;
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    /**
     * Wires the title bar, the lock icon, the search box, the log link on the right of the title
     * and the result-click handler. The adapter must be bound before any search text arrives,
     * because doEditSearch pushes data into it.
     */
    private void initView() {
        initTitleLayout("系统设置");

        TextView tvAddRight = findViewById(R.id.right_title_text_view);
        mContentLayout = findViewById(R.id.layout_item);
        mRecyclerView = findViewById(R.id.recyclerView);

        // The lock icon is hidden when UserConfigManager reports the supper version and shown
        // otherwise.
        View view = findViewById(R.id.iv_lock_user_default_set);
        view.setVisibility(UserConfigManager.getVersionIsSupper()? View.GONE : View.VISIBLE);


        mAdapter = new SettingAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        // Every text change re-runs the search after the parent watcher's own afterTextChanged has
        // handled the edit.
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(20, 20) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doEditSearch(s);
            }
        });

        tvAddRight.setTextColor(getResources().getColor(R.color.basic_one));
        tvAddRight.setText("查看日志");
        tvAddRight.setOnClickListener(v -> LogActionActivity.startActivity(SettingActivity.this, "系统设置日志"));

        // Child-view clicks in a result row are routed by adapter position, which indexes the
        // currently filtered list.
        mAdapter.setOnItemChildClickListener((adapter, view2, position) -> {
            doItemClick(position);
        });
    }

    /**
     * Toggles between the fixed layout and the result list, then filters by substring. With an
     * empty query the fixed layout is visible, and every label still matches because any string
     * contains "", but the list is hidden. For the query "发货", "发货设置" and "发货单分享内容" are kept, in
     * map order.
     */
    private void doEditSearch(Editable s) {
        mContentLayout.setVisibility(mSearchEdit.getText().toString().equals("") ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(mSearchEdit.getText().toString().equals("") ? View.GONE : View.VISIBLE);

        // Lazy fill: the label list and the map are built on the first search only, so
        // doItemClick's classMap lookup works only after a search has run, which is the only way
        // result rows appear.
        if (classTagItemArray == null || classTagItemArray.isEmpty()) initClassTagArray();

        ArrayList<String> dataArr = new ArrayList<>();
        for (String key : classTagItemArray) {
            if (key.contains(s.toString())) {
                dataArr.add(key);
            }
        }

        mAdapter.setNewData(dataArr);
    }

    /**
     * Resolves the tapped label, then applies locks before any navigation. A super-locked label
     * always opens the higher-version introduction and stops. A label in the lock map calls
     * gotoVersionDetailActivity with its required version and stops only if that returns true;
     * otherwise the tap falls through to normal navigation.
     */
    private void doItemClick(int position) {
        String key = mAdapter.getData().get(position);
        if (mAdapter.getSuperLockArray().contains(key)) {
            VersionDetailManager.gotoVersionIntroduction(this, "高阶版");
            return;
        } else if (mAdapter.getLockMap().containsKey(key)) {
            String version = mAdapter.getLockMap().get(key);
            boolean pass = VersionDetailManager.gotoVersionDetailActivity(this, version);
            if (pass) return;
        }

        // The explicit branches below are checked before classMap, so for "进货设置",
        // "使用溢装比例限制采购进货超入", "客户欠款显示设置" and the two default-shop labels these branches win over
        // their map entries.
        if (key.equals("同步商品")) {
            showProgress();
            // Clears the stored goods_begin_date setting before the goods download starts. The
            // progress dialog is dismissed on both success and failure, and only success shows a
            // toast.
            mSp.addJustSetting("goods_begin_date", "");
            new GoodsDbHelper().downloadSelfGoods(this, new RequestCallBack() {
                @Override
                public void onSuccess(Object data, String msg) {
                    showToast("同步成功");
                    dismissProgress();
                }

                @Override
                public void onFailure(int errorNo, String errMsg) {
                    dismissProgress();
                }
            });
        } else if ("版本测试".contains(key)) {
            Intent intent = new Intent(this, NewVersionActivity.class);
            startActivity(intent);
        } else if ("进货设置".equals(key) || "使用溢装比例限制采购进货超入".equals(key)) {
            Intent intent = new Intent(this, PurchaseSettingActivity.class);
            startActivity(intent);
        } else if ("客户欠款显示设置".equals(key)) {
            netCustomerArSet();
        } else if ("<自助下单>类单据默认店铺设置".equals(key) || "<采购推单>类单据默认店铺设置".equals(key)) {

            // Turns the displayed label, with its angle brackets, into the exact tag string that
            // getDefaultShopSetting compares against. Any label not containing "自助下单" is treated
            // as the purchase-order case.
            String enterKey = key.contains("自助下单") ? "自助下单单据默认店铺设置" : "采购推单单据默认店铺设置";
            getDefaultShopSetting(enterKey);
        } else if (classMap.containsKey(key)) {

            Class targetClass = classMap.get(key);

            Intent intent = new Intent(this, targetClass);
            // Only some targets get extras. These two receive the tapped label as "title", so one
            // activity can serve several labels, e.g. "改价密码" and "最大抹零金额".
            if (targetClass == BillingStockShowRuleSettingActivity.class || targetClass == ChangePricePwdSetActivity.class) {

                intent.putExtra("title", key);
            } else if (targetClass == StatementExportContentSettingActivity.class) {

                // The delivery statement gets type 2 and the ledger statement gets type 1;
                // "销售对账单导出内容" opens the same activity with no type extra.
                if (key.equals("发货对账单导出内容")) intent.putExtra("type", 2);
                else if (key.equals("台账对账单导出内容")) intent.putExtra("type", 1);
            } else if (targetClass == CancelOrderLimitActivity.class) {

                // Any label containing "已发货" sends "已发货"; the other label mapped to this class
                // sends "发货中".
                String orderType = key.contains("已发货") ? "已发货" : "发货中";
                intent.putExtra("orderStatus", orderType);
            } else if ("发货单模版上次欠款取值".equals(key)) {
                intent.putExtra("isSaleAr", false);
            }

            startActivity(intent);
        }
    }


    /**
     * Fills classMap and then copies its keys into classTagItemArray. Several labels share one
     * target; for example, eight labels open BillSettingNewActivity. Calling this twice would
     * append duplicate labels, since the list is not cleared; doEditSearch only calls it while the
     * list is empty.
     */
    private void initClassTagArray() {
        classMap.put("商品设置", GoodsSettingActivity.class);
        classMap.put("橱窗视图-商品名称展示", GoodsSettingActivity.class);
        classMap.put("开单时库存显示规则", BillingStockShowRuleSettingActivity.class);
        classMap.put("最小可开单库存", BillingStockShowRuleSettingActivity.class);
        classMap.put("限定商品标签选款", GoodsChooseSetActivity.class);
        classMap.put("限定商品标签退货", GoodsChooseReturnLimitSetActivity.class);
        classMap.put("继续选款时搜索款号/名称输入框置空", GoodsSettingActivity.class);
        classMap.put("进货时更新商品价格", CostPriceSetActivity.class);
        classMap.put("商品编码规则", SkuRoleBaseSettingActivity.class);
        classMap.put("颜色设置", BaseColorSetActivity.class);
        classMap.put("尺码设置", BaseSizeSetActivity.class);
        classMap.put("其他价格显示名称设置", OtherPriceConfigActivity.class);
        classMap.put("商品绑定时，同步更新<采购商-商品多供应商>中的采购成本价", GoodsSettingActivity.class);

        classMap.put("开单商品属性设置", BillingProductAttrSetActivity.class);

        classMap.put("开单销售价格管控", BillingPriceSettingActivity.class);

        classMap.put("商品必填字段设置", GoodsCreateSetActivity.class);
        classMap.put("商品等级价格规则设置", GoodsPriceLevelSetActivity.class);

        classMap.put("客户设置", CustomerSettingActivity.class);
        classMap.put("销售单默认客户", DefaultBillingDrpSet2Activity.class);
        classMap.put("客户等级欠款额度", CustomerMaxArActivity.class);
        classMap.put("客户欠款显示设置", CustomerArDisplaySettingsActivity.class);
        classMap.put("账期管理", CustomerSettingActivity.class);
        classMap.put("同步客户信息", CustomerSettingActivity.class);
        classMap.put("客户消息通知设置", CustomerMsgNotificationSettingActivity.class);
        classMap.put("客户必填项设置", CustomerRequiredFieldsActivity.class);

        classMap.put("销售设置", SaleSettingActivity.class);
        classMap.put("收款结算", BillSettingNewActivity.class);
        classMap.put("改价密码", ChangePricePwdSetActivity.class);
        classMap.put("最大抹零金额", ChangePricePwdSetActivity.class);

        classMap.put("开单方式", BillTypeSettingActivity.class);

        classMap.put("快递", BillSettingNewActivity.class);
        classMap.put("允许选择业务员", BillSettingNewActivity.class);

        classMap.put("允许自定义开单时间", BillSettingNewActivity.class);

        classMap.put("默认使用客户上次收款方式", BillSettingNewActivity.class);

        classMap.put("允许自定义收款时间", BillSettingNewActivity.class);
        classMap.put("允许上传附件", BillSettingNewActivity.class);
        classMap.put("组合装商品结算后自动拆分子商品", BillSettingNewActivity.class);
        classMap.put("其他价格开单弹出记住特殊价格提示", BillSettingNewActivity.class);

        classMap.put("<自助下单>类单据默认店铺设置", CreateOrderDefaultShopSetActivity.class);
        classMap.put("<采购推单>类单据默认店铺设置", CreateOrderDefaultShopSetActivity.class);

        classMap.put("销售单修改/收款/作废时效", OrderUpdateDateSetActivity.class);
        classMap.put("退货数量不允许超过销售数量", SaleSettingActivity.class);

        classMap.put("销售单分享/导出内容", ShareSettingActivity.class);
        classMap.put("销售对账单导出内容", StatementExportContentSettingActivity.class);
        classMap.put("自定义收款方式", CustomPaymentActivity.class);
        classMap.put("收款账号绑定", BindPaymentAccountActivity.class);
        classMap.put("清账模式", ClearAccountSetActivity.class);

        classMap.put("采购报单", PurchaseOrderSetActivity.class);

        classMap.put("允许整手拿货", SaleSettingActivity.class);

        classMap.put("单据筛选项自定义排序", OrderFilterSortSetActivity.class);

        classMap.put("发货设置", SendSettingsActivity.class);
        classMap.put("配发货改码", SendSettingsActivity.class);
        classMap.put("配发货强制验货模式", SendSettingsActivity.class);
        classMap.put("已发货销售单允许修改/作废", CancelOrderLimitActivity.class);
        classMap.put("发货中销售单允许修改/作废", CancelOrderLimitActivity.class);
        classMap.put("发货单分享内容", SendShareSettingsActivity.class);
        classMap.put("发货对账单导出内容", StatementExportContentSettingActivity.class);
        classMap.put("台账对账单导出内容", StatementExportContentSettingActivity.class);
        classMap.put("分批发货", SendSettingsActivity.class);
        classMap.put("开启快递模式下支持配发货", SendSettingsActivity.class);


        classMap.put("打印设置", PrintSettingsActivity.class);
        classMap.put("云模版设置", CompanyPrintModelSetActivity.class);
        classMap.put("销售单模版上次欠款取值", PrintArSettingActivity.class);
        classMap.put("发货单模版上次欠款取值", PrintArSettingActivity.class);
        classMap.put("进货设置", PrintArSettingActivity.class);
        classMap.put("使用溢装比例限制采购进货超入", PrintArSettingActivity.class);
        classMap.put("收款设置", CollectionSettingsActivity.class);


        // Copying keys after all puts keeps the search order identical to the put order.
        for (String key : classMap.keySet()) {
            classTagItemArray.add(key);
        }

        // These two labels are added only to the search list, so the classMap branch never sees
        // them.
        classTagItemArray.add("版本测试");
        classTagItemArray.add("同步商品");

    }

    /**
     * Fetches the current customer-debt display setting and the customer-bill flag in parallel.
     * The zip builds a Pair whose first item is a DFModelBeanImpl that uses the selected
     * description string for both constructor arguments. The success consumer runs only when both
     * Maybes emit a value; an error from either goes to the error consumer, which shows its
     * message as a toast.
     */
    private void netCustomerArSet() {
        showProgress();
        Maybe.zip(
                        SettingApi.getCustomerArDisplaySet(),
                        SettingApi.getCustomerBill(),
                        (customerDisplaySettingsModel, customerArDisplaySettingsModel) -> new Pair<DFModelBeanImpl, Boolean>(new DFModelBeanImpl(customerDisplaySettingsModel.getSelectDesStr(), customerDisplaySettingsModel.getSelectDesStr()), customerArDisplaySettingsModel))
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(p -> {
                    DFModelBeanImpl desModel = p.first;
                    dismissProgress();
                    CustomerArDisplaySettingsActivity.startActivityForResult(this, desModel);
                }, e -> {
                    dismissProgress();
                    showToast(e.getMessage());
                });
    }

    /**
     * Loads the sale settings and opens the default-shop picker for the chosen order kind. The tag
     * must be one of the two strings built in doItemClick; any other value takes the
     * purchase-order path.
     */
    private void getDefaultShopSetting(String tag) {
        showProgress();
        SettingApi.getSaleSetting()
                .compose(RxJavaCompose.io2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(o -> {
                    dismissProgress();
                    SaleSettingModel shopNameBean = o;
                    // Also copies showCusSkuCode into the shared BillingDataManager instance as a
                    // side effect of opening this picker.
                    BillingDataManager.getInstance().showCusSkuCode = shopNameBean.showCusSkuCode;
                    if (tag.equals("自助下单单据默认店铺设置")) {
                        ShopModel selfOrderShop = shopNameBean.selfOrderShop;
                        // An empty or null shop name becomes ""; the shop id is passed through
                        // unchanged. The picker receives 0 for self-order and 1 for
                        // purchase-order.
                        DFModelBeanImpl defaultShop = new DFModelBeanImpl(TextUtils.isEmpty(selfOrderShop.shopName) ? "" : selfOrderShop.shopName,
                                selfOrderShop.shopId);
                        CreateOrderDefaultShopSetActivity.startActivityForResult(this, 0, defaultShop);
                    } else {
                        ShopModel purchaseOrderShop = shopNameBean.purchaseOrderShop;
                        DFModelBeanImpl defaultShop = new DFModelBeanImpl(TextUtils.isEmpty(purchaseOrderShop.shopName) ? "" : purchaseOrderShop.shopName,
                                purchaseOrderShop.shopId);
                        CreateOrderDefaultShopSetActivity.startActivityForResult(this, 1, defaultShop);
                    }
                }, e -> {
                    dismissProgress();
                    // Failures here use an error dialog rather than the toast used by the other
                    // requests.
                    JhtDialog.showError(this, e.getMessage());
                });

    }

    



    /**
     * Entry point for taps on the fixed layout; the view's tag string selects the destination, and
     * a view without a tag does nothing because enterPage returns on null.
     */
    public void onItemClick(View view) {
        String tag = (String) view.getTag();
        enterPage(tag);
    }

    /**
     * Unlike the search path, there are no adapter lock checks here, and tags not listed in the
     * switch are ignored. "进货设置" goes straight to PurchaseSettingActivity, and "订货设置" and "新员工设置"
     * are reachable only here, not from search.
     */
    public void enterPage(String tag) {

        if (tag == null) return;
        Intent intent;
        switch (tag) {
            case "商品设置":
                intent = new Intent(this, GoodsSettingActivity.class);
                startActivity(intent);
                break;
            case "销售设置":
                intent = new Intent(this, SaleSettingActivity.class);
                startActivity(intent);
                break;
            case "进货设置":
                intent = new Intent(this, PurchaseSettingActivity.class);
                startActivity(intent);
                break;
            case "客户设置":
                intent = new Intent(this, CustomerSettingActivity.class);
                startActivity(intent);
                break;
            case "收款结算":
                intent = new Intent(this, BillSettingNewActivity.class);
                startActivity(intent);
                break;
            case "订货设置":
                intent = new Intent(this, BookSettingActivity.class);
                startActivity(intent);
                break;
            case "打印设置":
                PrintSettingsActivity.startActivity(this);
                break;
            case "新员工设置":
                // The new-employee entry requires the supper version; without it the
                // higher-version introduction opens instead.
                if (!UserConfigManager.getVersionIsSupper()) {
                    VersionDetailManager.gotoVersionIntroduction(this, "高阶版");
                    return;
                }
                ShareSettingActivity.startActivity(this, "员工默认设置");
                break;
            case "发货设置":
                SendSettingsActivity.startActivity(this);
                break;
            case "收款设置":
                CollectionSettingsActivity.startActivity(this);
                break;
        }
    }
}
