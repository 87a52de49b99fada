/*
 * Binds a third-party authorization (the source type and channel code passed in by the caller) to
 * an existing account, either with account and password or with a phone number and SMS code.
 * Text-change streams from the four inputs are combined to enable the confirm button, and the mode
 * flag mShowTypePwd decides which pair of inputs counts. Confirming calls the matching bind API,
 * then resets local login state, then checks the user's role. Only after the global config request
 * succeeds does the screen start the next home screen, return RESULT_OK and finish.
 */
package com.tortarel.juhuotong.speed.ui.loginNew

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.example.purchaselibrary.ui.PurchaseHomeActivity
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.JustErp.lib.logic.model.CompanyType
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.kotlin.verifyMsgCode
import com.tortarel.jht.basemodule.utils.kotlin.verifyPasswordLength
import com.tortarel.jht.basemodule.utils.kotlin.verifyPhoneNumber
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.myedittext.clean.PhoneNumberEditText
import com.tortarel.jht.midappfeaturesmodule.constant.CacheCleanManager
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.constant.LoginAuthorizationEnum
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi
import com.tortarel.jht.midappfeaturesmodule.netservice.login.AuthApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.util.LoginUtil
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function4
import java.util.concurrent.TimeUnit

class LoginAuthorizationBindAccountActivity: BaseActivity() {
    companion object{
        /**
         * requestCode
         */
        const val REQUEST_CODE = 10020

        /**
         * 启动
         * @param activity Activity
         * @param type LoginAuthorizationEnum 来源
         * @param code String 渠道code
         * resultCode: RESULT_OK->bindSuccess
         */
        @JvmStatic
        fun startActivityForResult(activity: BaseActivity, type: LoginAuthorizationEnum, code: String){
            // The caller must start the screen through this method so both extras exist; the
            // result arrives in the caller's onActivityResult under REQUEST_CODE.
            Intent(activity, LoginAuthorizationBindAccountActivity::class.java).run {
                putExtra("type", type)
                putExtra("code", code)
                activity.startActivityForResult(this, REQUEST_CODE)
            }
        }
    }

    /**
     * 来源
     */
    private val mPutType by lazy {
        // Read lazily on first use. If the "type" extra is missing, getSerializableExtra returns
        // null and this non-null cast throws.
        intent.getSerializableExtra("type") as LoginAuthorizationEnum
    }

    /**
     * 渠道code
     */
    private val mPutCode by lazy {
        // A missing channel code becomes an empty string rather than null, so the bind calls
        // always receive a String.
        intent.getStringExtra("code") ?: ""
    }

    /**
     * type tv
     */
    private val mTypeTv by lazy { findViewById<TextView>(R.id.type_tv) }
    /**
     * pwd bind
     */
    private val mAccountPwdLl by lazy { findViewById<LinearLayout>(R.id.account_pwd_ll) }
    /**
     * account et
     */
    private val mAccountEt by lazy { findViewById<CleanEditText>(R.id.account_et) }
    /**
     * pwd et
     */
    private val mPwdEt by lazy { findViewById<CleanEditText>(R.id.pwd_et) }
    /**
     * pwd iv
     */
    private val mPwdIv by lazy { findViewById<ImageView>(R.id.pwd_iv) }
    /**
     * msg code bind
     */
    private val mPhoneLl by lazy { findViewById<LinearLayout>(R.id.phone_ll) }
    /**
     * phone
     */
    private val mPhoneEt by lazy { findViewById<PhoneNumberEditText>(R.id.phone_et) }
    /**
     * code et
     */
    private val mCodeEt by lazy { findViewById<CleanEditText>(R.id.code_et) }
    /**
     * code 发送 tv
     */
    private val mCodeTv by lazy { findViewById<TextView>(R.id.code_tv) }
    /**
     * change type tv
     */
    private val mChangTypeTv by lazy { findViewById<TextView>(R.id.chang_type_tv) }
    /**
     * ensure tv
     */
    private val mEnsureTv by lazy { findViewById<TextView>(R.id.ensure_tv) }

    /**
     * 记录登录类型，true:密码，false:验证码
     */
    private var mShowTypePwd = true

    /**
     * 是否显示密码
     */
    private var mIsShowPassword = true

    /**
     * 验证码倒计时
     */
    private var isMsgCodeCountDownSuccess = true

    /**
     * initEvent and initEnsureOb run after setContentView because every lazy view lookup needs the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_login_authorization_bind_account)
        initTitleLayout("")
        // The title is set to an empty string and the divider under it is hidden.
        findViewById<View>(R.id.line_title).visibility = View.GONE
        initEvent()
        initEnsureOb()

    }

    /**
     * 监听 是否能点击确定按钮  手机号 密码 验证码 任一变化 都需要判断
     */
    @SuppressLint("CheckResult")
    private fun initEnsureOb() {
        // RxBinding's textChanges emits the current text on subscribe, so combineLatest gets a
        // first value from each input without waiting for typing.
        val accountOb = mAccountEt.textChanges().map { it.toString() }
        val pwdOb = mPwdEt.textChanges().map { it.toString() }
        // The phone stream maps to the widget's string property instead of the raw CharSequence,
        // so the same value that validation uses is sent to the API.
        val phoneOb = mPhoneEt.textChanges().map { mPhoneEt.string }
        val codeOb = mCodeEt.textChanges().map { it.toString() }

        //如果phoneOb不变，mCodeTv.setEnabled(verifyPhoneNumber(it)) 是不会被触发的
        phoneOb.autoDispose2MainE(this).subscribe {
            mCodeTv.isEnabled = it.verifyPhoneNumber()
        }

        //入参要是同一类型
        Observable.combineLatest(accountOb, pwdOb, phoneOb, codeOb,
            Function4<String, String, String, String, Boolean> { accountStr, pwdStr, phoneStr, codeStr ->
                doEnsureEnabled(accountStr, pwdStr, phoneStr, codeStr)
            }).autoDispose2MainE(this).subscribe {
            // combineLatest only fires on text changes, so a mode switch alone does not reach
            // here; changShowStyle recomputes the button state itself.
            mEnsureTv.isEnabled = it
        }
    }

    /**
     * 决定 是否能点击确定按钮
     * @param accountStr String 手机号或账号
     * @param pwdStr String 密码
     * @param phoneStr String 手机号
     * @param codeStr String 验证码
     */
    private fun doEnsureEnabled(accountStr: String, pwdStr: String, phoneStr: String, codeStr: String) = if (mShowTypePwd){
        // Only the fields of the visible mode are checked; for example, in password mode a valid
        // phone and code still leave the button disabled if the account is empty.
        accountStr.isNotEmpty() && pwdStr.verifyPasswordLength()
    }else{
        phoneStr.verifyPhoneNumber() && codeStr.verifyMsgCode()
    }

    /**
     * 初始化事件
     */
    @SuppressLint("CheckResult")
    private fun initEvent() {
        //密码状态
        mPwdIv.preventMultipointNo(this).subscribe{
            changePasswordStyle()
        }
        //验证码
        mCodeTv.preventMultipoint(this).subscribe {
            // Taps during a running countdown are ignored; the button's enabled state is driven
            // separately by phone validity.
            if (!isMsgCodeCountDownSuccess) return@subscribe
            netMsgCode()
        }
        //登录方式切换
        mChangTypeTv.preventMultipointNo(this).subscribe {
            changShowStyle()
        }

        //登录
        mEnsureTv.preventMultipoint(this).subscribe {
            netEnsure()
        }
    }

    /**
     * 请求 验证码
     */
    @SuppressLint("CheckResult")
    private fun netMsgCode(){
        // On failure the server message is toasted and the countdown is not started, so the user
        // can tap again at once.
        showProgress()
        AuthApi.netCodeByLogin(mPhoneEt.string, mPutType).autoDispose2MainE(this).subscribe({
            dismissProgress()
            startCountDown()
            showToast("发送成功！")
        }){
            dismissProgress()
            showToast(it.message)
        }
    }

    /**
     * 60s 倒计时
     */
    @SuppressLint("CheckResult")
    private fun startCountDown() {
        // Lowered before the timer starts, so a second tap on the send button cannot start a
        // second countdown.
        isMsgCodeCountDownSuccess = false
        // interval(0, 1s).take(60) emits 0 to 59, one per second, starting immediately, then
        // completes.
        Observable.interval(0, 1,  TimeUnit.SECONDS).take(60)
            .compose(RxJavaCompose.other2Main()).autoDispose2MainE(this).subscribe({
                // For example, the first tick (0) shows "59s" and the last tick (59) shows "0s".
                mCodeTv.text = "${60 - 1 - it}s"
            }, {
                isMsgCodeCountDownSuccess = true
                mCodeTv.text = "重新获取"
            }, {
                // Completion and error both reset the flag and the label, so the code can be
                // requested again either way.
                isMsgCodeCountDownSuccess = true
                mCodeTv.text = "重新获取"
            })
    }

    /**
     * 请求 确定
     */
    @SuppressLint("CheckResult")
    private fun netEnsure(){
        showProgress()
        // The mode flag at the time of the tap picks the API; only the fields of that mode are
        // sent.
        val ob = if (mShowTypePwd){
            AuthApi.pwdBind(mAccountEt.text.toString(), mPwdEt.text.toString(), mPutType, mPutCode)
        }else{
            AuthApi.msgCodeBind(mPhoneEt.string, mCodeEt.text.toString(), mPutType, mPutCode)
        }
        // No dismissProgress on the success path. The dialog is closed later, in the no-role
        // branch of setUserJuse or by the catch block.
        ob.autoDispose2MainE(this).subscribe({
            try {
                //清理上一个用户的本地缓存
                CacheCleanManager.clearLastUserCache()
                // Runs after the previous user's cache is cleared. It marks the login as not an
                // account login, updates the login tag, and blanks the stored mobile, name and
                // password.
                LocalTagManager.updateAccountLoginModel("false")
                LocalTagManager.updateLoginTag()
                mSp.addJustSetting("login_mobile","")
                mSp.addJustSetting("login_name_text","")
                mSp.addJustSetting("login_pwd_text","")
                // Any exception thrown while clearing state or checking the role is caught below
                // and shown in an error dialog instead of crashing.
                setUserJuse()
            } catch (e: Exception) {
                dismissProgress()
                JhtDialog.showError(this, e.toString())
            }
        }){
            dismissProgress()
            showToast(it.message)
        }
    }

    /**
     * 有角色则请求全局配置，否则提示并退出登录
     */
    private fun setUserJuse(){
        // An empty role blocks entry: the user is told to ask an administrator and is logged out
        // on confirm.
        if (!StringUtil.isEmpty(UserInfoManager.getUserRole())) {
            requestGlobalConfig()
        } else {
            //查询不到当前用户的角色信息 退出登录
            if (Looper.myLooper() == null) {
                // Prepares a Looper only when the current thread has none, so the dialog can be
                // shown from a thread without one.
                Looper.prepare()
            }
            dismissProgress()
            JhtDialog.showTipConfirmNoCloseBtn(this, "当前账号没有设置角色，请联系管理员设置") {
                LoginUtil.loginOut(this)
            }
            Looper.loop()
        }
    }

    /**
     * 请求全局通用配置
     */
    @SuppressLint("CheckResult")
    private fun requestGlobalConfig() {
        // Both handlers call DialogJst.stopLoading before acting on the result.
        ConfigApi.getLoginData()
            .autoDispose2MainE(this)
            .subscribe({
                DialogJst.stopLoading()
                LocalTagManager.updateProName("")
                LocalTagManager.updateProPwd("")
                // "loginedAccout" holds a JSON array of user IDs that have logged in on this
                // device; an empty value counts as not contained.
                val set = mSp.getJustSetting("loginedAccout")
                //判断历史用户中是否包含当前登录人
                val isContainThisLogin = if (StringUtil.isEmpty(set)) false else {
                    // A null parse result also yields false, so only an exact UId match in the
                    // list counts as a known user.
                    JSON.parseObject(set, ArrayList::class.java)?.contains(UserInfoManager.getUId()) ?: false
                }
                val intent = Intent()
                // A supplier goes on to MainActivity; for every other company type
                // PurchaseHomeActivity is started.
                if (mSp.companyType == CompanyType.SUPPLIER) {
                    intent.setClass(this, MainActivity::class.java)
                    // The extra is added only for a supplier who is not yet in the history list;
                    // known users start MainActivity without it.
                    if (!isContainThisLogin) {
                        intent.putExtra("isRegisterLogin", false)
                    }
                } else {
                    intent.setClass(this, PurchaseHomeActivity::class.java)
                }
                startActivity(intent)
                // RESULT_OK is set just before finish, so the caller learns the binding succeeded
                // only after the config loaded and the next screen was started.
                setResult(Activity.RESULT_OK)
                finish()
            },{
                DialogJst.stopLoading()
                JhtDialog.showError(this,it.message)
            })
    }

    /**
     * 切换 方式
     */
    private fun changShowStyle() {
        if (mShowTypePwd) {
            mShowTypePwd = false
            mTypeTv.text = "验证码绑定"
            //密码隐藏 验证码显示
            mAccountPwdLl.setNewVisibility(View.GONE)
            mPhoneLl.setNewVisibility(View.VISIBLE)
            val accountStr = mAccountEt.text.toString()
            // The entered account is copied to the phone field only if it passes phone validation.
            // Focus moves only if the account field had it, and the cursor goes to the end of the
            // text.
            if (accountStr.verifyPhoneNumber()) {
                mPhoneEt.setText(accountStr)
                if (mAccountEt.isFocused) {
                    mAccountEt.clearFocus()
                    mPhoneEt.requestFocus()
                    mPhoneEt.setSelection(mPhoneEt.length())
                }
            }
            mChangTypeTv.text = "账号密码绑定"
        } else {
            mShowTypePwd = true
            mTypeTv.text = "账号密码绑定"
            //密码显示 验证码隐藏
            mAccountPwdLl.setNewVisibility(View.VISIBLE)
            mPhoneLl.setNewVisibility(View.GONE)
            val string = mPhoneEt.string
            if (string.verifyPhoneNumber()) {
                mAccountEt.setText(string)
                if (mPhoneEt.isFocused) {
                    mPhoneEt.clearFocus()
                    mAccountEt.requestFocus()
                    mAccountEt.setSelection(mAccountEt.length())
                }
            }
            mChangTypeTv.text = "验证码绑定"
        }
        // The mode changed without any text event, so the button state is recomputed here from the
        // current contents of all four fields.
        mEnsureTv.isEnabled = doEnsureEnabled(mAccountEt.text.toString(), mPwdEt.text.toString(),
            mPhoneEt.string, mCodeEt.text.toString())
    }

    /**
     * 切换 登录密码 样式
     */
    private fun changePasswordStyle() {
        // mIsShowPassword starts true, so the first tap turns it false: the password is masked and
        // the hint icon is shown. The next tap reveals it again.
        mIsShowPassword = !mIsShowPassword
        if (!mIsShowPassword) {
            mPwdIv.setImageResource(R.drawable.ic_password_hint)
            mPwdEt.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            mPwdIv.setImageResource(R.drawable.ic_password_show)
            mPwdEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // text.
        mPwdEt.setSelection(mPwdEt.text.toString().length)
    }
}
