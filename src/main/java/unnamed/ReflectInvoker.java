package unnamed;

import java.lang.reflect.Method;

/**
 * Calls a static method by class name, matching the arguments by count and type; a missing class
 * or method gives null.
 */
public class ReflectInvoker {

    public static Object invokeStatic(String className, Object... args) {
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (java.lang.reflect.Modifier.isStatic(method.getModifiers()) && matches(method.getParameterTypes(), args)) {
                    return method.invoke(null, args);
                }
            }
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
        return null;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i] == int.class ? Integer.class : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
