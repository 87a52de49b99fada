/*
 * Runs network print jobs on an IntentService worker thread. startPrint normalizes the job's IP,
 * appends a copy of the job to the static taskPrint queue and starts the service with a print
 * intent. Each onHandleIntent call takes the job at the head of the queue, points the shared
 * SocketClient at its address, connects with up to three attempts, and sends either printCode or
 * dataList. Connection failures are broadcast as PRINT_RESULT with status 0. The socket is closed
 * at the end of every intent.
 */
package com.tortarel.jht.basemodule.old.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("ALL")
public class ServicesPrint extends IntentService {
    public static final String ACTION_PRINT = "print";
    /**
     * Queue shared by startPrint, which may run on any thread, and the worker thread, hence the
     * synchronized wrapper. Each intent consumes at most the head job.
     */
    public static List<TaskPrint> taskPrint = Collections.synchronizedList(new ArrayList<TaskPrint>());
    /**
     * One static client for all jobs; its IP and Port are changed in place for each job.
     */
    public static SocketClient cs = new SocketClient();

    public static void startPrint(Context context, TaskPrint task) {
        Intent intent = new Intent(context, ServicesPrint.class);
        intent.setAction(ACTION_PRINT);
        String[] ips = task.ip.replace(".", "&").split("&");
        StringBuffer newIP = new StringBuffer();
        for (String ip : ips) {
            int _int = StringUtil.toInt(ip);
            if (newIP.length() > 0)
                newIP.append(".");
            newIP.append(_int);
        }
        TaskPrint t = new TaskPrint();
        t.ip = newIP.toString();
        t.port = task.port;
        t.printCode = task.printCode;
        t.fillQty = task.fillQty;
        t.dataList = task.dataList;
        // The job is queued before the intent is sent, so the worker always finds it when the
        // matching intent arrives.
        taskPrint.add(t);
        context.startService(intent);
    }

    public ServicesPrint() {
        super("ServicesPrint");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.e("onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.e("onHandleIntent");
        if (intent != null && taskPrint != null) {
            if (taskPrint.size() < 1)
                return;

            if (ACTION_PRINT.equals(intent.getAction())) {
                // The head job is read here without being removed; it is removed only once it is
                // sent, fails or is interrupted.
                String ip = taskPrint.get(0).ip;
                int port = taskPrint.get(0).port;
                String printCode = taskPrint.get(0).printCode;
                int fillQty = taskPrint.get(0).fillQty;
                List<String> dataList = taskPrint.get(0).dataList;
                // The connection is reused only for the same ip and port; printPages is updated
                // for every job.
                if (!cs.IP.equals(ip) || cs.Port != port) {
                    if (cs.isConnected())
                        cs.disconnet();
                    cs.IP = ip;
                    cs.Port = port;
                }
                // The number of copies for sendData is set on every job, even when the connection
                // is reused.
                cs.printPages = fillQty;
                int k = 0;
                // k counts consecutive failed connection attempts with 500 ms between them; three
                // failures end the loop.
                while (k < 3) {
                    try {
                        if (!cs.isConnected())
                            cs.Connet();
                        if (!cs.isConnected()) {
                            k++;
                            Thread.sleep(500);
                            continue;
                        }
                        // k is reset so that the k == 3 check below does not report a job that was
                        // sent.
                        k = 0;
                        if (!StringUtil.isEmpty(printCode)) {
                            cs.sendData(printCode, getApplicationContext());
                        } else {
                            cs.sendDataList(dataList, getApplicationContext());
                        }
                        taskPrint.remove(0);
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw, true));
                        Timber.e(sw.toString());

                        taskPrint.remove(0);
                    }
                }
                // Only reached after three failed connections; the job is dropped and a status 0
                // broadcast names the IP and port.
                if (k == 3) {
                    taskPrint.remove(0);
                    Timber.e("无法连接到打印机");
                    PrintResult result = new PrintResult();
                    result.setStatus(0);
                    result.setMessage(String.format("无法连接到打印机(%s:%s)", ip, port));
                    SendMsg(result);
                }
            }
        }

        // Closing here means the next intent, even one for the same printer, connects again.
        if (cs.isConnected()) {
            cs.disconnet();
        }
    }

    public void clear(String ip, int port) {
        // Iterating backwards keeps indices not yet visited valid as matching jobs are removed.
        for (int i = taskPrint.size() - 1; i >= 0; i--) {
            if (taskPrint.get(i).ip.equals(ip) && taskPrint.get(i).port == port) {
                taskPrint.remove(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.e("onDestroy");
    }

    /**
     * Sends the same PRINT_RESULT broadcast as SocketClient.SendMsg, with the message under
     * "result" and the status under "status".
     */
    public void SendMsg(PrintResult result) {
        // 创建一个Intent对象，包含要发送的广播
        Intent broadcastIntent = new Intent("PRINT_RESULT");
        broadcastIntent.putExtra("result", result.getMessage());
        broadcastIntent.putExtra("status", result.getStatus());
        // 发送广播
        sendBroadcast(broadcastIntent);
    }
}
