/*
 * Adds shared timestamp fields and reflection-based conversion between an entity and a JSON-style
 * string. Both methods look only at fields declared on the runtime class of t and on its direct
 * superclass. They reach those fields through accessor methods whose names WheelUtils builds from
 * the field names.
 */
package cn.belnovia.model;

import cn.belnovia.utils.WheelUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class Entity extends ModelBase {

	private String timestamp;
	private String timestamp_update;

	public String getTimestamp_update() {
		return timestamp_update;
	}

	public void setTimestamp_update(String timestamp_update) {
		this.timestamp_update = timestamp_update;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String valueToDictionary(Object t) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		Class clazz = t.getClass();
		boolean tag = false;
		// A field named CREATOR in any letter case is skipped here but not in the superclass loop.
		// Every other field needs a public no-argument method with the derived name, or getMethod
		// throws.
		for (Field field : clazz.getDeclaredFields()) {
			if (field.getName().equalsIgnoreCase("CREATOR"))
				continue;
			Object result = clazz.getMethod(
					WheelUtils.getMethodName(field.getName())).invoke(t);

			if (result != null) {
				sb.append("\"").append(field.getName()).append("\":")
						.append("\"").append(result).append("\",");
				tag = true;
			}
		}
		clazz = clazz.getSuperclass();
		for (Field field : clazz.getDeclaredFields()) {
			Object result = clazz.getMethod(
					WheelUtils.getMethodName(field.getName())).invoke(t);
			if (result != null) {
				sb.append("\"").append(field.getName()).append("\":")
						.append("\"").append(result).append("\",");
				tag = true;
			}
		}
		// Drops the trailing comma; with no non-null values the result is "{}". Fields a="x" and
		// b=null give {"a":"x"}.
		if (tag)
			sb = sb.deleteCharAt(sb.length() - 1);

		sb.append("}");
		return sb.toString();
	}

	@Override
	public Object valueFromDictionary(JSONObject jo, Object t) throws Exception {
		Class clazz = t.getClass();
		for (Field field : clazz.getDeclaredFields()) {
			// Only keys present in the JSON are applied, each through a setter that must take one
			// String. Values are read with getString.
			if (jo.has(field.getName()))
				clazz.getMethod(WheelUtils.SetMethodName(field.getName()),
						String.class).invoke(t, jo.getString(field.getName()));
		}
		clazz = clazz.getSuperclass();
		for (Field field : clazz.getDeclaredFields()) {
			if (jo.has(field.getName()))
				clazz.getMethod(WheelUtils.SetMethodName(field.getName()),
						String.class).invoke(t, jo.getString(field.getName()));
		}
		return t;

	}

}
