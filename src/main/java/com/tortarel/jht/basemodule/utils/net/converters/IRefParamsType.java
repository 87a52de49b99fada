package com.tortarel.jht.basemodule.utils.net.converters;

import java.lang.reflect.Type;

/**
 * 携带解析目标的完整泛型类型（如 ArrayList&lt;Model&gt;），供转换器解析响应使用
 */
public interface IRefParamsType {

    /**
     * @return 响应要解析成的类型
     */
    Type getType();
}
