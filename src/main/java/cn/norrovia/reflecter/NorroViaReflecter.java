/*
 * Calls a method by class and method name through reflection. It looks for public members first
 * and falls back to members declared in the class itself.
 */
package cn.norrovia.reflecter;

import java.lang.reflect.Method;

/**
 * 反射调用工具
 */
public class NorroViaReflecter {

    private static final String TAG = "NorroViaReflecter";

    /**
     * 反射调用方法,target为null时调用静态方法
     */
    public static Object invokeMethod(String className, String methodName, Object target, Class[] types, Object[] args) throws Exception {
        Class<?> clazz = Class.forName(className);
        Method method;
        try {
            // getMethod finds public methods, including inherited ones. getDeclaredMethod searches
            // only this class but includes private methods, hence setAccessible. Lookup and
            // invocation exceptions reach the caller.
            method = clazz.getMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            method = clazz.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
        }
        return method.invoke(target, args);
    }
}
