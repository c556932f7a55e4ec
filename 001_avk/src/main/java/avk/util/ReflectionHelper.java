/*
 * Reads and writes object properties by name through reflection, where the name may be a
 * dot-separated path. A read walks the path one segment at a time, and each step tries a public
 * no-argument getX(), then isX(), then a public field. A write resolves every segment but the last
 * that way, then calls a public setX or sets a public field on the object it reached. Reflection
 * failures are rethrown as ApplicationError, and a null object met on the path raises
 * NullPointerException naming the field.
 */
package avk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public final class ReflectionHelper {

    private static Class[] GETTER_PARAM_TYPES = new Class[] {};
    private static Object[] GETTER_PARAMS = new Object[] {};

    public static void setFieldValue(Object argObject, String argFieldName, Object argValue) {
        // For "address.city.name" the owner path is "address.city" and the field set is "name".
        int lastIdx = argFieldName.lastIndexOf('.');
        if (lastIdx < 0) {
            setSimpleFieldValue(argObject, argFieldName, argValue);
        } else {
            // owner object
            String ownerObjectPath = argFieldName.substring(0, lastIdx);
            Object ownerObject = getFieldValue(argObject, ownerObjectPath);

            // simple field
            String field = argFieldName.substring(lastIdx + 1);
            setSimpleFieldValue(ownerObject, field, argValue);
        }
    }

    private static void setSimpleFieldValue(Object argObject, String argFieldName, Object argValue) {
        if (argObject == null) {
            throw new NullPointerException("Setting field ["+argFieldName+"] of null object");
        }
        String setterName = getMethodName("set", argFieldName);
        Method setterMethod = null;
        // The setter is matched by name only, taking the first public method named setX in
        // getMethods order whatever its parameter types; an argument of the wrong type makes
        // invoke fail, which becomes an ApplicationError.
        Method[] allMethods = argObject.getClass().getMethods();
        for (int i= 0; i < allMethods.length; i++) {
            Method method = allMethods[i];
            if (method.getName().equals(setterName)) {
                setterMethod = method;
                break;
            }
        }

        if (setterMethod != null) {
            try {
                Object[] params = new Object[]{argValue};
                setterMethod.invoke(argObject, params);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ApplicationError("Unable to invoke " + setterName + "() method on " + argObject.getClass().getName(), e);
            }
        } else {
            try {
                // Only public fields, inherited ones included, are found here.
                Field field = argObject.getClass().getField(argFieldName);
                field.set(argObject, argValue);
            } catch (NoSuchFieldException e) {
                throw new ApplicationError("Unable to locate field " + argFieldName + " or setter " + setterName + "() for " + argObject.getClass().getName(), e);
            } catch (Exception e) {
                throw new ApplicationError("Unable to set value of the " + argFieldName + " field on " + argObject.getClass().getName(), e);
            }
        }
    }


    public static Object getFieldValue(Object argObject, String argFieldName) {
        if (argFieldName.indexOf('.') >= 0) {
            Object currentObject = argObject;

            // StringTokenizer skips empty segments, so "a..b" reads the same as "a.b"; a null
            // value before the last segment stops the walk with NullPointerException.
            StringTokenizer t = new StringTokenizer(argFieldName, ".");
            while (t.hasMoreTokens()) {
                String field = t.nextToken();
                currentObject = getSimpleFieldValue(currentObject, field);
            }

            return currentObject;
        } else {
            return getSimpleFieldValue(argObject, argFieldName);
        }
    }


    private static Object getSimpleFieldValue(Object argObject, String argFieldName) {
        if (argObject == null) {
            throw new NullPointerException("Getting field ["+argFieldName+"] of null object");
        }
        // getX() wins over isX() when both exist.
        Method getMethod = findGetterMethod(argObject.getClass(), "get", argFieldName);
        if (getMethod == null) {
            getMethod = findGetterMethod(argObject.getClass(), "is", argFieldName);
        }
        if (getMethod != null) {
            try {
                return getMethod.invoke(argObject, GETTER_PARAMS);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ApplicationError("Unable to invoke getter get*() or is*() for field " + argFieldName + " of " + argObject.getClass().getName()+" method "+getMethod.getName(), e);
            }
        } else {
            try {
                Field field = argObject.getClass().getField(argFieldName);
                return field.get(argObject);
            } catch (NoSuchFieldException e) {
                throw new ApplicationError("Unable to locate field " + argFieldName + " or getter for " + argObject.getClass().getName(), e);
            } catch (Exception e) {
                throw new ApplicationError("Unable to get value of the " + argFieldName + " field on " + argObject.getClass().getName(), e);
            }
        }
    }

    public static String getMethodName(String argPrefix, String argFieldName) {
        // Only the first character is upper-cased: ("is", "active") gives "isActive"; an empty
        // field name throws StringIndexOutOfBoundsException.
        return argPrefix + argFieldName.substring(0, 1).toUpperCase() + argFieldName.substring(1);
    }


    public static Method findGetterMethod(Class argClass, String argPrefix, String argFieldName) {
        try {
            String methodName = getMethodName(argPrefix, argFieldName);
            // getMethod searches public methods, inherited ones included; a missing method yields
            // null instead of an exception, so the caller can try the next prefix.
            return argClass.getMethod(methodName, GETTER_PARAM_TYPES);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

}
