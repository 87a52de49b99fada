/*
 * Fetches messages from the server and counts unread local messages. getMsg hands back the UserApi
 * Maybe without subscribing to it. getLocalUnRedMsgCount works on a list the caller passes in, or
 * falls back to the current user's rows in the local database.
 */
package com.tortarel.juhuotong.speed.ui.msg;

import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.msg.MessageResponse;
import com.tortarel.jht.midappfeaturesmodule.model.response.msg.Msg;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MsgController {

    public interface IGetMsgListener {
        void onSuccess();

        void onFailure();
    }

    public static Maybe<MessageResponse> getMsg() {
        return UserApi.getMsg();
    }

    /**
     * Returns how many entries have getRead() false. For example, flags true, false, false give 2.
     * A null or empty argument makes it query the database for UserInfoManager.getUId(), so an
     * empty list is never counted as zero without that lookup.
     */
    public static int getLocalUnRedMsgCount(List<Msg> listMsg) {
        int unRead = 0;
        try {
            if (listMsg == null || listMsg.size() == 0)
                listMsg = DbUtils.getInstance().getMsgDao().findAllByUidOrderByTime(UserInfoManager.getUId());

            // The null guard keeps the loop below from failing when the DAO returns null; the
            // result is then 0.
            if (listMsg == null) listMsg = new ArrayList<>();
            if (Lists.notEmpty(listMsg)) {
                for (int i = 0; i < listMsg.size(); i++) {
                    if (!listMsg.get(i).getRead())
                        unRead++;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and sent to the crash reporter, and the count reached so far
            // is returned.
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("room数据库 消息获取数据：", e));
        }
        return unRead;
    }
}
