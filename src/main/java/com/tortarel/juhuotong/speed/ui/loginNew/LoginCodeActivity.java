/*
 * Collects a six-digit SMS code typed into six single-box EditTexts, then either logs in with it
 * or hands it to RegisterActivity, depending on the PAGE_TYPE passed in the intent. Focus moves
 * forward as boxes are filled and back on delete, and the watcher submits as soon as the joined
 * text reaches six characters. A Handler counts down the resend label and blocks resending until
 * it reaches zero. A successful login checks the user's role, loads the global config and then
 * opens the home screen for the company type. A successful registration passes the password and
 * mobile back to the caller.
 */
package com.tortarel.juhuotong.speed.ui.loginNew;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.CacheCleanManager;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.PAGE_TYPE;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.util.LoginUtil;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class LoginCodeActivity extends BaseActivity {
    private TextView mTimeText;
    private LinearLayout mEditLayout;
    private EditText mFocusEdit;
    private PAGE_TYPE mPageTypeEnum;
    /**
     * Holds the six code boxes in screen order; the index in this list drives both focus movement
     * and the order in which the code is joined.
     */
    private ArrayList<EditText> mEditArray = new ArrayList<>();
    /**
     * Kept as passed in, which may include spaces; every request and result strips them first.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_code);
        initView();
    }

    private void initView() {
        initTitleLayout("");

        // Any value other than CODE_LOGIN, including a missing extra, is treated as registration
        // here and in doCodeRequest.
        mPageTypeEnum = (PAGE_TYPE) getIntent().getSerializableExtra("pageEnum");
        mobile = getIntent().getStringExtra("mobile");

        // The countdown starts on entry, so the resend label cannot be used until it has run down
        // once.
        startTimeDel();
        setText(R.id.tv_mobile, mobile);

        mEditLayout = (LinearLayout) findViewById(R.id.layout_edit);
        mTimeText = (TextView) findViewById(R.id.tv_time);

        // The first six children of layout_edit must be EditTexts, or this cast fails; all six
        // share the same focus, text and editor-action listeners.
        for (int i = 0; i < 6; i++) {
            EditText editText = (EditText) mEditLayout.getChildAt(i);
            mEditArray.add(editText);
            editText.setOnFocusChangeListener(focusChangeListener);
            editText.addTextChangedListener(watcher);
            editText.setOnEditorActionListener(onEditorActionListener);
        }

        mTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same label the countdown writes when it reaches zero, so clicks
                // while the countdown is running do nothing.
                if (mTimeText.getText().toString().equals("点击获取")) {
                    if (mPageTypeEnum == PAGE_TYPE.CODE_LOGIN) {
                        getLoginCode();
                    } else {
                        getRegisterCode();
                    }
                }
            }
        });
    }

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                // Only focus gains are recorded, so mFocusEdit stays on the last box that was
                // focused and is null until a box first takes focus.
                mFocusEdit = (EditText) view;
            }
        }
    };

    public void doCodeRequest(String code) {
        // For registration no request is made here; the code travels with the intent and is sent
        // by RegisterActivity together with the form.
        if (mPageTypeEnum == PAGE_TYPE.CODE_LOGIN) {//登录
            loginWithCode(mobile, code);
        } else {//注册
            gotoRegisterMsgActivity(code);
        }
    }

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                EditText editText = (EditText) v;
                if (!StringUtil.isEmpty(editText.getText().toString())) {
                    focusNextEdit(editText);
                }
            }

            // Returning false leaves the default editor action in place after the focus move.
            return false;
        }
    };

    private void gotoRegisterMsgActivity(String code) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("code", code);
        // The result comes back through onActivityResult once registration succeeds.
        startActivityForResultAni(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password from registration and the mobile registered are passed
        // back up so the caller can fill them in.
        if (resultCode == RESULT_OK) {
            // Any OK result is handled here without checking the request code.
            String pwd = data.getStringExtra("pwd");
            Intent result = new Intent();
            result.putExtra("pwd", pwd);
            // The registered mobile is returned without spaces, matching what was sent to the
            // server.
            result.putExtra("mobile", mobile.replace(" ", ""));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    FloatTextWatcher watcher = new FloatTextWatcher(1, 0) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Any non-empty change in the focused box moves focus to the next box, so each box
            // receives one keystroke before the cursor moves on.
            if (!StringUtil.isEmpty(s.toString()) && mFocusEdit != null) {//跳向下一个选项
                focusNextEdit(mFocusEdit);
            }
            // The boxes are joined in list order; for example, boxes holding 1, 2, 3, 4, 5 and
            // then 6 in the last box give "123456", whose length of 6 submits it.
            String list = "";
            for (EditText editText : mEditArray) {
                list += editText.getText().toString();
            }
            if (list.length() == 6) {
                doCodeRequest(list);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Focus moves to the previous box before the key is handled by default; in the first
            // box, or before any box has focus, there is no previous box and focus stays.
            focusLastEdit(mFocusEdit);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overwritten with 60 by startTimeDel before the first message is handled.
     */
    int time = 30;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each message lowers the count by one and schedules the next message one second later
            // while it stays above zero; when it reaches 0 the resend label is restored and no
            // further message is sent.
            time--;
            if (time > 0) {
                // Example: the first message after startTimeDel takes 60 down to 59 and shows 59
                // seconds; sixty messages later the count is 0.
                mTimeText.setText(time + "s后重新获取");
                handler.sendEmptyMessageDelayed(0, 1000);
                mTimeText.setTextColor(Color.parseColor("#262A2E"));
            } else {
                mTimeText.setText("点击获取");
                mTimeText.setTextColor(Color.parseColor("#507CF7"));
            }
            return false;
        }
    });

    public void startTimeDel() {
        // Resets the count and starts a new chain of one-second messages; it is called only on
        // entry and after a successful send, when the previous chain has already stopped.
        time = 60;
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown messages so the handler does not update views after the
        // activity is gone.
        handler.removeMessages(0);
    }

    private void focusNextEdit(EditText text) {
        EditText editText = getNextEdit(text);
        if (editText != null) {
            editText.requestFocus();
            editText.setSelection(editText.getText().toString().length());
        }
    }

    private void focusLastEdit(EditText text) {
        EditText editText = getLastEdit(text);
        if (editText != null) {
            editText.requestFocus();
            editText.setSelection(editText.getText().toString().length());
        }
    }

    public EditText getNextEdit(EditText mFocusEdit) {
        int current = mEditArray.indexOf(mFocusEdit);
        // indexOf gives -1 for a view not in the list, which returns the first box; from the last
        // box (index 5) there is no next box, so null is returned.
        if (current < 5) {
            return mEditArray.get(++current);
        }
        return null;
    }

    public EditText getLastEdit(EditText mFocusEdit) {
        int current = mEditArray.indexOf(mFocusEdit);
        // For the first box or a view not in the list, current is 0 or -1 and null is returned.
        if (current > 0) {
            return mEditArray.get(--current);
        }
        return null;
    }

    private void getRegisterCode() {
        final String phone = mobile.replace(" ", "");
        showProgress();
        LoginApi.sendMsgCode4Register(phone, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object item, int type) {
                // The register flow shows a fixed toast, while the login flow below shows the
                // string the server returns; both restart the countdown only on success.
                showToast("发送成功！");
                startTimeDel();
            }

            @Override
            public void onError(int code, String msg, int type, OkHttpRequest request) {
                JhtDialog.showError(LoginCodeActivity.this, msg);
            }

            @Override
            public void onAfter(int code) {
                dismissProgress();
            }
        });
    }

    private void getLoginCode() {
        showProgress();
        LoginApi.sendMsgCode4LoginCode(mobile.replace(" ", ""), new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object item, int type) {
                startTimeDel();
                // The response item is cast to String for the toast.
                showToast((String) item);
                dismissProgress();
            }

            @Override
            public void onError(int code, String msg, int type, OkHttpRequest request) {
                dismissProgress();
                JhtDialog.showError(LoginCodeActivity.this, msg);
            }
        });
    }

    private void loginWithCode(String mobile, String code) {
        // Stored login info is reset before the request is sent, so a failed attempt still leaves
        // it cleared.
        CacheCleanManager.resetLoginInfo();
        DialogJst.startLoading(this);
        // The mobile parameter shadows the field, and the callback's code parameter shadows the
        // typed code.
        LoginApi.loginWithMsgCode(mobile.replace(" ", ""), code, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object item, int type) {
                try {
                    // These steps mark the session as an SMS-code login and store the mobile with
                    // blank saved name and password; an exception in any of them shows its text
                    // and stops the loading dialog.
                    CacheCleanManager.clearLastUserCache();
                    LocalTagManager.updateAccountLoginModel("false");
                    LocalTagManager.updateLoginTag();
                    mSp.addJustSetting("login_mobile", mobile.replace(" ", ""));
                    mSp.addJustSetting("login_name_text", "");
                    mSp.addJustSetting("login_pwd_text", "");

                    setUserJuse();
                } catch (Exception e) {
                    JhtDialog.showError(LoginCodeActivity.this, e.toString());
                    DialogJst.stopLoading();
                }
            }

            @Override
            public void onError(int code, String msg, int type, OkHttpRequest request) {
                super.onError(code, msg, type, request);
                // An empty server message falls back to a fixed code-error message.
                if (StringUtil.isEmpty(msg)) {
                    JhtDialog.showError(LoginCodeActivity.this, "验证码错误!");
                } else {
                    JhtDialog.showError(LoginCodeActivity.this, msg);
                }
                DialogJst.stopLoading();
            }

            @Override
            public void onAfter(int code) {
                super.onAfter(code);
                dismissProgress();
            }
        });
    }

    private void setUserJuse() {
        // Only a user with a non-empty role continues to the config request; otherwise a dialog
        // without a close button is shown whose confirm button logs out.
        if (!StringUtil.isEmpty(UserInfoManager.getUserRole())) {
            requestGlobalConfig();
        } else {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            dismissProgress();
            JhtDialog.showTipConfirmNoCloseBtn(this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginUtil.loginOut(LoginCodeActivity.this);
                }
            });
            Looper.loop();
        }
    }


    public void requestGlobalConfig() {
        showProgress();
        // The subscription goes through RxJavaCompose.getAutoDispose with this activity; the
        // returned config model itself is not read here.
        ConfigApi.getLoginData().to(RxJavaCompose.getAutoDispose(this)).subscribe(new Consumer<UserConfigModel>() {
            @Override
            public void accept(UserConfigModel model) throws Throwable {
                // Navigation is posted to run 100 ms later on the main handler, and the loading
                // dialog is stopped right after posting.
                mhandle.postDelayed(runGo, 100);
                DialogJst.stopLoading();

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                DialogJst.stopLoading();
                JhtDialog.showError(LoginCodeActivity.this, throwable.getMessage());
            }
        });
    }


    Handler mhandle = new Handler();
    Runnable runGo = new Runnable() {
        @Override
        public void run() {
            // The stored project name and password are cleared before the home screen is chosen.
            LocalTagManager.updateProName("");
            LocalTagManager.updateProPwd("");
            Intent intent = new Intent();
            // Suppliers go to MainActivity and every other company type goes to
            // PurchaseHomeActivity.
            if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
                intent.setClass(LoginCodeActivity.this, MainActivity.class);
            } else {
                intent.setClass(LoginCodeActivity.this, PurchaseHomeActivity.class);
            }
            startActivity(intent);
            // Finishing removes this code screen from the back stack after login.
            finish();

        }
    };

}
