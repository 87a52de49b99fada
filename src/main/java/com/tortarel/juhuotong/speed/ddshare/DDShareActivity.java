/*
 * Receives a DingTalk callback intent, passes it to the DingTalk share API and reacts to the
 * response. A successful auth response has its code posted on RxBus as a DD login event. Every
 * response, successful or not, then unregisters the DingTalk listener and finishes the activity,
 * so the activity lasts for one callback only.
 */
package com.tortarel.juhuotong.speed.ddshare;

import android.app.Activity;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.tortarel.jht.basemodule.utils.rxjava.RxBus;
import com.tortarel.jht.midappfeaturesmodule.constant.LoginAuthorizationEnum;
import com.tortarel.jht.midappfeaturesmodule.event.LoginAuthorizationEvent;
import com.tortarel.jht.midappfeaturesmodule.utils.DDManager;

import timber.log.Timber;

public class DDShareActivity extends Activity implements IDDAPIEventHandler {
    private IDDShareApi mIDDShareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The API object must exist before handleIntent runs. If either call throws, the error
            // is only logged, and since finish runs only in onResp, nothing here closes the
            // activity.
            mIDDShareApi = DDShareApiFactory.createDDShareApi(this, "YOUR_DINGTALK_APP_ID", false);
            mIDDShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            Timber.tag("123===").e(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIDDShareApi = null;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errorCode = baseResp.mErrCode;
        Timber.tag("ddshare").d("errorCode==========>%s",errorCode);

        String errMsg = baseResp.mErrStr;
        Timber.tag("ddshare").d("errMsg==========>%s",errMsg);
        
        // 100: auth response type
        if (baseResp.getType() == 100 && baseResp instanceof SendAuth.Resp) {
            // Both checks must hold, so other response kinds post no event but still reach the
            // cleanup below.
            SendAuth.Resp authResp = ((SendAuth.Resp) baseResp);
            // Error code 0 means success. Any other code posts no event, so the login side gets no
            // callback from this activity.
            if (errorCode == 0) {

                //登录成功，回调
                RxBus.get().post(new LoginAuthorizationEvent(LoginAuthorizationEnum.DD, authResp.code));
            }
        }

        //注销钉钉监听
        DDManager.getInstance().unRegisterDd();
        //finish当前钉钉Activity
        finish();
    }


    /**
     * Incoming requests are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }
}
