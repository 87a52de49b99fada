/*
 * Parses a response into the type argument fixed by the callback's anonymous subclass: getType
 * reads that argument off the class chain, and parseNetworkResponse gives the full type plus its
 * raw class to the shared converter factory, whose raw-class checks decide between the whole
 * envelope, the data text and parsed data.
 */
package com.tortarel.jht.basemodule.utils.net.callback;

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils;
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType;
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 网关接口回调：按子类声明的泛型 T 解析响应，
 * 如 {@code new OkHttpCallback<ArrayList<Model>>(){}} 解析为 ArrayList&lt;Model&gt;
 */
public abstract class OkHttpCallback<T> extends Callback<T> implements IRefParamsType {

    @Override
    public Type getType() {
        return RefParamsType.getSuperclassTypeParameter(getClass(), OkHttpCallback.class);
    }

    @Override
    public T parseNetworkResponse(Response response, int id, OkHttpRequest okHttpRequest) throws Exception {
        Type type = getType();
        // ArrayList<Model> yields ArrayList; when no argument could be resolved, getType gives
        // Object, and so does this.
        Class<? super T> clazz = rawType(type);
        return OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(id, this, response.request(), response, clazz);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? super T> rawType(Type type) {
        if (type instanceof ParameterizedType) {
            return (Class<? super T>) ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<? super T>) type : (Class<? super T>) Object.class;
    }
}
