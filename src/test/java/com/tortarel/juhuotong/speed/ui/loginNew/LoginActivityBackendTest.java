package com.tortarel.juhuotong.speed.ui.loginNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.quickstart.QuickStartWithUseActivity;
import com.tortarel.juhuotong.speed.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import stubs.backend.BackendServer;

/** Password and WeChat login through the login screen against the backend stand-in (a WeChat code bound on the bind screen too). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityBackendTest {
    /**
     * The seed account at index 0 and its password at index 1, read anew before every test.
     */
    private String[] seedUser;
    /**
     * The login screen the running test opened; the helpers reassign it before they call next().
     */
    private LoginActivity activity;
    /**
     * The intent next() last found (null if none), kept so the bind screen can be built from it.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        seedUser = BackendServer.shared().login();
    }

    /** Opens the login screen in password mode with the account and password typed in. */
    private TextView type(String account, String password) {
        LocalTagManager.updateAccountLoginModel("true"); // the last login was by password
        // Built after the flag is set, because the screen reads the mode as it is created.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.ed_mobile)).setText(account);
        ((TextView) activity.findViewById(R.id.ed_pwd)).setText(password);
        // Returned without a click so a caller can first check whether it is clickable.
        return activity.findViewById(R.id.btn_commit);
    }

    private String login(String account, String password) throws InterruptedException {
        TextView commit = type(account, password);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        commit.performClick();
        // The class name of the screen started after the click, or null if an error dialog came
        // first.
        return next();
    }

    /** The screen the login screen goes on to, or null once it shows an error. */
    private String next() throws InterruptedException {
        Intent next = null;
        // At most 1000 rounds, so roughly ten seconds of real time, and it stops at the first
        // started activity or the first error text.
        for (int i = 0; i < 1000 && next == null && error() == null; i++) {
            // Real sleeping lets the HTTP worker threads answer, and the idle that follows runs
            // the callbacks they post to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            next = shadowOf(activity).getNextStartedActivity();
        }
        // Saved even when null, so a later test can see that nothing was started.
        started = next;
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The message of the error dialog shown, if any. */
    private static String error() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without a tv_content view counts the same as no dialog at all.
        TextView content = dialog == null ? null : dialog.findViewById(R.id.tv_content);
        return content == null ? null : content.getText().toString();
    }

    /** A sign-in code handed back by WeChat's app as its SDK sends it: to the app's wxapi.WXEntryActivity. */
    private String signInWithWeChat(String code) throws InterruptedException {
        SignedIn.closeEarlierScreens();
        // A fresh login screen, whose package name is set as the target of the WeChat answer.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        // The answer is packed into the bundle the way the SDK packs it, and the token key marks
        // the bundle as a message.
        answer.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Robolectric only records the start this asks for, so the next line builds
        // WXEntryActivity from the recorded intent by hand.
        MMessageActV2.send(activity, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // next() then reads the recorded starts to find where the entry screen sent the app.
        return next();
    }

    @Test
    public void aWeChatCodeBoundToTheUserSignsInAndAnotherGoesOnToBinding() throws Exception {
        // The first code signs straight in, while an unknown code goes on to the bind screen.
        assertEquals(MainActivity.class.getName(), signInWithWeChat("wx-code-13800000000"));
        assertEquals(LoginAuthorizationBindAccountActivity.class.getName(), signInWithWeChat("wx-code-unknown"));
    }

    /** A code not bound yet, bound on the bind screen with the account's password: the app goes on to the main screen, and that code then signs in. */
    @Test
    public void aWeChatCodeBoundWithThePasswordThenSignsIn() throws Exception {
        List<JsonObject> bindings = BackendServer.shared().records("passport/bindinfo");
        // A copy of the live bindings list; the finally block refills that same list in place, so
        // the store's reference stays valid.
        List<JsonObject> before = new ArrayList<>(bindings);
        try {
            assertEquals(LoginAuthorizationBindAccountActivity.class.getName(), signInWithWeChat("wx-code-new"));
            Activity bind = Robolectric.buildActivity(LoginAuthorizationBindAccountActivity.class, started).setup().get();
            TextView ensure = bind.findViewById(R.id.ensure_tv);
            // Taken before anything is typed, so it is the colour of the disabled button.
            int disabledColor = ensure.getCurrentTextColor();
            ((EditText) bind.findViewById(R.id.account_et)).setText(seedUser[0]);
            ((EditText) bind.findViewById(R.id.pwd_et)).setText(seedUser[1]);
            // The button is enabled only once both the account and the password are filled in.
            waitFor(ensure::isEnabled);
            assertNotEquals(disabledColor, ensure.getCurrentTextColor()); // 绑定 shows when it is enabled
            bind.findViewById(R.id.ensure_tv).performClick();
            // Waits for either outcome, so a refusal fails below with the server's message instead
            // of a timeout.
            waitFor(() -> bind.isFinishing() || error() != null);
            assertNull(error());
            assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());

            // The same code now goes straight to the main screen, which shows the binding was
            // stored.
            assertEquals(MainActivity.class.getName(), signInWithWeChat("wx-code-new"));
        } finally {
            bindings.clear();
            bindings.addAll(before);
        }
    }

    @Test
    public void supplierReachesTheMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), login(seedUser[0], seedUser[1]));
    }

    /** An account in the list of those logged in on this phone before goes on to the main screen as well: by its password, and by binding a WeChat code. */
    @Test
    public void aSupplierLoggedInBeforeReachesTheMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), login(seedUser[0], seedUser[1]));
        // Stores the signed-in uid as a JSON array under this key, so the next login follows the
        // logged-in-before path.
        JustSP.getInstance().addJustSetting("loginedAccout", JSON.toJSONString(List.of(UserInfoManager.getUId())));
        List<JsonObject> bindings = BackendServer.shared().records("passport/bindinfo");
        List<JsonObject> before = new ArrayList<>(bindings);
        try {
            assertEquals(MainActivity.class.getName(), login(seedUser[0], seedUser[1]));

            assertEquals(LoginAuthorizationBindAccountActivity.class.getName(), signInWithWeChat("wx-code-again"));
            Activity bind = Robolectric.buildActivity(LoginAuthorizationBindAccountActivity.class, started).setup().get();
            TextView ensure = bind.findViewById(R.id.ensure_tv);
            ((EditText) bind.findViewById(R.id.account_et)).setText(seedUser[0]);
            ((EditText) bind.findViewById(R.id.pwd_et)).setText(seedUser[1]);
            waitFor(ensure::isEnabled);
            ensure.performClick();
            waitFor(() -> bind.isFinishing() || error() != null);
            assertNull(error());
            Intent main = shadowOf(bind).getNextStartedActivity();
            // The null check makes an intent with no component fail the assertion instead of
            // throwing.
            assertEquals(MainActivity.class.getName(), main.getComponent() == null ? null : main.getComponent().getClassName());
        } finally {
            // Clears the list so later tests log in as a first-time account.
            JustSP.getInstance().addJustSetting("loginedAccout", "");
            bindings.clear();
            bindings.addAll(before);
        }
    }

    @Test
    public void purchaserReachesTheBuyerHome() throws Exception {
        // the same account logged in before and switched to the buyer side
        JustSP.getInstance().addJustSetting("login_name_text", seedUser[0]);
        // With the buyer type stored for a remembered account, a successful login leads to the
        // buyer home instead of the main screen.
        JustSP.getInstance().setCompanyType(CompanyType.PURCHASER);
        assertEquals(PurchaseHomeActivity.class.getName(), login(seedUser[0], seedUser[1]));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        // Appending a digit makes the password wrong; next() returns null because the error dialog
        // shows up.
        assertNull(login(seedUser[0], seedUser[1] + "0"));
        assertEquals("账号或密码错误", error());
    }

    @Test
    public void loginHeldBackUnderEightCharactersAndWithoutTheAgreement() {
        // Seven characters keep the button unclickable, and the eighth makes it clickable.
        TextView commit = type(seedUser[0], "1234567");
        assertFalse(commit.isClickable());
        ((TextView) activity.findViewById(R.id.ed_pwd)).setText("12345678");
        assertTrue(commit.isClickable());
        commit.performClick();
        // The agreement box is never ticked here, so the click stops at this toast and starts
        // nothing.
        assertEquals("请阅读并勾选服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The code the stand-in sent to that mobile (it sends no SMS). */
    private static String sentCode(String mobile) throws Exception {
        for (JsonObject sent : BackendServer.shared().records("weblogin/verification")) {
            // Scans the stored verification records and returns the first code sent to this
            // mobile.
            if (mobile.equals(sent.get("mobile").getAsString())) return sent.get("code").getAsString();
        }
        // Failing here points at the mobile, rather than at a later empty box.
        throw new AssertionError("no code sent to " + mobile);
    }

    /** The login screen in SMS-code mode, the mobile typed and the code asked for; then the code typed into its six boxes. */
    private LoginCodeActivity codeFor(String mobile, boolean register) throws Exception {
        // Set to the supplier type, so a login here ends on the main screen and not the buyer
        // home.
        JustSP.getInstance().setCompanyType(CompanyType.SUPPLIER);
        // "false" selects SMS-code mode, the counterpart of "true" in type().
        LocalTagManager.updateAccountLoginModel("false");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen to registration before the mobile is submitted.
        if (register) activity.findViewById(R.id.btn_right).performClick();
        ((TextView) activity.findViewById(R.id.ed_mobile)).setText(mobile);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.btn_commit).performClick();
        LoginCodeActivity page = SignedIn.next(LoginCodeActivity.class);
        LinearLayout boxes = page.findViewById(R.id.layout_edit);
        String code = sentCode(mobile);
        // One digit per box, so the code must have at least six characters or substring throws.
        for (int i = 0; i < 6; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        return page;
    }

    @Test
    public void theCodeSentBySmsLogsIn() throws Exception {
        codeFor(seedUser[0], false);
        SignedIn.next(MainActivity.class);
    }

    @Test
    public void theGuestAccountLogsIn() throws Exception {
        // Supplier type, so the guest login ends on the main screen.
        JustSP.getInstance().setCompanyType(CompanyType.SUPPLIER);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        try {
            // Found by its tag, since the test gives no id for it.
            activity.getWindow().getDecorView().findViewWithTag("游客体验").performClick();
            SignedIn.next(MainActivity.class);
            assertTrue(LocalTagManager.getIsTestLogin());
        } finally {
            // Resets the guest flag so later tests do not run as the guest account.
            LocalTagManager.updateIsTestLogin(false);
        }
    }

    @Test
    public void aRegisteredUserLogsInWithItsPassword() throws Exception {
        // This mobile is not in the seed, so in register mode the code leads on to the register
        // screen.
        LoginCodeActivity page = codeFor("13955556666", true);
        RegisterActivity register = SignedIn.next(RegisterActivity.class);
        ((TextView) register.findViewById(R.id.ed_company_name)).setText("新开档口");
        ((TextView) register.findViewById(R.id.ed_manager_name)).setText("Li");
        ((TextView) register.findViewById(R.id.ed_pwd)).setText("Kx7#mq9Lp");
        register.findViewById(R.id.btn_get_code).performClick();
        // the success popup's countdown hands the password back through the code page; the login screen logs in with it
        waitFor(register::isFinishing);
        // Robolectric does not pass results between activities, so they are handed back by hand:
        // from register to the code page, then from the code page to the login screen.
        shadowOf(page).receiveResult(register.getIntent(), Activity.RESULT_OK, shadowOf(register).getResultIntent());
        shadowOf(activity).receiveResult(page.getIntent(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // The login screen logs in with the password it got back, and the test reads where it
        // goes.
        assertEquals(MainActivity.class.getName(), next());
        // the new account's main screen opens the 快速上手 wizard
        Robolectric.buildActivity(MainActivity.class, started).setup();
        SignedIn.next(QuickStartWithUseActivity.class);
    }

    @Test
    public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() throws Exception {
        // The first seed account, whose password is changed here and restored in finally.
        JsonObject guest = BackendServer.shared().records("weblogin/account").get(0);
        String old = guest.get("password").getAsString();
        try {
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            activity.findViewById(R.id.btn_forget_pwd).performClick();
            ForgetPasswordActivity reset = SignedIn.next(ForgetPasswordActivity.class);
            ((TextView) reset.findViewById(R.id.phone_number_et)).setText(guest.get("account").getAsString());
            reset.findViewById(R.id.code_tv).performClick();
            // Waits until the code has been sent, because sentCode finds it only after that.
            waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
            ((TextView) reset.findViewById(R.id.code_et)).setText(sentCode(guest.get("mobile").getAsString()));
            ((TextView) reset.findViewById(R.id.password_et)).setText("abc12345");
            reset.findViewById(R.id.ensure_tv).performClick();
            waitFor(reset::isFinishing);
            // gone as on a phone, with its code's 60 s countdown, whose ticks would lay it out in later tests' set-up
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(reset);
            // The new password works, which shows the store now holds it.
            assertEquals(MainActivity.class.getName(), login(guest.get("account").getAsString(), "abc12345"));
        } finally {
            guest.addProperty("password", old);
        }
    }
}
