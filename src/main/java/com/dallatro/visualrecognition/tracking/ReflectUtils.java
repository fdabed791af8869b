package com.dallatro.visualrecognition.tracking;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Calls the public method of that name whose parameter count matches the arguments given.
     */
    public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(methodName);
    }
}
