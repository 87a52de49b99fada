/*
 * Holds one TCP socket to a network printer and sends print data as GBK bytes. Callers set IP and
 * Port, call Connet, then call sendData, sendDataList or sendDataListForContinuous. sendData
 * writes the data once per printPages and, after each write, polls the socket for a three-line
 * reply. checkReturnCode turns that reply into a PrintResult status, and every outcome is reported
 * through a PRINT_RESULT broadcast. Status 1 means printed, 0 means a connection or format
 * failure, and 2 to 5 are the stop, paper, error and buffer cases.
 */
package com.tortarel.jht.basemodule.old.service;

import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

@SuppressWarnings("ALL")
public class SocketClient {

    private Socket socket;
    public String IP = "";
    public int Port = 0;
    public int printPages = 1;//打印几联
    /**
     * Set from the fifth field of the first reply line in checkReturnCode.
     */
    private int hasNoPrint = 0;//还需要打印张数

    //判断socket是否正常
    public boolean isConnected() {
        // A socket that was closed, or never connected, counts as disconnected.
        if (socket == null)
            return false;
        if (!socket.isConnected())
            return false;
        if (socket.isClosed())
            return false;
        return true;
    }

    //连接
    public Socket Connet() {

        try {
            if (socket == null)
                socket = new Socket();
            InetSocketAddress sa = new InetSocketAddress(IP, Port);
            // Waits at most 1000 ms for the connection.
            socket.connect(sa, 1000); // 1s超时
        } catch (Exception e) {
            // After a failure the socket is discarded, so the next Connet creates a new one
            // instead of reusing a failed instance.
            socket = null;
            e.printStackTrace();
        }
        return socket;
    }

    //关闭连接
    public boolean disconnet() {
        // Returns false only if close throws, and then the socket field keeps its reference.
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    public void SendMsg(PrintResult result, Context context) {
        // 创建一个Intent对象，包含要发送的广播
        Intent broadcastIntent = new Intent("PRINT_RESULT");
        broadcastIntent.putExtra("result", result.getMessage());
        broadcastIntent.putExtra("status", result.getStatus());
        // 发送广播
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * 发送数据给打印机
     */
    public void sendDataList(List<String> data, Context context) {
        // All strings are joined and sent in one write. No reply is read and no broadcast is sent,
        // and IO errors are only logged.
        try {
            if (socket != null) {
                OutputStream os = socket.getOutputStream();
                StringBuffer sb = new StringBuffer();
                for (String str : data) {
                    sb.append(str);
                }
                os.write(sb.toString().getBytes("GBK"));
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes "~HS", then reads whatever is available up to five times with no delay, and
     * broadcasts the parsed result once a three-line reply has arrived.
     */
    private void checkLastStatsu(Context context) throws IOException {
        OutputStream os = socket.getOutputStream();
        String messageHs = "~HS";
        os.write(messageHs.getBytes("GBK"));
        int kk = 0;
        while (kk <= 4) {
            InputStream is = socket.getInputStream();
            int iLen;
            iLen = is.available();
            byte[] buff = new byte[iLen];
            is.read(buff, 0, iLen);
            String mm = new String(buff, 0, iLen);
            // split drops trailing empty strings, so "a\nb\nc\n" gives three parts and an empty
            // read gives one.
            String[] mu = mm.split("\n");
            if (mu.length == 3) {
                PrintResult result = checkReturnCode(mm);
                SendMsg(result, context);
                return;
            }
            kk++;
        }

    }

    /**
     * 发送数据给打印机
     */
    public void sendDataListForContinuous(List<String> data, Context context) {
        // Same write as sendDataList, followed by a status 1 broadcast sent right after the flush,
        // without waiting for a reply.
        try {
            if (socket != null) {
                OutputStream os = socket.getOutputStream();
                StringBuffer sb = new StringBuffer();
                for (String str : data) {
                    sb.append(str);
                }
                os.write(sb.toString().getBytes("GBK"));
                os.flush();
                PrintResult result = new PrintResult();
                result.setMessage("打印中。。。");
                result.setStatus(1);
                SendMsg(result, context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据给打印机
     */
    public void sendData(String data, Context context) {
        try {
            if (socket != null) {
                OutputStream os = socket.getOutputStream();
                int i = 1;
                // i counts copies from 1 to printPages; with printPages of 0 nothing is written,
                // yet success is still broadcast.
                while (i <= printPages) {
                    os.write(data.getBytes("GBK"));
                    //延时一点
                    int jj = 0;
                    String received = "";
                    // Builds up the reply for the current copy; received starts empty for each
                    // copy.
                    while (true) {
                        InputStream is = socket.getInputStream();
                        int iLen;
                        iLen = is.available();
                        byte[] buff = new byte[iLen];
                        is.read(buff, 0, iLen);
                        String mm = received + new String(buff, 0, iLen);
                        received = mm;
                        String[] mu = mm.split("\n");
                        // Both status 1 and status 100 count as progress and are broadcast as 100
                        // with "i/printPages". Any other status is broadcast and ends sendData
                        // without the final success broadcast.
                        if (mu.length == 3) {
                            PrintResult result = checkReturnCode(mm);
                            if (result.getStatus() == 100 || result.getStatus() == 1) {
                                result.setStatus(100);
                                result.setMessage("正在打印中，已打印(" + i + "/" + printPages + ")");
                                SendMsg(result, context);
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                SendMsg(result, context);
                                return;
                            }
                        } else {
                            try {
                                Thread.sleep(200);
                                // With no full reply, polling repeats every 200 ms while jj goes
                                // from 0 to 20. The 22nd poll gives up waiting, about 4.4 s in
                                // all, and moves on to the next copy.
                                if (jj <= 20) {
                                    jj++;
                                    continue;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        i++;
                        break;
                    }
                }
                // Reached after every copy has been answered or has timed out, so the success
                // broadcast here is sent even if some replies never came.
                os.flush();
                PrintResult result = new PrintResult();
                result.setMessage("打印成功");
                result.setStatus(1);
                SendMsg(result, context);
            }
        } catch (IOException e) {
            // Any IO failure, including a failed write, is broadcast as status 0 with the printer
            // IP.
            e.printStackTrace();
            PrintResult result = new PrintResult();
            result.setMessage("打印机：" + IP + ",打印失败，请检查网络连接！");
            result.setStatus(0);
            SendMsg(result, context);
        }
    }

    /**
     * Expects three comma-separated lines of at least six fields in the first line and four in the
     * second; shorter replies give status 0.
     */
    private PrintResult checkReturnCode(String str) {
        String[] mu = str.split("\n");
        PrintResult result = new PrintResult();
        if (mu.length < 2) {
            result.setStatus(0);
            result.setMessage("打印失败2，请检查一下网络打印机是否配置正确！");
            return result;
        }
        String mm1 = mu[0];
        String mm2 = mu[1];
        String mm3 = mu[2];
        //判断打印机是否停止
        String[] sArray1 = mm1.split(",");
        String[] sArray2 = mm2.split(",");
        String[] sArray3 = mm3.split(",");
        if (sArray1.length < 6 || sArray2.length < 4) {
            result.setStatus(0);
            result.setMessage("打印失败2，请检查一下网络打印机是否配置正确！");
            return result;
        }
        // This test comes first, so when the first line's third field is "1" the result is 2 if
        // the second field is also "1", and 3 otherwise, whatever the other flags say.
        if (sArray1[2].equals("1")) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("打印机：" + IP + ",打印停止，");
            if (sArray1[1].equals("1")) {
                buffer.append("打印机缺少打印纸张，请撕掉后一张错误打印单后添加打印纸后继继续打印！");
                result.setStatus(2);
            } else {
                buffer.append("请检查打印机是否确认打印就绪！");
                result.setStatus(3);
            }
            result.setMessage(buffer.toString());
            return result;
        }

        hasNoPrint = StringUtil.toInt(sArray1[4]);
        //error
        if (sArray2[3].equals("1")) {
            result.setStatus(4);
            result.setMessage("打印机：" + IP + ",打印机打印时出错，请修复好打印机继续打印");
            return result;
        }
        //缓存区已满
        if (sArray1[5].equals("1")) {
            result.setStatus(5);
            result.setMessage(new StringBuffer().append("打印机：" + IP + ",打印机打印缓存区已满，请先清理一下缓存后再打印").toString());
            return result;
        }
        // Status 1 is returned only when none of the stop, error or buffer flags is "1".
        result.setStatus(1);
        result.setMessage("打印机：" + IP + ",全部打印成功！");
        return result;
    }
}
