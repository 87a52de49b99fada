/*
 * Logs in through LoginApi.loginWithAccountPwd against the server from BackendServer.shared(),
 * whose login() supplies the seed account and password. The callback stores either the answer or
 * the error message and sets done. login polls the main looper until done is set. The tests then
 * check the session values kept by UserInfoManager.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.LoginModel;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * Password login against the backend stand-in: the seed user gets a session, a wrong password is
 * refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginApiBackendTest {
    /**
     * Index 0 is the account and index 1 the password, as the tests use them.
     */
    private String[] seedUser;
    private LoginModel answer;
    private String error;
    /**
     * Set by either callback branch. JUnit creates a new instance for each test, so all four
     * fields start empty.
     */
    private boolean done;

    @Before
    public void setUp() throws Exception {
        seedUser = BackendServer.shared().login();
    }

    private void login(String account, String password) throws InterruptedException {
        LoginApi.loginWithAccountPwd(account, password, new OkHttpCallback<LoginModel>() {
            @Override
            public void onResponse(int code, LoginModel response, int id) {
                answer = response;
                done = true;
            }

            @Override
            public void onError(int code, String errorMessage, int id, OkHttpRequest okHttpRequest) {
                error = errorMessage;
                done = true;
            }
        });
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s, so the network thread can
        // post the result to the main looper.
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void seedUserLogsInAndKeepsTheSession() throws Exception {
        login(seedUser[0], seedUser[1]);
        assertNull(error);
        assertEquals(seedUser[0], answer.getMobile());
        // A successful login stores the account as the ULid.
        assertEquals(seedUser[0], UserInfoManager.getULid());
        assertFalse(UserInfoManager.getUserRole().isEmpty());
        assertFalse(UserInfoManager.getToken().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        // the app's preferences outlive a test (PreferencesConstant keeps the first application): no one logged in yet
        UserInfoManager.updateULId("");
        // A "0" is appended, so the password never matches.
        login(seedUser[0], seedUser[1] + "0");
        assertNull(answer);
        assertEquals("账号或密码错误", error);
        // The ULid was cleared just above, so an empty value shows the refused login stored none.
        assertEquals("", UserInfoManager.getULid());
    }
}
