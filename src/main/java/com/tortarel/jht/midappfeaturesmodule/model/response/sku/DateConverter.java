package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import androidx.room.TypeConverter;

import com.tortarel.jht.basemodule.utils.DateUtil;

/**
 * 当服务的Bean中属性类型与客户端不一致时，可进行转换,通过注解 @SerializedName( value = "aa",converter = com.tortarel.jht.midappfeaturesmodule.model.response.sku.DateConverter.class) 进行声明
 * <p>
 * <p>
 * 需要实现两个方法converterCreated：
 * <p>
 * 1.从服务返回之后，转变属性时的操作。在内部进行转换
 * <p>
 * 2.传递给服务器之前，对属性进行转变。
 */
public class DateConverter {

    /**
     * Turns a server date text such as "2024/01/31 08:00:00" into a timestamp using the same
     * pattern as the reverse method.
     */
    @TypeConverter
    public long converterCreated(Object dateObj) {
        return DateUtil.dateStringToStamp(dateObj.toString(), "yyyy/MM/dd HH:mm:ss");
    }


    /**
     * Turns a timestamp (milliseconds, as the method above gives it) back into text in the
     * "yyyy/MM/dd HH:mm:ss" pattern before sending to the server.
     */
    @TypeConverter
    public Object converterCreated(long dateObj) {
        return DateUtil.timeStamp2Date(String.valueOf(dateObj / 1000), "yyyy/MM/dd HH:mm:ss");
    }
}
