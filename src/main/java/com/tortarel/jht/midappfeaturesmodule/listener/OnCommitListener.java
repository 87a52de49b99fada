/*
 * Callback that receives a committed result object plus the caller's flag string.
 */
package com.tortarel.jht.midappfeaturesmodule.listener;

public interface OnCommitListener {
    void onCommit(Object object,String flag);
}
