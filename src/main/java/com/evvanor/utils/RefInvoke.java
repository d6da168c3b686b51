/*
 * Calls a public static method, found by class and method name, through reflection with zero or
 * one argument and returns its result. Every failure is caught and turned into null, so null
 * cannot be told apart from a method that returns null or void.
 */
package com.evvanor.utils;

import java.lang.reflect.Method;

/**
 * 反射调用工具类, 类或方法不存在时返回 null
 */
public class RefInvoke {

    /**
     * 调用无参静态方法
     */
    public static Object invokeStaticMethod(String className, String methodName) {
        try {
            Method method = Class.forName(className).getMethod(methodName);
            return method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 调用单参数静态方法
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?> paramType, Object param) {
        try {
            Method method = Class.forName(className).getMethod(methodName, paramType);
            // paramType must equal the declared parameter type, e.g. int.class for an int
            // parameter.
            return method.invoke(null, param);
        } catch (Exception e) {
            return null;
        }
    }
}
