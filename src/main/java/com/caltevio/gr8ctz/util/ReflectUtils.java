/*
 * Answers type questions about Class objects for primitive, boxed, String and byte-array types,
 * and finds methods by name alone through a class and its superclasses. getMethodByNameOrNull
 * wraps getMethodByNameOrThrow and turns the not-found exception into a logged error and a null
 * result.
 */
package com.caltevio.gr8ctz.util;

import com.caltevio.gr8ctz.log.LogEvent;
import com.caltevio.gr8ctz.log.LogLevel;
import com.caltevio.gr8ctz.log.Logger;

import java.lang.reflect.Method;

@LogLevel(LogEvent.Level.DISABLED)
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * isAssignableFrom is called on type, so these checks are also true for supertypes of the
     * boxed class. For example, isBoolean(Object.class) and isInteger(Number.class) both return
     * true, while a primitive class matches only itself.
     */
    public static boolean isBoolean(Class<?> type) {
        return type.isAssignableFrom(Boolean.class)
                || type.isAssignableFrom(boolean.class);
    }

    public static boolean isByte(Class<?> type) {
        return type.isAssignableFrom(byte.class)
                || type.isAssignableFrom(Byte.class);
    }

    public static boolean isShort(Class<?> type) {
        return type.isAssignableFrom(short.class)
                || type.isAssignableFrom(Short.class);
    }

    public static boolean isInteger(Class<?> type) {
        return type.isAssignableFrom(int.class)
                || type.isAssignableFrom(Integer.class);
    }

    public static boolean isLong(Class<?> type) {
        return type.isAssignableFrom(long.class)
                || type.isAssignableFrom(Long.class);
    }

    public static boolean isFloat(Class<?> type) {
        return type.isAssignableFrom(float.class)
                || type.isAssignableFrom(Float.class);
    }

    public static boolean isDouble(Class<?> type) {
        return type.isAssignableFrom(double.class)
                || type.isAssignableFrom(Double.class);
    }

    public static boolean isString(Class<?> type) {
        return type.isAssignableFrom(String.class);
    }

    /**
     * True for byte[] and also for Object, Cloneable and Serializable, which every array type
     * extends or implements.
     */
    public static boolean isByteArray(Class<?> type) {
        return type.isAssignableFrom(byte[].class);
    }

    /**
     * Matches on name alone and ignores parameter types. A subclass declaration is found before a
     * superclass one, private methods count, and interfaces are not searched. Among overloads in
     * one class, the one returned depends on the order of getDeclaredMethods, which is
     * unspecified.
     */
    public static Method getMethodByNameOrThrow(Class<?> object,
                                                String methodName)
            throws NoSuchMethodException {
        Method[] methods;
        // walk up the class hierarchy looking for the first declared method with that name
        for (Class<?> clazz = object; clazz != null; clazz = clazz
                .getSuperclass()) {
            methods = clazz.getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals(methodName)) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(methodName + " not found in " + object);
    }

    public static Method getMethodByNameOrNull(Class<?> object,
                                               String methodName) {
        try {
            return getMethodByNameOrThrow(object, methodName);
        } catch (NoSuchMethodException e) {
            // The failure is logged, not rethrown, so callers see only null.
            Logger.error(e);
        }
        return null;
    }

}
