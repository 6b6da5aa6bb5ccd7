/*
 * Turns a JSONObject into an instance of a bean class by reflection. It creates the bean through
 * the public no-argument constructor and gathers declared fields from the class and its
 * superclasses. For each field whose JSON key is present, it converts the value to the field's
 * type and stores it, either directly or through the setter named in JsonKey. Nested objects and
 * list entries recurse back into getBean, so a whole response tree is built in one call.
 */
package com.solrinex.api.inflate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;

public class AutomatedInflater {
	public static <T> T getBean(JSONObject jsonObject, Class<T> cClass) {
		T thiz;
		try {
			thiz = cClass.getConstructor().newInstance();
		} catch (Exception e) {
        	return null;
		}
        return getBean(jsonObject, cClass, thiz);
	}
	
	public static <T> T getBean(JSONObject jsonObject, Class<T> cClass, T thiz) {
        // A null JSON object yields null. A null target is created here, and a class without a
        // public no-argument constructor yields null.
        if(jsonObject == null) return null;
        if(thiz == null)
        	try {
				thiz = cClass.getConstructor().newInstance();
			} catch (Exception e) {
				return null;
			}

        List<Field> fieldsList = new ArrayList<Field>();
        Class<T> classHolder = cClass;

        // Collect fields of the class and all its superclasses
        fieldsList.addAll(Arrays.asList(cClass.getDeclaredFields()));
        // The walk stops below Object and starts from cClass, so fields declared only in a runtime
        // subclass of thiz are not seen.
        while(classHolder.getSuperclass() != Object.class) {
            classHolder = (Class<T>) classHolder.getSuperclass();
            fieldsList.addAll(Arrays.asList(classHolder.getDeclaredFields()));
        }

        for(Field f : fieldsList) {
            f.setAccessible(true);
            String name = f.getName();
            JsonKey jsonKey = f.getAnnotation(JsonKey.class);
            if(jsonKey != null) name = jsonKey.value();
            if(jsonObject.has(name)) {
            	try {
                    Object value = getValueFromClassAndName(jsonObject, f);

                    // getMethod finds only public methods, and its parameter type must equal the
                    // field type exactly, e.g. setTimeToLive(long) for a long field.
                    if(jsonKey != null && jsonKey.setter() != null && jsonKey.setter().length() > 0) {
                        Method setter = thiz.getClass().getMethod(jsonKey.setter(), f.getType());
                        setter.invoke(thiz, value);

                    } else {
                        f.set(thiz, value);
                    }
            	} catch(Exception e) {
            		// A failing field is reported and skipped, and the bean is still returned with
            		// its other fields filled.
            		e.printStackTrace();
            	}
            }
        }
        return thiz;
    }

    private static Object getValueFromClassAndName(JSONObject jsonObject, Field f) {
        String name = f.getName();
        JsonKey jsonKey = f.getAnnotation(JsonKey.class);
        if(jsonKey != null) name = jsonKey.value();
        Class cClass = f.getType();

        try {
            // Dispatches on the declared field type. A float is read through getString and then
            // parsed with Float.parseFloat.
            if(cClass == String.class)
                return jsonObject.getString(name);
            else if(cClass == int.class)
                return jsonObject.getInt(name);
            else if(cClass == float.class)
                return Float.parseFloat(jsonObject.getString(name));
            else if(cClass == long.class)
                return jsonObject.getLong(name);
            else if(cClass == boolean.class)
                return jsonObject.getBoolean(name);
            else if(cClass == JSONObject.class)
                return jsonObject.getJSONObject(name);
            else if(cClass == List.class) {
            	// Lists arrive as an object keyed by "0", "1", ...
            	JSONObject jsonList = jsonObject.getJSONObject(name);
             	List resultList = new ArrayList();
             	
             	// Reads consecutive keys starting at "0" and stops at the first missing index, so
             	// keys "0", "1" and "3" give a list of two beans built as jsonKey.type().
             	for(int i=0;jsonList.has(String.valueOf(i));i++) {
                    JSONObject jsonItem = jsonList.getJSONObject(String.valueOf(i));
                    Object bean = getBean(jsonItem, jsonKey.type());
                    resultList.add(bean);
                }
             	return resultList;
            } else {
                // Any other type is first tried as a nested object inflated as that class; if that
                // throws, the raw JSON value is returned instead.
                try {
                    JSONObject jsonInner = jsonObject.getJSONObject(name);
                    return getBean(jsonInner, cClass);
                } catch(Exception e) {
                }

                return jsonObject.get(name);
            }
        } catch (JSONException exc) {
        }
        return null;
    }
}
