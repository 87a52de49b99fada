/*
 * Stand-in for Huawei Scan Kit's HmsScan (not served by any registry): one decoded barcode.
 */
package com.huawei.hms.ml.scan;

public class HmsScan {

    private final String originalValue;
    private final String format;

    public HmsScan(String originalValue, String format) {
        this.originalValue = originalValue;
        this.format = format;
    }

    /** The barcode's text as it was encoded. */
    public String getOriginalValue() {
        return originalValue;
    }

    /** The barcode format's name (as ZXing names it, e.g. QR_CODE, EAN_13). */
    public String getFormat() {
        return format;
    }
}
