/*
 * Copies a Parse object into a serializable map of values. The constructor stores the object id
 * and timestamps under underscore keys, copies supported field values, and nests user objects as
 * proxies. Typed getters read the map back and fall back to defaults for missing keys.
 */
package com.evnenex.skinsupportlib;

import com.evnenex.fsutilities.FSParseUser;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ParseProxyObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private HashMap<String, Object> values;

	public ParseProxyObject(ParseObject object) {

		values = new HashMap<String, Object>();

		values.put("_objectId", object.getObjectId());
		values.put("_createdAt", object.getCreatedAt());
		values.put("_updatedAt", object.getUpdatedAt());

		for (String s : object.keySet()) {
			Class<?> type = object.get(s).getClass();

			// Matching is by exact class, so any other value type, such as Double, Date or a list,
			// is not copied.
			if (type == byte[].class || type == String.class || type == Integer.class || type == Boolean.class) {
				values.put(s, object.get(s));
			} else if (type == ParseUser.class || type == FSParseUser.class) {
				// A user field becomes a nested proxy, which getParseUser reads back.
				ParseProxyObject user = new ParseProxyObject((ParseObject) object.get(s));
				values.put(s, user);
			} else {
				// Not yet handling this variable type
			}
		}
	}

	public HashMap<String, Object> getValues() {
		return values;
	}

	public void setValues(HashMap<String, Object> values) {
		this.values = values;
	}

	/**
	 * Each getter returns a default when its key is absent: an empty string, 0, false, an empty
	 * array or null. A present key that holds another type throws ClassCastException.
	 */
	public String getString(String key) {
		if (has(key)) {
			return (String) values.get(key);
		} else {
			return "";
		}
	}

	public int getInt(String key) {
		if (has(key)) {
			return (Integer) values.get(key);
		} else {
			return 0;
		}
	}

	public Boolean getBoolean(String key) {
		if (has(key)) {
			return (Boolean) values.get(key);
		} else {
			return false;
		}
	}

	public byte[] getBytes(String key) {
		if (has(key)) {
			return (byte[]) values.get(key);
		} else {
			return new byte[] {};
		}

	}

	public ParseProxyObject getParseUser(String key) {

		if (has(key)) {
			return (ParseProxyObject) values.get(key);
		} else {
			return null;
		}

	}

	public String getObjectId() {

		if (has("_objectId")) {
			return (String) values.get("_objectId");
		} else {
			return null;
		}

	}

	public Date getCreatedAt() {
		if (has("_createdAt")) {
			return (Date) values.get("_createdAt");
		} else {
			return null;
		}
	}

	/**
	 * Reads the _updatedAt key written by the constructor.
	 */
	public Date getModifiedAt() {
		if (has("_updatedAt")) {
			return (Date) values.get("_updatedAt");
		} else {
			return null;
		}
	}

	public Boolean has(String key) {
		return values.containsKey(key);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object object) {
		values.put(key, object);
	}

}
