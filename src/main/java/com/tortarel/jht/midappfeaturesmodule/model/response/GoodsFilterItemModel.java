/*
 * One product attribute entry: key and name start empty, alias starts null, isShow starts true and
 * sort starts at 0, with lower sort values coming first.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

/**
 * Description :多属性模板列表项类
 */
public class GoodsFilterItemModel implements Serializable {

    public String key = "";
    public String name = "";
    public String alias;
    //false: 不显示 true：显示
    public boolean isShow = true;

    /**
     * 排序，从小到大
     */
    public int sort = 0;

}
