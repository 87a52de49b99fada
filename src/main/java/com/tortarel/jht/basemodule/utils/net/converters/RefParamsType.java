/*
 * Recovers the type argument a subclass passes to a generic base, so a type such as
 * ArrayList<Model> survives erasure; the constructor resolves it once for RefParamsType
 * subclasses, and OkHttpCallback reuses the static walk for itself.
 */
package com.tortarel.jht.basemodule.utils.net.converters;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 以匿名子类 {@code new RefParamsType<ArrayList<Model>>(){}} 保留泛型，运行时取出完整类型
 */
public abstract class RefParamsType<T> implements IRefParamsType {

    private final Type type;

    protected RefParamsType() {
        type = getSuperclassTypeParameter(getClass(), RefParamsType.class);
    }

    @Override
    public Type getType() {
        return type;
    }

    /**
     * 沿父类链找到 base 的泛型参数；参数不是具体类型（如类型变量）时按 Object 处理
     */
    public static Type getSuperclassTypeParameter(Class<?> subclass, Class<?> base) {
        Class<?> clazz = subclass;
        // Climbs one superclass per step until it meets base with type arguments; a chain that
        // reaches Object first, such as from a raw subclass, yields Object.
        while (clazz != null && clazz != Object.class) {
            Type superclass = clazz.getGenericSuperclass();
            if (superclass instanceof ParameterizedType
                    && ((ParameterizedType) superclass).getRawType() == base) {
                Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                // A type variable, as in class Foo<T> extends RefParamsType<T>, or a wildcard or
                // generic array, falls back to Object.
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    return argument;
                }
                return Object.class;
            }
            if (superclass instanceof ParameterizedType) {
                clazz = (Class<?>) ((ParameterizedType) superclass).getRawType();
            } else {
                clazz = superclass instanceof Class ? (Class<?>) superclass : null;
            }
        }
        return Object.class;
    }
}
