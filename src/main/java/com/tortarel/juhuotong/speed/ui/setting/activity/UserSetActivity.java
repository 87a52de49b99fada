/*
 * Shows and edits the settings of one employee account that the caller passes in as a serialized
 * UserModel under the extra "userModel". onCreate fills the title bar, then initView wires the
 * switches and navigation rows, then initData decides which rows the viewer may see and loads the
 * initial switch states. Every switch toggle goes through updateUser, which copies all switch
 * states into the shared userModel and saves it to the server in one request. Any successful save,
 * delete or child screen result sets RESULT_OK so the calling list can refresh.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity;
import com.tortarel.juhuotong.speed.util.PermissionUtil;
import com.tortarel.juhuotong.speed.warehouse.activity.BindWareHouseActivity;

/**
 * Holds the edited account in userModel and mirrors its permission flags in six SlideSwitch
 * fields; the switches, not userModel, are the source of truth at save time.
 */
public class UserSetActivity extends MainBaseActivity {

    private SlideSwitch switch_enble;
    private SlideSwitch switch_enble_cost_price;
    private SlideSwitch mSalePriceSlide;
    private SlideSwitch mCheckSupplierSlide;
    private LinearLayout mDeleteLayout;
    private SlideSwitch mCheckCustomerMobileSlide;

    private UserModel userModel;
    /**
     * Set only in initData: true when a manager views someone else's account, false when a manager
     * views their own; non-managers never see the delete row.
     */
    private boolean mCanDelete;
    private SlideSwitch mCheckUserOrderSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        isShowInputBtn = false;
        // Without the account there is nothing to show, so the early return leaves the layout
        // inflated but unwired; isShowInputBtn is set before it so that flag holds either way.
        userModel = (UserModel) getIntent().getSerializableExtra("userModel");
        if (userModel == null) {
            return;
        }

        // initView must run before initData, because initData and getAllowViewCostPrice call
        // setState on switches that initView looks up.
        initTitle();
        initView();
        initData();
    }

    private void initTitle() {
        initTitleLayout(userModel.name);
        TextView textView = findViewById(R.id.right_title_text_view);
        textView.setText("员工日志");
        // The employee log button is always shown, but only managers get past this check; others
        // see a hint dialog and no screen opens.
        textView.setOnClickListener(v -> {
            if (!UserInfoManager.getIsManager()) {
                DFIosStyleHint.showIKnow(getSupportFragmentManager(), "只有管理员才能进行此操作！");
                return;
            }
            LogActionActivity.startActivity(UserSetActivity.this, "员工日志", userModel.id);
        });
    }


    private void initView() {
        switch_enble = findViewById(R.id.switch_enble);
        switch_enble_cost_price = findViewById(R.id.switch_enble_cost_price);
        mCheckSupplierSlide = findViewById(R.id.switch_check_supplier);
        mCheckUserOrderSlide = findViewById(R.id.switch_check_user_order);
        mSalePriceSlide = findViewById(R.id.switch_enable_sale_price);
        mCheckCustomerMobileSlide = findViewById(R.id.switch_check_customer_mobile);
        // This switch is loaded from userModel here, while the other permission switches are
        // loaded later in getAllowViewCostPrice.
        mCheckUserOrderSlide.setState(userModel.showOwnerOrder);
        // The lock icons only mark features that need a higher edition; the click handlers below
        // still run and leave the edition check to VersionDetailManager.
        if (UserConfigManager.getVersionIsFree()) {
            ViewUtil.setRightBtnImg((TextView) findViewById(R.id.bind_customer_label_tv), this.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        }
        if (!UserConfigManager.getVersionIsSupper()) {
            ViewUtil.setRightBtnImg((TextView) findViewById(R.id.warehouse_tv), this.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        }

        findViewById(R.id.ll_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, PermissionAllocationActivity.class);
                intent.putExtra("u_id",userModel.id);
                intent.putStringArrayListExtra("roles",userModel.roles);
                // The title is the name, or "新增" when the name is null, then a dash and a role
                // label picked by whether roles contains "11"; a null roles list gets the second
                // label.
                intent.putExtra("title",(userModel.name == null ? "新增" : userModel.name) + "-" + (userModel.roles != null && userModel.roles.contains("11") ? "管理员" : "开单员"));
                startActivityForResult(intent,1000);
            }
        });

        // Trial logins may not change the enabled state, so each handler forces the switch back to
        // where it was before the tap instead of saving.
        switch_enble.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch switchButton) {
                if (LocalTagManager.getIsTestLogin()) {
                    showToast("体验账号不能操作该功能");
                    switchButton.setState(false);
                } else {
                    // Setting enabled here is only informational, since updateUser overwrites it
                    // from switch_enble.getState() anyway.
                    userModel.enabled = true;
                    updateUser(switch_enble);
                }
            }

            @Override
            public void close(SlideSwitch switchButton) {
                if (LocalTagManager.getIsTestLogin()) {
                    showToast("体验账号不能操作该功能");
                    switchButton.setState(true);
                } else {
                    userModel.enabled = false;
                    updateUser(switch_enble);
                }
            }
        });

        // These four switches share one pattern: both directions call updateUser with the switch
        // itself, so a failed save knows which switch to flip back.
        mCheckUserOrderSlide.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch switchButton) {
                updateUser(mCheckUserOrderSlide);
            }

            @Override
            public void close(SlideSwitch switchButton) {
                updateUser(mCheckUserOrderSlide);
            }
        });

        switch_enble_cost_price.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch switchButton) {
                updateUser(switch_enble_cost_price);
            }

            @Override
            public void close(SlideSwitch switchButton) {
                updateUser(switch_enble_cost_price);
            }
        });
        mCheckSupplierSlide.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch switchButton) {
                updateUser(mCheckSupplierSlide);
            }

            @Override
            public void close(SlideSwitch switchButton) {
                updateUser(mCheckSupplierSlide);
            }
        });
        mCheckCustomerMobileSlide.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch switchButton) {
                updateUser(mCheckCustomerMobileSlide);
            }

            @Override
            public void close(SlideSwitch switchButton) {
                updateUser(mCheckCustomerMobileSlide);
            }
        });
        mSalePriceSlide.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch switchButton) {
                updateUser(mSalePriceSlide);
            }

            @Override
            public void close(SlideSwitch switchButton) {
                updateUser(mSalePriceSlide);
            }
        });
        // UserDetialActivity gets the whole model; if it returns RESULT_OK, onActivityResult
        // passes that on to this screen's caller.
        findViewById(R.id.layout_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, UserDetialActivity.class);
                intent.putExtra("userModel", userModel);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // The warehouse row needs three things at once: a main warehouse account, at least one
        // warehouse in the cached list, and a manager viewer.
        if (UserInfoManager.getIsMainWarehouseAccount() && !WarehouseManager.getWareHouseList().isEmpty() && UserInfoManager.getIsManager()) {
            findViewById(R.id.warehouse_set).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.warehouse_set).setVisibility(View.GONE);
        }
        findViewById(R.id.warehouse_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When gotoVersionDetailActivity returns true, the handler stops here and the
                // binding screen is not opened.
                if (VersionDetailManager.gotoVersionDetailActivity(UserSetActivity.this, "多仓库")) return;
                Intent intent = new Intent(UserSetActivity.this, BindWareHouseActivity.class);
                intent.putExtra("u_id", userModel.id);
                startActivityAni(intent);
            }
        });
        // Purchase binding and payment binding are limited to managers; the bill type, return bill
        // type, brand and customer label rows stay visible for everyone.
        findViewById(R.id.layout_bind_purchase).setVisibility(UserInfoManager.getIsManager() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_bind_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, BindPurchaseActivity.class);
                intent.putExtra("userId", userModel.id);
                intent.putExtra("userCoId", userModel.coId);
                startActivityAni(intent);
            }
        });
        findViewById(R.id.layout_bind_customer_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VersionDetailManager.gotoVersionDetailActivity(UserSetActivity.this, "客户精细管理"))
                    return;
                Intent intent = new Intent(UserSetActivity.this, BindCustomerLabelsActivity.class);
                intent.putExtra("userId", userModel.id);
                startActivityAni(intent);
            }
        });

        findViewById(R.id.layout_bind_pay).setVisibility(UserInfoManager.getIsManager() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_bind_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, PaymentTypeActivity.class);
                intent.putExtra("userId", userModel.id);
                startActivityAni(intent);
            }
        });
        findViewById(R.id.layout_bind_bill_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, BindUserBillTypeActivity.class);
                intent.putExtra("userId", userModel.id);
                startActivityAni(intent);
            }
        });
        findViewById(R.id.layout_bind_return_bill_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, BindUserBillTypeActivity.class);
                intent.putExtra("userId", userModel.id);
                // Both bill type rows open the same activity; only this extra makes it work on
                // return bill types.
                intent.putExtra("isReturnType", true);
                startActivityAni(intent);
            }
        });
        findViewById(R.id.layout_bind_brands).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, BindBrandsActivity.class);
                intent.putExtra("userId", userModel.id);
                startActivityAni(intent);
            }
        });
    }

    /**
     * Decides who sees the enable switch and the delete row, loads the permission switches, then
     * wires the delete row.
     */
    private void initData() {
        findViewById(R.id.layout_price_set).setVisibility(View.VISIBLE);//价格设置
        mDeleteLayout = findViewById(R.id.layout_account_delete);
        if (UserInfoManager.getIsManager()) {
            //是管理员
            mDeleteLayout.setVisibility(View.VISIBLE);
            // A manager viewing their own account cannot disable or delete themselves, so the
            // enable row is hidden and the delete icon and title are dimmed.
            if (TextUtils.equals(UserInfoManager.getUId(), userModel.id)) {
                //是管理员并且查看的是自己
                findViewById(R.id.ll_enable).setVisibility(View.GONE);
                PermissionUtil.setAlaph(findViewById(R.id.iv_account_del), false);
                PermissionUtil.setAlaph(findViewById(R.id.delete_title), false);
                mCanDelete = false;
            } else {
                //是管理员并且查看的是别人
                findViewById(R.id.ll_enable).setVisibility(View.VISIBLE);
                mCanDelete = true;
                switch_enble.setState(userModel.enabled);//启用
            }

        } else {
            //不是管理员
            findViewById(R.id.ll_enable).setVisibility(View.VISIBLE);//开启或禁用
            switch_enble.setState(userModel.enabled);//启用
            mDeleteLayout.setVisibility(View.GONE);
        }
        // Runs after the visibility checks so the price and supplier switches start from
        // userModel's values before any tap can reach updateUser.
        getAllowViewCostPrice();
        mDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalTagManager.getIsTestLogin()) {
                    showToast("体验账号不能操作该功能");
                } else {
                    // mCanDelete is false only in the manager-views-self case, which gets a
                    // warning instead of the confirm dialog.
                    if (mCanDelete) {
                        // The first button's listener does nothing; only the second one calls
                        // removeUser.
                        JhtDialog.showConfirm(UserSetActivity.this, "删除后不可恢复，确认删除账号？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeUser();
                            }
                        });
                    } else {
                        JhtDialog.showWarn(UserSetActivity.this, "不可删除");
                    }
                }
            }
        });
    }

    /**
     * Sends the full set of switch states, not just the one toggled; slideSwitch is kept only so a
     * failed request can flip that single switch back.
     */
    private void updateUser(SlideSwitch slideSwitch) {
        // The string flags get "true" or "false" from string concatenation, for example turning
        // cost price on sets isAllow to "true"; enabled, showOwnerOrder and isShowCusMobile are
        // stored as booleans.
        userModel.isAllow = switch_enble_cost_price.getState() + "";
        userModel.isShowSalePrice = mSalePriceSlide.getState() + "";
        userModel.enabled = switch_enble.getState();
        userModel.isShowProductSupplier = mCheckSupplierSlide.getState() + "";
        userModel.showOwnerOrder = mCheckUserOrderSlide.getState();
        userModel.isShowCusMobile = mCheckCustomerMobileSlide.getState();
        // The progress dialog stays until one of the two callbacks dismisses it.
        showProgress();
        UserApi.saveUser(userModel, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int resultCode, String msg, int tag) {
                dismissProgress();
                showToast("修改成功");
                // When the edited account is the logged-in one, the local config and billing cache
                // are updated at once so the user's own screens match the new rights without
                // logging in again.
                if (userModel.id.equalsIgnoreCase(UserInfoManager.getUId())) {
                    UserConfigManager.updateIsShowCostPrice(switch_enble_cost_price.getState());
                    UserConfigManager.updateIsShowSalePrice(mSalePriceSlide.getState());
                    UserConfigManager.updateIsShowCusMobile(mCheckCustomerMobileSlide.getState());
                    BillingDataManager.getInstance().showSupplier = mCheckSupplierSlide.getState();
                }
                // Marks the caller's data as stale; the screen stays open so more switches can be
                // changed.
                setResult(RESULT_OK);
            }

            @Override
            public void onError(int resultCode, String msg, int tag, OkHttpRequest request) {
                super.onError(resultCode, msg, tag, request);
                dismissProgress();
                // Flips only the toggled switch back to its state before the tap, leaving the
                // others untouched, and passes false as setState's second argument, as the loads
                // in getAllowViewCostPrice do.
                slideSwitch.setState(!slideSwitch.getState(), false);
                JhtDialog.showError(UserSetActivity.this, msg);
            }
        });
    }

    /**
     * Deletes the account by id and company id; unlike updateUser, success also closes the screen,
     * since the account it shows no longer exists.
     */
    private void removeUser() {
        showProgress();
        UserApi.removeUser(userModel.id, userModel.coId, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int resultCode, String msg, int tag) {
                dismissProgress();
                showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int resultCode, String msg, int tag, OkHttpRequest request) {
                super.onError(resultCode, msg, tag, request);
                dismissProgress();
                JhtDialog.showError(UserSetActivity.this, msg);
            }
        });
    }

    /**
     * Both child request codes, 1000 and 10, are treated alike: any RESULT_OK from a child screen
     * is passed on to this screen's caller, and other results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Loads the cost price, sale price, supplier and customer mobile switches from userModel, then
     * updates the same local caches that updateUser touches on success.
     */
    private void getAllowViewCostPrice() {
        if (userModel != null) {
            // Each load passes false as setState's second argument, the same form updateUser uses
            // to revert a switch after a failed save.
            switch_enble_cost_price.setState(userModel.showCostPrice, false);
            mSalePriceSlide.setState(userModel.showSalePrice, false);
            mCheckSupplierSlide.setState(userModel.showProductSupplier, false);
            mCheckCustomerMobileSlide.setState(userModel.showCusMobile, false);
        } else {
            // Defaults when no model is present: cost and sale price shown, supplier hidden; the
            // customer mobile switch keeps its layout state.
            switch_enble_cost_price.setState(true, false);
            mSalePriceSlide.setState(true, false);
            mCheckSupplierSlide.setState(false, false);
        }
        // Re-applying the values for the logged-in user means that opening one's own settings is
        // enough to resync the local flags with the server copy in the intent.
        if (userModel != null && userModel.id.equalsIgnoreCase(UserInfoManager.getUId())) {
            UserConfigManager.updateIsShowCostPrice(switch_enble_cost_price.getState());
            UserConfigManager.updateIsShowSalePrice(mSalePriceSlide.getState());
            BillingDataManager.getInstance().showSupplier = mCheckSupplierSlide.getState();
            UserConfigManager.updateIsShowCusMobile(mCheckCustomerMobileSlide.getState());
        }
    }

}
