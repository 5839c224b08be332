/*
 * Base for JSON-built contact fields that carry a LABEL string and a numeric subType. The
 * constructor maps LABEL to a subType by reflection over public fields whose names contain
 * SUBTYPE_, and typeToLabel maps a type back to a label. A label with no matching field gives
 * SUBTYPE_CUSTOME (0), and that label is then returned as the custom label.
 */
package com.pelrofen.camcard.connections.entity;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class SimpleBaseData extends BaseJsonObj {

	public static final int SUBTYPE_CUSTOME = 0;
	public String LABEL;
	// 定制的label就用label
	protected int subType = -1;

	public SimpleBaseData(JSONObject jobj) {
		super(jobj);

		// LABEL holds whatever the superclass constructor left in it; a null LABEL matches no
		// suffix and gives SUBTYPE_CUSTOME.
		subType = labelToType(LABEL);
	}

	public String getCustomLabel() {
		if (subType == SUBTYPE_CUSTOME) {
			return LABEL;
		}
		return null;
	}

	/**
	 * 判断字符串是否为空
	 *
	 * @return 空（null/0长度） 返回true，非空返回false
	 */
	protected boolean isEmpty(String value) {
		if (value == null || value.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断姓名是不是西文
	 * @return true: 若name为西文.(也返回true, 若name为null或长度小于1) false: name为东亚语系
	 */
	protected boolean isWestChars(String name) {
		if (name == null || name.length() < 1)
			return true;

		byte[] bs = null;
		try {
			// UnicodeLittle writes a byte-order mark and then the char as little-endian UTF-16, so
			// a single char gives 4 bytes: the mark, then the low byte, then the high byte.
			bs = (name.substring(0, 1).getBytes("UnicodeLittle"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (bs == null) {
			return true;
		}
		if (bs.length == 1)
			return true;
		if (bs.length == 4) {
			int highByte;
			if (bs[3] < 0) {
				highByte = 256 + bs[3];
			} else
				highByte = bs[3];
			int lowByte;
			if (bs[2] < 0)
				lowByte = 256 + bs[2];
			else
				lowByte = bs[2];
			// Example: '张' (U+5F20) gives bytes FF FE 20 5F, so 0x5F*256+0x20 = 0x5F20 ≥ 0x2000
			// and the name is not Western; 'A' gives 0x0041 and counts as Western.
			int unicode = highByte * 256 + lowByte;

			if (unicode >= 0x2000) {
				return false;
			}

			return true;
		}
		return true;
	}

	public int labelToType(String LABEL) {
		try {
			Field[] fields = this.getClass().getFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				int pos = fieldName.indexOf("SUBTYPE_");
				if (pos != -1) {
					if (fieldName.substring(pos + "SUBTYPE_".length())
							.equals(LABEL)) {
						// Fields are checked in getFields order and the first suffix match wins;
						// getInt reads that constant's value.
						return field.getInt(this);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SUBTYPE_CUSTOME;
	}

	protected String typeToLabel(int type, String label) {
		if (type == SUBTYPE_CUSTOME) {
			return label;
		}
		try {
			Field[] fields = this.getClass().getFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				int pos = fieldName.indexOf("SUBTYPE_");
				if (pos != -1) {
					// getInt on a field that is not an int throws, which ends the whole search and
					// returns the given label.
					int fieldInt = field.getInt(this);
					if (fieldInt == type) {
						return fieldName.substring(pos + "SUBTYPE_".length());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return label;
	}

	public abstract String getValue();

}
