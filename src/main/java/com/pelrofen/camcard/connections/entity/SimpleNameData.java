/*
 * Name field that holds five parts in VALUE, in the order family, given, middle, prefix, suffix,
 * and joins them into one display name. The five-part constructor turns null parts into empty
 * strings; the JSON constructor sets no parts itself.
 */
package com.pelrofen.camcard.connections.entity;

import org.json.JSONObject;

public class SimpleNameData extends SimpleBaseData {
	public String[] VALUE;

	public SimpleNameData(JSONObject jobj) {
		super(jobj);
	}

	public SimpleNameData(String prefix, String family, String middle,
			String given, String suffix) {
		super(null);
		family = family == null ? "" : family;
		given = given == null ? "" : given;
		middle = middle == null ? "" : middle;
		prefix = prefix == null ? "" : prefix;
		suffix = suffix == null ? "" : suffix;

		VALUE = new String[] { family, given, middle, prefix, suffix };
	}

	@Override
	public String getValue() {
		return getForamtedName();
	}

	public String getGivenName() {
		if (VALUE == null) {
			return null;
		}
		return VALUE[1];
	}

	public String getFamilyName() {
		if (VALUE == null) {
			return null;
		}
		return VALUE[0];
	}

	public String getMiddleName() {
		if (VALUE == null) {
			return null;
		}
		return VALUE[2];
	}

	public String getPrefix() {
		if (VALUE == null) {
			return null;
		}
		return VALUE[3];
	}

	public String getSuffix() {
		if (VALUE == null) {
			return null;
		}
		return VALUE[4];
	}

	public String getForamtedName() {
		StringBuilder strbuf = new StringBuilder();
		// As name parts, these orders are prefix, family, middle, given, suffix and prefix, given,
		// middle, family, suffix.
		final int[] lastFirstOrder = new int[] { 3, 0, 2, 1, 4 };
		final int[] firstLastOrder = new int[] { 3, 1, 2, 0, 4 };
		final String fSplit = "";
		final String sSplit = " ";
		int[] order = lastFirstOrder;
		String split = fSplit;

		// Given-first order with a space is used only when both family and given pass isWestChars.
		// Example: family "Li", given "Ann" gives "Ann Li"; family "张", given "三" gives "张三" with
		// no separator.
		if (isWestChars(VALUE[0]) && isWestChars(VALUE[1])) {
			order = firstLastOrder;
			split = sSplit;
		}

		for (int element : order) {
			String curValue = VALUE[element];
			// Empty parts are skipped, so no separator is doubled or left at the start.
			if (!isEmpty(curValue)) {
				if (strbuf.length() > 0) {
					strbuf.append(split);
				}
				strbuf.append(curValue);
			}
		}

		return strbuf.toString();
	}
}
