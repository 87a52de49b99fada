/*
 * Lists the current user's messages from the local database and keeps that list in step with user
 * actions and new arrivals. msgData is the shared in-memory list. loadMessageData replaces it from
 * the database, isRead and deleteMsg change single entries and persist them, and listViewFresh
 * pushes it to the adapter and recounts unread items. Reloads are triggered by pull-to-refresh
 * after a server fetch, by the "MESSAGE_NEW_NOTIFILE_RESULT" broadcast, by an EventBus Msg event
 * and by "mark all read". Tapping a row marks it read, then routes by its data or URL through
 * pageChange or PushController. The receiver and EventBus subscription are registered during
 * creation and released in onDestroy.
 */
package com.tortarel.juhuotong.speed.ui.msg.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.msg.Msg;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.jpush.PushController;
import com.tortarel.juhuotong.speed.ui.msg.MsgController;
import com.tortarel.juhuotong.speed.ui.msg.adapter.MsgAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MsgActivity extends BaseActivity {
    private ListView mListView;
    private com.scwang.smart.refresh.layout.SmartRefreshLayout mRefreshLayout;
    /**
     * The item click handler indexes this list by the adapter row id, so ids must match positions
     * here.
     */
    private List<Msg> msgData = new ArrayList<>();
    /**
     * Passed to the adapter, together with ckDel and ckRead, on every listViewFresh.
     */
    private final List<String> selectGid = new ArrayList<>();
    private MsgAdapter mAdapter;
    private TextView right_title_text_view;
    private boolean ckDel = false;
    private boolean ckRead = false;
    /**
     * Recomputed from msgData in each listViewFresh call.
     */
    private int unRead = 0;
    private TextView tv_unread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initView();
        processLogic(savedInstanceState);
        // Registration comes after processLogic, which has already done the first load from the
        // database.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleLayout("消息");
        this.mListView = findViewById(R.id.msg_list_view);
        mRefreshLayout = findViewById(R.id.mini_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pulling down fetches from the server first; updateMessage ends the refresh
                // indicator on both success and failure.
                updateMessage();
            }
        });
        tv_unread = findViewById(R.id.tv_unread);
        right_title_text_view = findViewById(R.id.right_title_text_view);
        right_title_text_view.setText("全部已读");
        right_title_text_view.setOnClickListener(v -> {
            new AlertDialog.Builder(MsgActivity.this)
                    .setTitle("确认都标记成已读？")
                    .setPositiveButton("确定", (dialog, which) -> {
                        try {
                            // Marks every message of the current user as read in the database. The
                            // list is then reloaded at the next step even if the update failed, so
                            // the screen shows what the database holds.
                            DbUtils.getInstance().getMsgDao().updateRead(UserInfoManager.getUId());
                        } catch (Exception e) {
                            Timber.tag("123===").e(e);
                            CrashReport.postCatchedException(new Throwable("room数据库 消息更新数据：", e));
                        }
                        loadMessageData();
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                    })
                    .show();
        });
    }

    protected void processLogic(Bundle state) {
        mAdapter = new MsgAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Msg msg = msgData.get((int) id);
            isRead(msg.getGid());
            try {
                if (msg != null) {
                    // Without a JSON payload, the URL decides the route. Example: url
                    // "a?x=1&po_id=42&y=2" on a non-"purchase" message is cut to "po_id=42&y=2",
                    // then split to "po_id=42" and then to "42", which is sent as poId. A "po_id="
                    // at index 0 does not count, because the check is > 0.
                    if (StringUtil.isEmpty(msg.getData())) {
                        String urlTmp = msg.getUrl();
                        String po_idStr = "po_id";
                        if (!msg.getType().equals("purchase") && urlTmp.indexOf(po_idStr + "=") > 0) {
                            urlTmp = urlTmp.substring(urlTmp.indexOf(po_idStr + ""));
                            String[] value2 = urlTmp.split("&");
                            if (value2.length > 0) {
                                String[] temp = value2[0].split("=");
                                if (temp.length > 1) {
                                    String poIdStr = temp[1];
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("poId", poIdStr);
                                    pageChange("purchase", map);
                                    return;
                                }
                            }
                        }
                        // Any message that does not yield a po_id opens the plain text screen with
                        // its body and time.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("txt", msg.getBody());
                        map.put("time", msg.getTime());
                        pageChange("text", map);
                    } else {
                        // A payload that parses to null or lacks "type" does nothing further;
                        // otherwise its integer type and the whole object go to
                        // PushController.goPage.
                        JSONObject jsonObject = JSON.parseObject(msg.getData());
                        if (jsonObject == null) return;
                        if (!jsonObject.containsKey("type")) return;
                        PushController.goPage(MsgActivity.this, jsonObject.getInteger("type"), jsonObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early returns, so the read state set by isRead
                // shows in the list and the unread count.
                listViewFresh();
            }
        });
        // The initial load happens before the receiver is registered, so only later broadcasts
        // trigger reloads.
        loadMessageData();
        registerPrintBroadcast();
    }

    private void loadMessageData() {
        try {
            msgData = DbUtils.getInstance().getMsgDao().findAllByUidOrderByTime(UserInfoManager.getUId());
            if (msgData == null) msgData = new ArrayList<>();
            // The adapter update and the end of the refresh indicator run 100 ms later on the
            // calling thread's looper. msgData is already replaced by then, so listViewFresh sees
            // the new list.
            new Handler().postDelayed(() -> {
                listViewFresh();
                mRefreshLayout.finishRefresh();
            }, 100);
        } catch (Exception e) {
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("room数据库 消息获取数据：", e));
            // On a database failure msgData keeps its previous contents; only the refresh
            // indicator is stopped.
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row's gid comes from the MsgAdapter.MsgView holder stored as the row view's tag.
        // Menu item id 0 marks the message read and id 1 deletes it.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MsgAdapter.MsgView holder = (MsgAdapter.MsgView) menuInfo.targetView.getTag();
        String gid = holder.gid;
        switch (item.getItemId()) {
            case 0:
                isRead(gid);
                break;
            case 1:
                deleteMsg(gid);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    public void listViewFresh() {
        // When msgData is empty, getLocalUnRedMsgCount queries the database itself, so the label
        // can count rows not shown in the list.
        mAdapter.updateAdapter(msgData, ckDel, ckRead, selectGid);
        unRead = 0;
        unRead = MsgController.getLocalUnRedMsgCount(msgData);

        tv_unread.setText("未读" + unRead + "条");
    }

    public void isRead(String gid) {
        // Scans from the end and stops at the first matching gid. If nothing matches, only the
        // refresh runs. When the database update fails, the in-memory flag stays set until the
        // next reload.
        for (int index = msgData.size() - 1; index >= 0; index--) {
            if (msgData.get(index).getGid().equals(gid)) {
                msgData.get(index).setRead(true);
                try {
                    DbUtils.getInstance().getMsgDao().update(msgData.get(index));
                } catch (Exception e) {
                    Timber.tag("123===").e(e);
                    CrashReport.postCatchedException(new Throwable("room数据库 消息更新数据：", e));
                }
                break;
            }
        }

        listViewFresh();
    }

    public void deleteMsg(String gid) {
        for (int index = msgData.size() - 1; index >= 0; index--) {
            if (msgData.get(index).getGid().equals(gid)) {
                try {
                    DbUtils.getInstance().getMsgDao().delete(msgData.get(index));
                } catch (Exception e) {
                    Timber.tag("123===").e(e);
                    CrashReport.postCatchedException(new Throwable("room数据库 消息删除数据：", e));
                }
                // The entry is removed from the list even when the database delete failed, so it
                // can come back on the next loadMessageData.
                msgData.remove(index);
                break;
            }
        }
        listViewFresh();
    }

    private final BroadcastReceiver msgChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check also ignores anything
            // else.
            if (!Objects.equals(intent.getAction(), "MESSAGE_NEW_NOTIFILE_RESULT")) return;
            loadMessageData();
        }
    };

    private void registerPrintBroadcast() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MESSAGE_NEW_NOTIFILE_RESULT");
        // From API 33 on, the flag form marks the receiver as not exported, so it does not receive
        // other apps' broadcasts; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(msgChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(msgChangeReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerPrintBroadcast in processLogic and with the EventBus register in
        // onCreate.
        this.unregisterReceiver(msgChangeReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every map entry is copied into the extras bundle. "web_ex" and "purchase" only send a
     * caught-exception report with the built target and return without starting a screen. "text"
     * opens MessageTextActivity, which reads the "txt" and "time" keys.
     */
    public void pageChange(String type, HashMap<String, String> map) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                bundle.putString(key, map.get(key));
            }
        }
        if (type.equals("web_ex")) {
            String url = map.get("webUrl");
            String notitle = map.get("notitle");
            // "webUrl" takes priority, and "url" is used only when it is empty.
            if (StringUtil.isEmpty(url)) url = map.get("url");
            url = "webinfo?url=" + URLEncoder.encode(url);
            if (!StringUtil.isEmpty(notitle)) {
                url += "&notitle=true";
            }

            CrashReport.postCatchedException(new Throwable("消息通知msgActivity走了老通知：type=web_ex;url=" + url));
            return;
        } else if (type.equals("text")) {
            intent.setClass(this, MessageTextActivity.class);
        } else if (type.equals("purchase")) {
            String poId = map.get("poId");

            CrashReport.postCatchedException(new Throwable("消息通知msgActivity走了老通知：type=purchase;url=mobile?from=purchseinfo&poId=" + poId));
            return;
        }

        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Msg msg) {
        // Runs on the main thread for each posted Msg event and rebuilds the list from the
        // database.
        loadMessageData();//收到消息刷新
    }

    private void updateMessage() {
        MsgController
                .getMsg()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(response -> {
                    mRefreshLayout.finishRefresh();
                    loadMessageData();
                }, throwable -> {
                    mRefreshLayout.finishRefresh();
                });
    }
}
