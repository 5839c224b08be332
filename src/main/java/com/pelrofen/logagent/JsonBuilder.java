/*
 * Wraps one JSONObject with chainable add methods that return the builder itself; get hands back
 * the same live object, so later adds still change it.
 */
package com.pelrofen.logagent;

import org.json.JSONObject;

public class JsonBuilder {

	JSONObject json = new JSONObject();

	public JsonBuilder() {
		super();
	}

	public JsonBuilder add(String key, int value) {
		if(key!=null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public JsonBuilder add(String key, long value) {
		if(key!=null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	/**
	 * JSONObject rejects NaN and infinite doubles; the exception is printed and the key left
	 * unchanged.
	 */
	public JsonBuilder add(String key, double value) {
		if(key!=null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public JsonBuilder add(String key, boolean value) {
		if(key!=null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public JsonBuilder add(String key, String value) {
		if(key!=null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	/**
	 * A null key is skipped silently; a null value removes any existing entry for the key.
	 */
	public JsonBuilder add(String key, Object value) {
		if(key!=null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public JSONObject get() {
		return json;
	}

}
