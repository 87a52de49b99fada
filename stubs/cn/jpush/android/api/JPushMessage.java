/*
 * Stand-in for JPush's JPushMessage (not served by any registry): the result of an alias, tag or
 * mobile-number operation, identified by the sequence its caller passed.
 */
package cn.jpush.android.api;

public class JPushMessage {
    private int sequence;
    private int errorCode;
    private String alias;
    private String mobileNumber;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias='"
                + alias + "', mobileNumber='" + mobileNumber + "'}";
    }
}
