package com.tortarel.juhuotong.speed.model;

import java.io.Serializable;

/**
 * Selectable list entry with a name, a checked flag and optional id, picture and path strings.
 */
public class ItemModel implements Serializable {
    public String id;
    /**是否选中*/
    public boolean mIsChecked;
    /**主体*/
    public String mName;

    /** 图片地址*/
    public String pic;

    public String path;

    /**
     * Leaves id null, so use the three-argument constructor when an id is needed.
     */
    public ItemModel(String name,boolean isChecked){
        mName=name;
        mIsChecked=isChecked;
    }

    public ItemModel(String id,String name,boolean isChecked){
        this.id = id;
        mName=name;
        mIsChecked=isChecked;
    }
}
