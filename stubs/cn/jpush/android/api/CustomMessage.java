/*
 * Stand-in for JPush's CustomMessage (not served by any registry): an in-app (non-notification)
 * message as it arrived in a broadcast (see JPushMessageReceiver).
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='"
                + message + "', extra='" + extra + "'}";
    }
}
