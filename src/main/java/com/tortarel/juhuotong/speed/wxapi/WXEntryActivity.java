package com.tortarel.juhuotong.speed.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortarel.jht.basemodule.utils.rxjava.RxBus;
import com.tortarel.jht.midappfeaturesmodule.constant.LoginAuthorizationEnum;
import com.tortarel.jht.midappfeaturesmodule.event.LoginAuthorizationEvent;

import timber.log.Timber;

/**
 * Receives WeChat callbacks (the SDK starts <package>.wxapi.WXEntryActivity); it handles one
 * response and then finishes itself.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure during creation or intent handling is only logged, as in DDShareActivity.
        try {
            mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            mIWXAPI.handleIntent(getIntent(), this);
        } catch (Exception e) {
            Timber.tag("wxapi").e(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIWXAPI = null;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Timber.tag("wxapi").d("errCode==========>%s", baseResp.errCode);
        // Only a successful sign-in answer posts its code to the login screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            RxBus.get().post(new LoginAuthorizationEvent(LoginAuthorizationEnum.WECHAT, ((SendAuth.Resp) baseResp).code));
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }
}
