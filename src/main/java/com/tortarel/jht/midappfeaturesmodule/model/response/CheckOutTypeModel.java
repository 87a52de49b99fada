/*
 * A payment method entry that sorts by localSort in ascending order; entries never given a sort
 * stay at 9999 and so fall after the ones that were.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

/**
 * description : 收款方式实体类
 */
public class CheckOutTypeModel implements Serializable, Comparable<CheckOutTypeModel> {
    public String value;
    public String name;
    public boolean isChecked;
    //排序
    public int localSort = 9999;
    //是否锁定
    public boolean localIsLock = false;

    @Override
    public int compareTo(CheckOutTypeModel checkOutTypeModel) {
        // Returns the difference, which is negative when this entry sorts first: a localSort of 1
        // against 9999 gives -9998.
        return localSort - checkOutTypeModel.localSort;
    }
}
