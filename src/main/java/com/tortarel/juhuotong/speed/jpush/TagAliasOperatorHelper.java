/*
 * Holds one shared helper that sends push alias set and delete requests through JPushInterface and
 * pairs each answer with its request by sequence number. handleAction stores the bean under its
 * sequence before the call. When the answer comes, onAliasOperatorResult removes the bean and logs
 * either success or the error code along with it. Tag, tag check and mobile number answers are
 * only logged.
 */
package com.tortarel.juhuotong.speed.jpush;

import android.content.Context;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import timber.log.Timber;

/**
 * Sends the push alias operations (set or delete the alias this device is reached under) and
 * logs their results, which come back through MJPushMessageReceiver under the same sequence.
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";

    /** Sets the alias of the bean. */
    public static final int ACTION_SET = 2;
    /** Deletes the alias. */
    public static final int ACTION_DELETE = 3;

    /**
     * Created when the class loads; the private constructor makes it the only instance, so senders
     * and result handlers share one pending map.
     */
    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    /** The operation sent under each sequence, until its result arrives. */
    private final SparseArray<TagAliasBean> mActions = new SparseArray<>();

    private TagAliasOperatorHelper() {
    }

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasBean{action=" + action + ", alias=" + alias + ", isAliasAction=" + isAliasAction + "}";
        }
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // Null input and beans not marked as alias actions are dropped without being recorded.
        if (context == null || tagAliasBean == null || !tagAliasBean.isAliasAction) {
            return;
        }
        // Stored before the push call; a sequence that is already pending is overwritten by the
        // new bean.
        mActions.put(sequence, tagAliasBean);
        switch (tagAliasBean.action) {
            case ACTION_SET:
                JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(context, sequence);
                break;
            default:
                // No request went out, so no result would ever remove the entry later.
                mActions.remove(sequence);
                Timber.tag(TAG).e("unsupported action %s", tagAliasBean);
                break;
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        // An unknown sequence gives null, which the log prints as is.
        TagAliasBean bean = mActions.get(sequence);
        mActions.remove(sequence);
        if (jPushMessage.getErrorCode() == 0) {
            Timber.tag(TAG).d("alias operation %d done: %s", sequence, bean);
        } else {
            Timber.tag(TAG).e("alias operation %d failed, errorCode %d: %s", sequence, jPushMessage.getErrorCode(), bean);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Timber.tag(TAG).d("tag result %s", jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Timber.tag(TAG).d("check tag result %s", jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Timber.tag(TAG).d("mobile number result %s", jPushMessage);
    }
}
