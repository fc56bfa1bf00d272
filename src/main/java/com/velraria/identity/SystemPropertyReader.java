/*
 * Reads Android system properties through SystemProperties.get(String), found once by reflection
 * when the singleton is built and kept in a static field. getProperty returns the trimmed value,
 * or the empty string for a null key, an unavailable method, a null result or any failure.
 */
package com.velraria.identity;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    private static SystemPropertyReader instance;

    public static SystemPropertyReader getInstance() {
        if (instance == null) {
            synchronized (SystemPropertyReader.class) {
                instance = new SystemPropertyReader();
            }
        }
        return instance;
    }

    /**
     * The class is looked up with Class.forName and then the system class loader; if both fail,
     * getMethod stays null and every property reads as empty.
     */
    private SystemPropertyReader() {
        getMethod = findGetMethod(loadClass("android.os.SystemProperties"));
    }

    private Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException ex2) {
            }
        }
        return null;
    }

    private Method findGetMethod(Class type) {
        if (type != null) {
            try {
                return type.getMethod("get", String.class);
            } catch (Exception ex) {
            }
        }
        return null;
    }

    private static Method getMethod;

    public final String getProperty(String key) {
        if (key == null) {
            return "";
        }
        try {
            String value = null;
            if (getMethod != null) {
                // A null target is passed because get is static.
                value = (String) getMethod.invoke(null, key);
            }
            return value != null ? value.trim() : "";
        } catch (Exception e) {
            return "";
        }
    }


}
