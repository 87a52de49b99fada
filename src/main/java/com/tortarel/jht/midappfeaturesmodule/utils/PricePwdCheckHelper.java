/*
 * Gates price editing behind a password read from the server and remembers the outcome in a single
 * shared instance. checkPwd first requires a menu permission, then branches on checkPwdEnum. In
 * the not-checked state it fetches the rule, once a password is known it opens the input dialog,
 * and once passed it calls back at once. loadPriceRule stores the password and either marks the
 * check passed or hands off to check, which shows the dialog and updates the state from the user's
 * input. clear resets the state so the next call fetches the rule again.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

public class PricePwdCheckHelper {

    /**
     * Shared instance. After destory, the next getInstance call builds a fresh one whose state
     * starts at noCheckedPwd.
     */
    private static PricePwdCheckHelper pricePwdCheckHelper;
    JhtDialog jhtDialog;
    private String password;
    /**
     * Starts as noCheckedPwd, so the first checkPwd call fetches the rule from the server.
     */
    private CheckPwdEnum checkPwdEnum = CheckPwdEnum.noCheckedPwd;

    /**
     * noCheckedPwd means the rule has not been loaded, needCheckPwd means a password exists but
     * has not been matched, and hasChecked means editing is allowed without asking again.
     */
    enum CheckPwdEnum {
        noCheckedPwd,needCheckPwd,hasChecked;
    }

    private PricePwdCheckHelper() {

    }

    public static PricePwdCheckHelper getInstance() {
        if (pricePwdCheckHelper == null) {
            pricePwdCheckHelper = new PricePwdCheckHelper();
        }
        return pricePwdCheckHelper;
    }

    public void clear() {
        // Resets to the first state, so the next checkPwd fetches the rule again rather than
        // reusing a stale password.
        checkPwdEnum = CheckPwdEnum.noCheckedPwd;
        password = "";
    }

    public void destory() {
        pricePwdCheckHelper = null;
    }

    /**
     * 编辑单据-校验改价密码
     */
    public void checkPwd(BaseActivity activity, final ViewGroup dimView,final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {

        // Without this permission the method returns silently, and neither callback fires.
        if (!MenuConfigManager.isMenuPermissions(activity.getSupportFragmentManager(), "@开单-销售单-改价")) {
            return;
        }
        switch (checkPwdEnum) {
            case noCheckedPwd:
                loadPriceRule(activity, dimView, onCheckPwdSuccessListener);
                break;
            case needCheckPwd:
                check(activity, dimView, onCheckPwdSuccessListener);
                break;
            case hasChecked:
                // A passed check skips both the network call and the dialog.
                onCheckPwdSuccessListener.onCheckPwdSuccess();
                break;
            default:
                break;
        }
    }

    private void loadPriceRule(BaseActivity activity, final ViewGroup dimView, OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        // The progress indicator is dismissed in both the success and the error consumer.
        activity.showProgress();
        // Results are observed on the main thread because both consumers touch the activity's UI.
        SettingApi.getCheckOutRule()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CheckoutRuleModel>() {
                    @Override
                    public void accept(CheckoutRuleModel response) throws Throwable {
                        activity.dismissProgress();

                        // A null or empty value becomes "", so the later password.equals call in
                        // check always has a non-null receiver.
                        password = TextUtils.isEmpty(response.getModifyPricePassword()) ? "" : response.getModifyPricePassword();
                        // Boolean.TRUE.equals treats a null flag as false.
                        boolean modifyPriceEnable = Boolean.TRUE.equals(response.getModifyPriceEnable());

                        // Either an empty password or a disabled feature lets editing through. For
                        // example, with password "" and the flag true, the state becomes
                        // hasChecked and onCheckPwdSuccess fires without a dialog.
                        if (StringUtil.isEmpty(password) || !modifyPriceEnable) {
                            checkPwdEnum = CheckPwdEnum.hasChecked;
                            onCheckPwdSuccessListener.onCheckPwdSuccess();
                        } else {
                            check(activity, dimView, onCheckPwdSuccessListener);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // The state stays noCheckedPwd, so the next call retries the fetch. No
                        // listener callback fires on this path.
                        activity.dismissProgress();
                        DialogJst.showError(activity,throwable.getMessage(),3);
                    }
                });
    }

    private void check(BaseActivity activity, final ViewGroup dimView, OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        // A new dialog is built on each call and kept in jhtDialog so the confirm handler can read
        // its input field.
        jhtDialog = new JhtDialog(activity)
                .setType(JhtDialog.TYPE.INPUT)
                .setInputType(JhtDialog.INPUT_TYPE.TEXT)
                .setOnSureClickListener(new JhtDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        EditText inputEdit = jhtDialog.getInputEdit();
                        String input = inputEdit.getText().toString();
                        // Empty input only shows a toast. The dialog stays open and the state is
                        // unchanged.
                        if (!StringUtil.isEmpty(input)) {
                            // The match is exact and case-sensitive against the stored password.
                            if (password.equals(input)) {
                                checkPwdEnum = CheckPwdEnum.hasChecked;
                                onCheckPwdSuccessListener.onCheckPwdSuccess();
                                activity.hideInputSoft(inputEdit);
                                jhtDialog.dismiss();
                            } else {
                                // A wrong password sets needCheckPwd, so later calls skip the
                                // fetch and go straight to the dialog. This dialog is not
                                // dismissed here, which lets the user try again.
                                checkPwdEnum = CheckPwdEnum.needCheckPwd;
                                activity.showToast("密码错误");
                                onCheckPwdSuccessListener.onCheckPwdFail();
                            }
                        } else {
                            activity.showToast("请输入密码");
                        }
                    }
                }, false)
                .setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling reports failure but leaves checkPwdEnum unchanged.
                        onCheckPwdSuccessListener.onCheckPwdFail();
                    }
                })
                .setTitle("验证改价密码")
                .setHint("请输入改价密码");
        jhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * Callbacks for the check. onCheckPwdFail fires on each wrong entry and on cancel.
     */
    public interface OnCheckPwdSuccessListener {
        void onCheckPwdSuccess();
        void onCheckPwdFail();
    }
}
