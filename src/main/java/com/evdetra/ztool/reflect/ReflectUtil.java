/*
 * Reads a static field or calls a static method of a class by name through reflection. Each lookup
 * uses declared members only and makes them accessible first, so private members work but
 * inherited ones are not found. Any lookup or call that fails gives null.
 */
package com.evdetra.ztool.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads static members by name; an absent member gives null.
 */
public final class ReflectUtil {

    public static Object getStaticField(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            // get(null) only works for a static field; an instance field throws here and so gives
            // null.
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * With types null, the method is found by name and argument count.
     */
    public static Object invokeStatic(Class<?> cls, String name, Class<?>[] types, Object... args) {
        // Null varargs count as zero arguments.
        int count = args == null ? 0 : args.length;
        try {
            Method method = null;
            if (types != null) {
                method = cls.getDeclaredMethod(name, types);
            } else {
                // The first declared method whose name and parameter count match is used, so
                // overloads of equal arity can't be told apart this way.
                for (Method m : cls.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterTypes().length == count) {
                        method = m;
                        break;
                    }
                }
            }
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
