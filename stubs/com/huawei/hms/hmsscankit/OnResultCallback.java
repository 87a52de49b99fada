/*
 * Stand-in for Huawei Scan Kit's OnResultCallback (not served by any registry): receives the
 * barcodes a RemoteView decoded.
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
