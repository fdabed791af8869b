/*
 * Provides null-tolerant accessors over org.json that return a caller-supplied default instead of
 * throwing when the input is empty or malformed, lacks the key, or holds JSON null or a value of
 * the wrong type. Each typed getter has a String overload that parses the text and delegates to a
 * JSONObject overload, which checks json, key and isNull before reading. Primitive overloads box
 * their default and delegate to the boxed versions. Cascade methods walk nested levels by a path
 * of names, and map helpers convert between Java maps and JSON objects. Methods that fall back to
 * a default print the caught exception only while the shared static flag isPrintException is true.
 */
package com.dallatro.androidtounity.utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具。
 * 
 * 用于处理JSON解析时部分字段缺失，而引起的解析异常
 * 
 * 
 */
public class JSONUtils {

	/**
	 * 是否输出异常日志。
	 */
	public static boolean isPrintException = true;

	/**
	 * Throws so the class cannot be instantiated, even through reflection.
	 */
	private JSONUtils() {
		throw new AssertionError();
	}

	/**
	 * defaultValue must be non-null on every path that returns it, because the primitive return
	 * type unboxes it.
	 */
	public static boolean getBoolean(final String jsonStr, final String key,
			final Boolean defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getBoolean(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * org.json's getBoolean also accepts the strings "true" and "false"; other values such as 1
	 * throw, and defaultValue is returned.
	 */
	public static boolean getBoolean(final JSONObject json, final String key,
			final Boolean defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * Boxing the default selects the Double overload instead of recursing into this one. The
	 * result unboxes without risk, since that overload returns either a parsed number or this
	 * non-null default.
	 */
	public static double getDouble(final String jsonStr, final String key,
			final double defaultValue) {
		return getDouble(jsonStr, key, Double.valueOf(defaultValue));
	}

	public static double getDouble(final JSONObject json, final String key,
			final double defaultValue) {
		return getDouble(json, key, Double.valueOf(defaultValue));
	}

	public static Double getDouble(final String jsonStr, final String key,
			final Double defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;

		}

		try {
			return getDouble(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * getDouble accepts numbers and numeric strings such as "2.5"; non-numeric text falls back to
	 * defaultValue.
	 */
	public static Double getDouble(final JSONObject json, final String key,
			final Double defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * Boxing selects the Integer overload, whose result then unboxes to int.
	 */
	public static int getInt(final String jsonStr, final String key,
			final int defaultValue) {
		return getInt(jsonStr, key, Integer.valueOf(defaultValue));
	}

	public static int getInt(final JSONObject json, final String key,
			final int defaultValue) {
		return getInt(json, key, Integer.valueOf(defaultValue));
	}

	public static Integer getInt(final String jsonStr, final String key,
			final Integer defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getInt(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * getInt truncates fractional numbers, so 3.9 gives 3, and it also accepts numeric strings.
	 */
	public static Integer getInt(final JSONObject json, final String key,
			final Integer defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	public static JSONArray getJSONArray(final String jsonStr, final String key,
			final JSONArray defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getJSONArray(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	public static JSONArray getJSONArray(final JSONObject json,
			final String key, final JSONArray defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			return json.getJSONArray(key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * Drains the enumeration into a new array in order. A null or already-exhausted enumeration
	 * returns defaultValue rather than an empty array, and afterwards the enumeration is used up.
	 */
	public static JSONArray getJSONArrayFromList(
			final Enumeration<String> enumeration, final JSONArray defaultValue) {
		if (enumeration == null || !enumeration.hasMoreElements()) {
			return defaultValue;
		}
		try {
			final JSONArray jsonArray = new JSONArray();
			while (enumeration.hasMoreElements()) {
				jsonArray.put(enumeration.nextElement());
			}
			return jsonArray;
		} catch (final Exception e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * The JSONObject exists before the loop, so a null map or a failing put is caught and the
	 * empty or partly filled object is returned rather than null.
	 */
	public static JSONObject getJSONFromMap(Map<String, Object> map) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			for (String key : map.keySet()) {
				json.put(key, map.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 
	 * @param map
	 *            值是 Map，内层Map的值是 Object
	 * 
	 * @return
	 */
	public static JSONObject getJSONFromMapMapObject(
			Map<String, Map<String, Object>> map) {
		// Wraps each inner map in its own JSONObject under the outer key. A null inner map throws
		// at keySet, and the object built up to that point is returned.
		JSONObject json = null;
		try {
			json = new JSONObject();
			for (String key : map.keySet()) {
				Map<String, Object> values = map.get(key);
				Set<String> set = values.keySet();
				JSONObject js = new JSONObject();
				for (String key1 : set) {
					js.put(key1, values.get(key1));
				}
				json.put(key, js);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getJSONObject(final String jsonStr,
			final String key, final JSONObject defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getJSONObject(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	public static JSONObject getJSONObject(final JSONObject json,
			final String key, final JSONObject defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			return json.getJSONObject(key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	public static JSONObject getJSONObjectCascade(final String jsonStr,
			final JSONObject defaultValue, final String... names) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getJSONObjectCascade(new JSONObject(jsonStr), defaultValue,
					names);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * Each name moves one level deeper through getJSONObject. When a level is missing, that call
	 * returns defaultValue, and the walk continues inside defaultValue if it is non-null. Example:
	 * names a,b over {"a":{"b":{}}} return the inner empty object.
	 */
	public static JSONObject getJSONObjectCascade(final JSONObject json,
			final JSONObject defaultValue, final String... names) {
		if (json == null || ArrayUtils.isEmpty(names)) {
			return defaultValue;
		}
		JSONObject obj = json;
		for (final String name : names) {
			obj = getJSONObject(obj, name, defaultValue);
			if (obj == null) {
				return defaultValue;
			}
		}
		return obj;
	}

	/**
	 * Boxes the default so the Long overload is chosen; the result then unboxes to long.
	 */
	public static long getLong(final String jsonStr, final String key,
			final long defaultValue) {
		return getLong(jsonStr, key, Long.valueOf(defaultValue));
	}

	public static long getLong(final JSONObject json, final String key,
			final long defaultValue) {
		return getLong(json, key, Long.valueOf(defaultValue));
	}

	public static Long getLong(final String jsonStr, final String key,
			final Long defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getLong(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * getLong accepts numbers and numeric strings.
	 */
	public static Long getLong(final JSONObject json, final String key,
			final Long defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * Null text returns null, empty text returns a new empty HashMap, and unparseable text returns
	 * null because map is still null in the catch.
	 */
	public static Map<String, String> getMap(final String jsonStr,
			final String key) {
		if (jsonStr == null) {
			return null;
		}
		Map<String, String> map = null;
		if (jsonStr.length() == 0) {
			map = new HashMap<String, String>();
			return map;
		}
		try {
			return getMap(new JSONObject(jsonStr), key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return map;
		}
	}

	/**
	 * The key's value is read as text and parsed again, so it must hold an object or its JSON
	 * text. A missing key gives null text and therefore a null map.
	 */
	public static Map<String, String> getMap(final JSONObject json,
			final String key) {
		final String mapStr = getString(json, key, null);
		return parseKeyAndValueToMap(mapStr);
	}

	/**
	 * 获取JSON中的某个字段的值（取得Object）。
	 * 
	 * @param json
	 *            JSONObject
	 * @param key
	 *            字段名称
	 * @param defaultValue
	 *            默认值
	 * @return 字段值
	 */
	public static Object getObject(JSONObject json, String key,
			String defaultValue) {
		// The default is typed String, but any stored value is returned as its org.json type.
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			return json.get(key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	public static String getString(String jsonStr, String key,
			String defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getString(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * getString turns values that are not strings into text, so 5 becomes "5" and a nested object
	 * becomes its JSON text.
	 */
	public static String getString(JSONObject json, String key,
			String defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			return json.getString(key);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	public static String[] getStringArray(String jsonStr, String key,
			String[] defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getStringArray(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * A value that is not an array throws, and defaultValue is returned. An error on any element
	 * discards the partial array.
	 */
	public static String[] getStringArray(final JSONObject json,
			final String key, final String[] defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			final JSONArray jsonArray = json.getJSONArray(key);
			if (jsonArray == null) {
				return defaultValue;
			}
			final String[] array = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				array[i] = jsonArray.getString(i);
			}
			return array;
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * 递归查找字符串中对应的字段。
	 * 
	 * 注意：层级不要写错
	 * 
	 * @param json
	 *            字符串
	 * @param defaultValue
	 *            默认值
	 * @param names
	 *            名称（由上至下）
	 * @return 字段的值
	 */
	public static String getStringCascade(String json, String defaultValue,
			String... names) {
		if (StringUtils.isEmpty(json)) {
			return defaultValue;
		}
		// Each name reads a string field from the text of the previous step, so every intermediate
		// level is parsed again. When a field is missing, defaultValue becomes the text searched
		// by the next name. Example: names a,b over {"a":{"b":"x"}} return "x". An empty names
		// array returns the input text unchanged.
		for (String name : names) {
			json = getString(json, name, defaultValue);
			if (json == null) {
				return defaultValue;
			}
		}
		return json;
	}

	/**
	 * 递归查找JSONObject中的字段。
	 * 
	 * 注意：层级不要写错
	 * 
	 * @param json
	 *            JSONObject
	 * @param defaultValue
	 *            默认值
	 * @param names
	 *            名称（由上至下）
	 * @return 字段的值
	 */
	public static String getStringCascade(JSONObject json, String defaultValue,
			String... names) {

		// Serializes the object and reuses the string lookup. Empty names return defaultValue
		// here, whereas the String overload returns its input.
		if (json == null || ArrayUtils.isEmpty(names)) {
			return defaultValue;
		}
		String value = json.toString();
		for (String name : names) {
			value = getString(value, name, defaultValue);
			if (value == null) {
				return defaultValue;
			}
		}
		return value;
	}

	public static List<String> getStringList(final String jsonStr,
			final String key, final List<String> defaultValue) {
		if (StringUtils.isEmpty(jsonStr)) {
			return defaultValue;
		}
		try {
			return getStringList(new JSONObject(jsonStr), key, defaultValue);
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * Elements are converted with getString, so the numbers 1,2 become "1","2". Any failure
	 * discards the partial list.
	 */
	public static List<String> getStringList(final JSONObject json,
			final String key, final List<String> defaultValue) {
		if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
			return defaultValue;
		}
		try {
			final JSONArray jsonArray = json.getJSONArray(key);
			if (jsonArray == null) {
				return defaultValue;
			}
			final List<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
			return list;
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * 将JSON对象字符串解析成Map，值取字符串。
	 * 
	 * @param str
	 *            JSON对象字符串
	 * @return map
	 */
	public static Map<String, String> parseKeyAndValueToMap(final String str) {
		// Returns null, not an empty map, for empty or malformed text.
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		try {
			return parseKeyAndValueToMap(new JSONObject(str));
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Values are stored as text, with "" for JSON null because that is the default passed to
	 * getString. So {"n":5,"m":null} offers n="5" and m="" to MapUtils.putMapNotEmptyKey.
	 */
	public static Map<String, String> parseKeyAndValueToMap(final JSONObject json) {
		if (json == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			MapUtils.putMapNotEmptyKey(map, key, getString(json, key, ""));
		}
		return map;
	}

	/**
	 * 将JSON对象字符串解析成Map，值取Object。
	 * 
	 * @param str
	 *            JSON对象字符串
	 * @return map
	 */
	public static Map<String, Object> parseKeyAndValueToMapObject(final String str) {
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		try {
			return parseKeyAndValueToMapObject(new JSONObject(str));
		} catch (JSONException e) {
			if (isPrintException) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Values keep their org.json types, such as a nested JSONObject or JSONArray or a boxed
	 * number. A JSON null becomes "" through getObject's default.
	 */
	public static Map<String, Object> parseKeyAndValueToMapObject(
			final JSONObject json) {
		if (json == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			MapUtils.putMapObjectNotEmptyKey(map, key, getObject(json, key, ""));
		}
		return map;
	}
}
