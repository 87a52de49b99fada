/*
 * Finds a concrete class from a generic supertype's first type argument, descending through nested
 * parameterized and array types until a plain class is reached.
 */
package com.tortarel.common_http.util.tools;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型工具
 */
public class GenericsUtils {

    /**
     * 父类型的第一个类型参数对应的类：List&lt;Foo&gt; 取到 Foo(一层层取到最里面的类)；
     * 父类型没有类型参数(或参数是类型变量)时为 null
     */
    public static Class getRecursiveTypeClass(Type genericSuperclass) {
        if (!(genericSuperclass instanceof ParameterizedType)) {
            return null;
        }
        Type[] args = ((ParameterizedType) genericSuperclass).getActualTypeArguments();
        if (args.length == 0) {
            return null;
        }
        return toClass(args[0]);
    }

    private static Class toClass(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (args.length > 0) {
                // For a nested parameterized type the last argument is followed, so Map<String,
                // Foo> gives Foo and List<List<Bar>> gives Bar.
                return toClass(args[args.length - 1]);
            }
            return (Class) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return toClass(((GenericArrayType) type).getGenericComponentType());
        }
        // Type variables and wildcards end the search with null.
        return null;
    }
}
