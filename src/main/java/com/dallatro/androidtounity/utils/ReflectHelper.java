package com.dallatro.androidtounity.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls methods by name. Methods are looked up on an imported class that the object is an
 * instance of (its public API type), else on the object's own class.
 */
public class ReflectHelper {
    private static final List<Class<?>> importedClasses = new ArrayList<Class<?>>();

    public static Class<?> importClass(String className) throws ClassNotFoundException {
        Class<?> cls = Class.forName(className);
        synchronized (importedClasses) {
            if (!importedClasses.contains(cls)) {
                importedClasses.add(cls);
            }
        }
        return cls;
    }

    /**
     * Invokes the public method of that name whose parameters take the given arguments, and
     * returns its result (null for void). Throws NoSuchMethodException when none matches.
     */
    public static Object invokeInstanceMethod(Object receiver, String methodName, Object... args) throws Exception {
        Class<?> type = receiver.getClass();
        synchronized (importedClasses) {
            for (Class<?> cls : importedClasses) {
                if (cls.isInstance(receiver)) {
                    type = cls;
                    break;
                }
            }
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                return method.invoke(receiver, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
