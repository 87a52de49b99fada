/*
 * Robolectric tests of the messages feature, with the user logged in first because stored messages
 * are looked up by UserInfoManager.getUId(). One test sends a JPush "notification arrived"
 * broadcast and waits until the message table holds a row for that user. It then builds
 * MsgActivity, clicks the first list row and expects MessageTextActivity to receive the pushed
 * content. The other test calls MsgController.getMsg() twice and compares the stored counts, so
 * fetching again must not duplicate rows.
 */
package com.tortarel.juhuotong.speed.ui.msg.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.msg.MsgController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.service.JPushMessageReceiver;

/** Messages: a push that arrives fetches the server's messages; the list shows them and opens one. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityBackendTest {

    @Test
    public void arrivedPushBringsTheMessagesIntoTheList() throws Exception {
        SignedIn.logIn();
        Application app = RuntimeEnvironment.getApplication();
        // push was started by the app's start (SmallApp -> InitUtil)
        app.sendBroadcast(JPushMessageReceiver.intentFor(app, JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED)
                .putExtra("msgId", "1").putExtra("title", "系统通知").putExtra("content", "欢迎使用"));
        // The broadcast is handled asynchronously, so this polls until at least one message is
        // stored for the user; otherwise MsgActivity could load an empty list.
        waitFor(() -> !DbUtils.getInstance().getMsgDao().findAllByUidOrderByTime(UserInfoManager.getUId()).isEmpty());

        MsgActivity list = Robolectric.buildActivity(MsgActivity.class).setup().get();
        // Lets queued work run before the list view is looked up.
        idle(300);
        ListView rows = list.findViewById(R.id.msg_list_view);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        // Clicks position 0 with a freshly inflated view of row 0; the id passed (0) is not
        // checked by this test.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // next(...) gives the screen the click started, which must be MessageTextActivity; its
        // "txt" extra has to equal the pushed content.
        MessageTextActivity text = next(MessageTextActivity.class);
        assertEquals("欢迎使用", text.getIntent().getStringExtra("txt"));
    }

    /** What a pull on the list fetches (MsgActivity.updateMessage): a second fetch stores no message again. */
    @Test
    public void aSecondFetchBringsNoMessageTwice() throws Exception {
        SignedIn.logIn();
        // Slot 0 holds the count after the first fetch, slot 1 the count after the second.
        int[] stored = new int[2];
        for (int i = 0; i < 2; i++) {
            // A fresh one-element flag each round, so the lambda can set it and the second wait
            // cannot pass on the first round's value.
            boolean[] done = {false};
            MsgController.getMsg().subscribe(answer -> done[0] = true);
            waitFor(() -> done[0]);
            stored[i] = DbUtils.getInstance().getMsgDao().findAllByUidOrderByTime(UserInfoManager.getUId()).size();
        }
        // The first fetch must store something, and an equal second count shows nothing was stored
        // twice.
        assertTrue(stored[0] > 0);
        assertEquals(stored[0], stored[1]);
    }
}
