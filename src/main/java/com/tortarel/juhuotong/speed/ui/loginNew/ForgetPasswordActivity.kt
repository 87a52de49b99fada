/*
 * Drives a screen where the user resets or changes a password with an SMS code. The intent's
 * "type" extra picks the forget flow, where the user types the phone number, or the modify flow,
 * where the number is passed in and locked. onCreate sets the mode flag, then initEvent wires the
 * clicks and initEt wires reactive text streams that enable the code and confirm buttons and drive
 * the password hint. Requesting a code calls the LoginApi method for the mode; on success it
 * starts a 60-second countdown that blocks new requests through a shared flag. Confirming submits
 * the code and password, and on success returns the phone number and password as the activity
 * result before finishing.
 */
package com.tortarel.juhuotong.speed.ui.loginNew

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.focusChanges
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.verifyMsgCode
import com.tortarel.jht.basemodule.utils.kotlin.verifyPassword
import com.tortarel.jht.basemodule.utils.kotlin.verifyPhoneNumber
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.myedittext.clean.PhoneNumberEditText
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi
import com.tortarel.juhuotong.speed.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function3
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class ForgetPasswordActivity : BaseActivity() {
    //type 1：忘记密码 2：修改密码
    private val mType by lazy { intent.getIntExtra("type", 1) }
    /**
     * Only the two-argument factory sets this extra; when it is absent the value is an empty
     * string.
     */
    private val mPhoneNumber by lazy { intent.getStringExtra("phoneNumber") ?: "" }

    private val mBackIv by lazy { findViewById<ImageView>(R.id.back_iv) }
    private val mTitleNameTv by lazy { findViewById<TextView>(R.id.title_name_tv) }
    private val mPhoneNumberEt by lazy { findViewById<PhoneNumberEditText>(R.id.phone_number_et) }
    private val mCodeEt by lazy { findViewById<CleanEditText>(R.id.code_et) }
    private val mCodeTv by lazy { findViewById<TextView>(R.id.code_tv) }
    private val mPasswordEt by lazy { findViewById<CleanEditText>(R.id.password_et) }
    private val mPasswordIv by lazy { findViewById<ImageView>(R.id.password_iv) }
    private val mPasswordHintTv by lazy { findViewById<TextView>(R.id.password_hint_tv) }
    private val mEnsureTv by lazy { findViewById<TextView>(R.id.ensure_tv) }

    /**
     * changePasswordStyle flips this on each tap, so the first tap makes it false and masks the
     * text.
     */
    private var isShowPassword = true
    /**
     * True while no countdown runs; the code button's click handler ignores clicks while it is
     * false.
     */
    private var isMsgCodeCountDownSuccess = true

    //忘记密码 流程
    private var typeIsForgetPassword = true

    companion object {
        /**
         * Extra keys of the result intent built in getEnsureNet, which carry the phone number and
         * the new password back to the caller.
         */
        const val RESULT_KEY_PHONE_NUMBER = "result_key_phone_number"
        const val RESULT_KEY_PWD = "result_key_pwd"

        private const val TYPE_FORGET_PASSWORD = 1
        private const val TYPE_MODIFY_PASSWORD = 2

        @JvmStatic
        fun getForgetPasswordIntent(context: Context): Intent {
            val intent = Intent(context, ForgetPasswordActivity::class.java)
            intent.putExtra("type", TYPE_FORGET_PASSWORD)
            return intent
        }

        @JvmStatic
        fun getForgetPasswordIntent(context: Context, phoneNumber: String): Intent {
            val intent = Intent(context, ForgetPasswordActivity::class.java)
            intent.putExtra("type", TYPE_MODIFY_PASSWORD)
            intent.putExtra("phoneNumber", phoneNumber)
            return intent
        }

        /**
         * Seconds in the SMS countdown, which is also the number of ticks taken in startCountDown.
         */
        const val COUNT_DOWN_TIME = 60
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.appm_a_password_change)

        // Any type other than 1 counts as the modify flow.
        typeIsForgetPassword = TYPE_FORGET_PASSWORD == mType

        mTitleNameTv.text = if (typeIsForgetPassword) "找回密码" else "修改密码"

        //mType == 2：修改密码界面不需要填手机号
        if (!typeIsForgetPassword) {
            // The phone field is filled and disabled, so only the code and password are typed in
            // this flow.
            mPhoneNumberEt.isInputOther(true)
            mPhoneNumberEt.isEnabled = false
            mPhoneNumberEt.setText(mPhoneNumber)
        }

        // Both init calls use the lazy views, which call findViewById, so they must run after
        // setContentView.
        initEvent()

        initEt()
    }

    private fun initEt() {
        //phone number et changes
        val phoneNumberChangeSubject = mPhoneNumberEt.textChanges().map {
            mPhoneNumberEt.string
        }
        val codeChangeSubject = mCodeEt.textChanges().map {
            it.toString()
        }
        val passwordChangeSubject = mPasswordEt.textChanges().map {
            it.toString()
        }
        // Emits true when the field gains focus and false when it loses it.
        val passwordFocusChangeSubject = mPasswordEt.focusChanges()

        //手机号为空不可点击获取验证码，合法可点击
        phoneNumberChangeSubject.autoDispose2MainE(this).subscribe {
            //修改密码时
            mCodeTv.isEnabled = if (typeIsForgetPassword) {
                // In the forget flow the code button is enabled only for a number that passes
                // verifyPhoneNumber; in the modify flow it is always enabled, because the number
                // is given.
                it.verifyPhoneNumber()
            } else {
                true
            }
        }

        passwordFocusChangeSubject.autoDispose2MainE(this).subscribe {
            // When the password is empty, gaining focus shows the failure hint as guidance and
            // losing focus hides it; a non-empty password keeps the hint that the text stream set.
            val isEmpty = mPasswordEt.text.toString().isEmpty()
            if (it) {
                //获取焦点
                if (isEmpty) setPasswordHintVisibleFailure()
            } else {
                //密码为空时关闭
                if (isEmpty) setPasswordHintGone()
            }
        }

        passwordChangeSubject.autoDispose2MainE(this).subscribe {
            // If the text is cleared while the field has focus, the hint stays as it was.
            if (it.isEmpty()) {
                //密码为空时，如果没有获取焦点，关闭提示
                if (!mPasswordEt.isFocused) setPasswordHintGone()
            } else {
                if (it.verifyPassword()) {
                    setPasswordHintVisibleSuccess()
                } else {
                    setPasswordHintVisibleFailure()
                }
            }
        }

        // textChanges emits the current text on subscribe, so all three streams have a value at
        // once and the confirm button's state is set at start; after that, each edit re-runs the
        // check. Example: a valid phone number and code with a password that fails verifyPassword
        // gives false, which disables confirm.
        Observable.combineLatest(phoneNumberChangeSubject, codeChangeSubject, passwordChangeSubject,
                Function3 { phoneNumberStr: String, codeStr: String, passwordStr: String ->
                    val phoneRight = if (typeIsForgetPassword) {
                        phoneNumberStr.verifyPhoneNumber()
                    } else {
                        true
                    }
                    return@Function3 phoneRight && codeStr.verifyMsgCode() && passwordStr.verifyPassword()
                }).autoDispose2MainE(this).subscribe {
            mEnsureTv.isEnabled = it
        }
    }

    //密码提示
    private fun setPasswordHintVisibleFailure() {
        // The confirm button's top margin is set to 20dp only when the hint switches to visible;
        // the red text is set on every call.
        if (!mPasswordHintTv.isEqualsVisibility(View.VISIBLE)) {
            mPasswordHintTv.setNewVisibility(View.VISIBLE)
            (mEnsureTv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMargins(leftMargin, 20.dp2px(), rightMargin, bottomMargin)
                mEnsureTv.layoutParams = this
            }
        }

        mPasswordHintTv.text = "密码至少8位，需同时包含大小写字母、数字、特殊字符；连续或重复的字母、数字、字符不能超过2位，且不能包含手机号。"
        mPasswordHintTv.setTextColor(Color.parseColor("#F95757"))
    }

    private fun setPasswordHintVisibleSuccess() {
        // The margin check is needed because the failure state may already have shown the hint
        // with a 20dp margin; a move from failure to success still resets the margin to 36dp.
        if (!mPasswordHintTv.isEqualsVisibility(View.VISIBLE)
                || (mEnsureTv.layoutParams as ViewGroup.MarginLayoutParams).topMargin != 36.dp2px()) {
            mPasswordHintTv.setNewVisibility(View.VISIBLE)
            (mEnsureTv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMargins(leftMargin, 36.dp2px(), rightMargin, bottomMargin)
                mEnsureTv.layoutParams = this
            }
        }

        mPasswordHintTv.text = "密码格式正确"
        mPasswordHintTv.setTextColor(Color.parseColor("#20CD69"))
    }

    private fun setPasswordHintGone() {
        // With the hint gone, the confirm button's top margin is set to 40dp, unlike the 20dp and
        // 36dp of the two visible states.
        mPasswordHintTv.setNewVisibility(View.GONE)
        (mEnsureTv.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(leftMargin, 40.dp2px(), rightMargin, bottomMargin)
            mEnsureTv.layoutParams = this
        }
    }

    private fun initEvent() {
        mBackIv.setOnClickListener {
            finish()
        }

        //get msg code
        mCodeTv.clicks()
                .compose(RxJavaCompose.preventMultipoint())
                .autoDispose2MainE(this).subscribe {
                    // Clicks that arrive during a countdown find the flag false and are dropped
                    // here.
                    if (isMsgCodeCountDownSuccess) {
                        getMsgCodeNet()
                    }
                }

        //show - hide password
        mPasswordIv.setOnClickListener {
            changePasswordStyle()
        }

        //ensure button
        mEnsureTv.clicks()
                .compose(RxJavaCompose.preventMultipoint())
                .autoDispose2MainE(this).subscribe {
                    getEnsureNet()
                }
    }

    /**
     * 确认按钮 提交网络
     *
     */
    private fun getEnsureNet() {
        // The progress indicator stays up until the success or error callback dismisses it.
        showProgress()
        if (typeIsForgetPassword) {
            // The forget call sends the phone number, code and password; the change call sends
            // only the code and password.
            LoginApi.getForgetPasswordNet(mPhoneNumberEt.string, mCodeEt.text.toString(), mPasswordEt.text.toString())
        } else {
            LoginApi.getChangePasswordNet(mCodeEt.text.toString(), mPasswordEt.text.toString())
        }.autoDispose2MainE(this).subscribe({
            showToast("修改成功！")

            val intent = Intent()
            // In the modify flow this is the number that was passed in, because the disabled field
            // was filled with it.
            intent.putExtra(RESULT_KEY_PHONE_NUMBER, mPhoneNumberEt.string)
            intent.putExtra(RESULT_KEY_PWD, mPasswordEt.text.toString())
            setResult(Activity.RESULT_OK, intent)

            dismissProgress()
            finish()
            // Called after finish to set the exit animation.
            overridePendingTransition(R.anim.anim_to_left, R.anim.anim_from_right)
        }, {
            dismissProgress()
            // Shows an empty toast when the throwable has no message.
            showToast(it.message ?: "")
        })
    }

    /**
     * 获取短信验证码
     *
     */
    private fun getMsgCodeNet() {
        showProgress()
        if (typeIsForgetPassword) {
            // Only the forget flow sends the typed phone number; the change request takes no
            // arguments.
            LoginApi.getMsgCode4ForgetPasswordNet(mPhoneNumberEt.string)
        } else {
            LoginApi.getMsgCode4ChangePasswordNet()
        }.autoDispose2MainE(this).subscribe({
            dismissProgress()
            //start count down
            startCountDown()
            showToast("发送成功！")
        }, {
            dismissProgress()
            showToast(it.message ?: "")
        })
    }

    private fun startCountDown() {
        // Cleared before the first tick, so code requests are ignored until the countdown
        // completes or fails.
        isMsgCodeCountDownSuccess = false
        // The first tick fires at once with value 0, and take(60) keeps ticks 0 to 59 before
        // completing, so the label reads 59s at tick 0 and 0s at tick 59.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(COUNT_DOWN_TIME.toLong())
                .compose(RxJavaCompose.other2Main())
                .autoDispose2MainE(this).subscribe({
                    //0 ~ 59
                    mCodeTv.text = "${COUNT_DOWN_TIME - 1 - it}s"
                }, {
                    // On error or on completion, the flag goes back to true and the label offers a
                    // new request.
                    isMsgCodeCountDownSuccess = true
                    mCodeTv.text = "重新获取"
                }, {
                    isMsgCodeCountDownSuccess = true
                    mCodeTv.text = "重新获取"
                })
    }

    private fun changePasswordStyle() {
        isShowPassword = !isShowPassword
        // When true, the text is shown plainly with the show icon; when false, it is masked with
        // the other icon.
        if (isShowPassword) {
            mPasswordIv.setImageResource(R.drawable.ic_password_show)
            mPasswordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            mPasswordIv.setImageResource(R.drawable.ic_password_hint)
            mPasswordEt.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // After the transformation method changes, the cursor is put back at the end of the text.
        mPasswordEt.setSelection(mPasswordEt.text.toString().length)
    }

}
