/*
 * Two-value direction flag, IN or OUT, with no data or behavior attached.
 */
package com.tortarel.jht.midappfeaturesmodule.constant;

public enum InOutEnum {

    IN,
    OUT;
}
