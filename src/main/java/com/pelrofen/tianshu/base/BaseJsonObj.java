/*
 * Maps JSON objects onto beans by reflection. The constructor walks the public fields of the
 * runtime class, inherited ones included, and sets each field whose name is a key of the object,
 * converting the value to that field's type. convert and newBean recurse into nested beans, arrays
 * and typed lists. toJSONObject goes back the other way through toJsonValue. The source object
 * sits in a transient field, so getObj returns null after Java deserialization.
 */
package com.pelrofen.tianshu.base;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON beans: the constructor copies each key of the JSON object into the public
 * field of the same name (numbers, strings, booleans, JSON values, nested beans, arrays and lists
 * of them), and toJSONObject writes the public fields back under the same keys.
 */
public class BaseJsonObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient JSONObject mObj;

    public BaseJsonObj(JSONObject obj) {
        mObj = obj;
        if (obj != null) {
            // parse runs inside this constructor, before a subclass's own field initializers; a
            // subclass field declared with an initializer would get that value back over the
            // parsed one, so bean fields carry none.
            parse(obj);
        }
    }

    /** The JSON object this bean was read from, or null. */
    public JSONObject getObj() {
        return mObj;
    }

    private void parse(JSONObject obj) {
        for (Field f : getClass().getFields()) {
            int mod = f.getModifiers();
            // Absent keys leave a field at its default, such as 0 or null.
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !obj.has(f.getName())) {
                continue;
            }
            try {
                Object v = obj.get(f.getName());
                // JSON null clears a reference field, but a primitive field keeps 0 or false.
                if (v == JSONObject.NULL) {
                    if (!f.getType().isPrimitive()) {
                        f.set(this, null);
                    }
                    continue;
                }
                // A null from convert leaves the field unchanged; a parse failure such as "abc"
                // into an int is swallowed by the catch below.
                Object converted = convert(v, f.getType(), f.getGenericType());
                if (converted != null) {
                    f.set(this, converted);
                }
            } catch (Exception e) {
                // a value of another type than its field keeps the field's default
            }
        }
    }

    private Object convert(Object v, Class<?> type, Type generic) throws Exception {
        if (type == String.class) {
            // Non-strings become their text: 12 gives "12".
            return v instanceof String ? v : String.valueOf(v);
        }
        if (type == int.class || type == Integer.class) {
            // Numbers truncate through intValue (3.9 gives 3), while strings are trimmed and
            // parsed (" 42 " gives 42).
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
        }
        if (type == float.class || type == Float.class) {
            return v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(v.toString().trim());
        }
        if (type == short.class || type == Short.class) {
            return v instanceof Number ? ((Number) v).shortValue() : Short.parseShort(v.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            if (v instanceof Boolean) {
                return v;
            }
            if (v instanceof Number) {
                // Any non-zero number is true; a string is true only for "true", in any case.
                return ((Number) v).intValue() != 0;
            }
            return Boolean.parseBoolean(v.toString());
        }
        if (type == JSONObject.class || type == JSONArray.class || type == Object.class) {
            // A JSONObject field given an array gets null and so stays unchanged; an Object field
            // takes any value.
            return type.isInstance(v) || type == Object.class ? v : null;
        }
        if (BaseJsonObj.class.isAssignableFrom(type)) {
            return v instanceof JSONObject ? newBean(type, (JSONObject) v) : null;
        }
        if (type.isArray() && v instanceof JSONArray) {
            JSONArray arr = (JSONArray) v;
            Class<?> item = type.getComponentType();
            // JSON null elements keep the array default. An element that converts to null in a
            // primitive array makes Array.set throw, and the whole field is skipped.
            Object out = Array.newInstance(item, arr.length());
            for (int i = 0; i < arr.length(); i++) {
                Object e = arr.get(i);
                if (e != JSONObject.NULL) {
                    Array.set(out, i, convert(e, item, item));
                }
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(type) && v instanceof JSONArray
                && generic instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
            // A list whose element type is a wildcard or is itself generic is not filled.
            if (!(arg instanceof Class)) {
                return null;
            }
            JSONArray arr = (JSONArray) v;
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                Object e = arr.get(i);
                // Unlike arrays, null elements are kept as nulls in the list.
                out.add(e == JSONObject.NULL ? null : convert(e, (Class<?>) arg, arg));
            }
            return out;
        }
        return type.isInstance(v) ? v : null;
    }

    /** Builds a nested bean through its (JSONObject) constructor, or (outer, JSONObject) for an inner class. */
    private Object newBean(Class<?> type, JSONObject v) throws Exception {
        // A non-static inner class needs an enclosing instance; this is passed only when it has
        // the enclosing type, otherwise null. Static nested beans such as AccountBindableData.Data
        // take the plain constructor below.
        if (type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers())) {
            Constructor<?> c = type.getDeclaredConstructor(type.getEnclosingClass(), JSONObject.class);
            c.setAccessible(true);
            return c.newInstance(type.getEnclosingClass().isInstance(this) ? this : null, v);
        }
        Constructor<?> c = type.getDeclaredConstructor(JSONObject.class);
        c.setAccessible(true);
        return c.newInstance(v);
    }

    /** Writes the public fields that hold a value under their own names. */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        for (Field f : getClass().getFields()) {
            // Final fields are written too, although parse skips them.
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Object v = toJsonValue(f.get(this));
                // Null fields are left out; primitive fields are always written, 0 included.
                if (v != null) {
                    obj.put(f.getName(), v);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    private static Object toJsonValue(Object v) throws JSONException {
        if (v == null) {
            return null;
        }
        if (v instanceof BaseJsonObj) {
            return ((BaseJsonObj) v).toJSONObject();
        }
        if (v.getClass().isArray()) {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < Array.getLength(v); i++) {
                Object e = toJsonValue(Array.get(v, i));
                // Null elements become JSONObject.NULL so later elements keep their positions.
                arr.put(e == null ? JSONObject.NULL : e);
            }
            return arr;
        }
        if (v instanceof Collection) {
            JSONArray arr = new JSONArray();
            for (Object o : (Collection<?>) v) {
                Object e = toJsonValue(o);
                arr.put(e == null ? JSONObject.NULL : e);
            }
            return arr;
        }
        if (v instanceof Float) {
            // A float is widened to double: 0.1f is written as 0.10000000149011612.
            return ((Float) v).doubleValue();
        }
        return v;
    }
}
