/*
 * Holds the authorization grants for an API caller, read from a JSON string and written back under
 * the same keys, so new AuthInfo(info.toString()) reproduces the same field values. The String
 * constructor fills each field through opt helpers that fall back to fixed defaults.
 * makeClientFromServerAndIntent narrows these grants with a request's extras, and clone copies
 * every field.
 */
package com.pelrofen.camcard.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelrofen.camcard.PathConstants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo implements Serializable {

	private static final long serialVersionUID = -8677463043341132462L;
	public static final int PAID_VERSION = 0;
	public static final int FREE_VERSION = 1;
	public static final String EXTRA_AUTHINFO = "com.pelrofen.camcard.openapi.AuthInfo";

	public static final String KEY_SIGNATURE = "secret";
	public static final String KEY_CREDIT = "credit";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_VCF = "vcf";
	public static final String KEY_DEADLINE = "deadLine";
	public static final String KEY_ERROR = "error";
	public static final String KEY_SAVECARD = "saveCard";
	public static final String KEY_TRIME_ENHANCE = "trim_enhance";
	public static final String KEY_RETURNCROPIMAGE = "returnCropImage";

	public static final String KEY_MUSTLOGIN = "mustLogin";
	public static final String KEY_SHOWLOGO = "showLogo";
	public static final String KEY_FREE = "free";
	public static final String KEY_UPGRADE = "upgrade";
	public static final String KEY_ALLOWNUM = "allowNum";

	public String language = "";
	public String vcf = "";
	public String signature = "";
	public int credit;
	public long deadLine;
	public int saveCard;
	public int returnCorpImage;
	public int trim_enhance;

	public int error;

	public int mustLogin;
	public int showLogo;
	public int free;
	public int upgrade;
	public int allowNum;

	private AuthInfo() {
	}

	/**
	 * Unlike JSONObject.optInt, this uses getInt, which throws on a missing or non-numeric key;
	 * the exception is printed and defValue is returned. optLong and optString work the same way.
	 */
	private int optInt(JSONObject data, String key, int defValue) {
		try {
			return data.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}

	private long optLong(JSONObject data, String key, long defValue) {
		try {
			return data.getLong(key);
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}

	private String optString(JSONObject data, String key, String defValue) {
		try {
			return data.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}

	@Override
	protected Object clone() {
		AuthInfo clone = new AuthInfo();
		clone.credit = credit;
		clone.deadLine = deadLine;
		clone.error = error;
		clone.language = language;
		clone.returnCorpImage = returnCorpImage;
		clone.saveCard = saveCard;
		clone.signature = signature;
		clone.trim_enhance = trim_enhance;
		clone.vcf = vcf;

		clone.mustLogin = mustLogin;
		clone.showLogo = showLogo;
		clone.free = free;
		clone.upgrade = upgrade;
		clone.allowNum = allowNum;
		return clone;
	}

	/**
	 * Builds the grants for one request from this object and the caller's extras. credit,
	 * deadLine, error, signature, vcf and the five fields from mustLogin on are copied unchanged,
	 * while language, returnCorpImage, saveCard and trim_enhance are limited by the request.
	 */
	public AuthInfo makeClientFromServerAndIntent(Bundle extras) {
		AuthInfo authInfo = new AuthInfo();
		authInfo.credit = credit;
		authInfo.deadLine = deadLine;
		authInfo.error = error;

		String languages = "", requestLang = "";
		if (extras != null)
			requestLang = extras.getString("language");
		if (!TextUtils.isEmpty(requestLang))
			languages = requestLang;
		StringBuilder sb = new StringBuilder(languages);
		// An empty request takes the held language whole; a longer one is cut to the held length,
		// so charAt below stays in range.
		if (sb.length() == 0)
			sb.append(language);
		else if (sb.length() > language.length())
			sb.setLength(language.length());

		// A requested '1' survives only where the held string also has '1'; e.g. held "1010" and
		// request "11110" become "1111" and then "1010".
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == '1' && language.charAt(i) != '1')
				sb.setCharAt(i, '0');
		}
		authInfo.language = sb.toString();

		// The request can only lower returnCorpImage and trim_enhance, but saveCard takes the max.
		// Missing extras default to 0 for returnCorpImage and 1 for the other two, so saveCard is
		// then at least 1.
		authInfo.returnCorpImage = Math.min(returnCorpImage,
				extras != null ? extras.getInt(AuthInfo.KEY_RETURNCROPIMAGE, 0) : 0);
		authInfo.saveCard = Math.max(saveCard, extras != null ? extras.getInt(
				AuthInfo.KEY_SAVECARD, 1) : 1);
		authInfo.signature = signature;
		authInfo.trim_enhance = Math.min(trim_enhance,
				extras != null ? extras.getInt(AuthInfo.KEY_TRIME_ENHANCE, 1) : 1);
		authInfo.vcf = vcf;

		authInfo.mustLogin = mustLogin;
		authInfo.showLogo = showLogo;
		authInfo.free = free;
		authInfo.upgrade = upgrade;
		authInfo.allowNum = allowNum;
		return authInfo;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_CREDIT, credit);
			json.put(KEY_LANGUAGE, language);
			json.put(KEY_VCF, vcf);
			json.put(KEY_SIGNATURE, signature);
			json.put(KEY_DEADLINE, deadLine);
			json.put(KEY_SAVECARD, saveCard);
			json.put(KEY_RETURNCROPIMAGE, returnCorpImage);
			json.put(KEY_TRIME_ENHANCE, trim_enhance);
			json.put(KEY_ERROR, error);
			json.put(KEY_MUSTLOGIN, mustLogin);
			json.put(KEY_SHOWLOGO, showLogo);
			json.put(KEY_FREE, free);
			json.put(KEY_UPGRADE, upgrade);
			json.put(KEY_ALLOWNUM, allowNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public AuthInfo(String json) {
		JSONObject data = new JSONObject();
		try {
			// If parsing fails, data stays an empty object, so every field below takes its
			// default.
			data = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Missing keys give 1 for saveCard, trim_enhance, showLogo and free, and 0 for the other
		// ints and for deadLine.
		credit = optInt(data, KEY_CREDIT, 0);
		language = optString(data, KEY_LANGUAGE, "");
		// An absent or empty language becomes one '1' per entry of languageSettingKeys; e.g. five
		// keys give "11111".
		if (TextUtils.isEmpty(language)) {
			int len = PathConstants.languageSettingKeys.length;
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < len; i++) {
				sb.append("1");
			}
			language = sb.toString();
		}
		vcf = optString(data, KEY_VCF, "");
		signature = optString(data, KEY_SIGNATURE, "");
		deadLine = optLong(data, KEY_DEADLINE, 0);
		saveCard = optInt(data, KEY_SAVECARD, 1);
		returnCorpImage = optInt(data, KEY_RETURNCROPIMAGE, 0);
		trim_enhance = optInt(data, KEY_TRIME_ENHANCE, 1);
		error = optInt(data, KEY_ERROR, 0);

		mustLogin = optInt(data, KEY_MUSTLOGIN, 0);
		showLogo = optInt(data, KEY_SHOWLOGO, 1);
		free = optInt(data, KEY_FREE, 1);
		upgrade = optInt(data, KEY_UPGRADE, 0);
		allowNum = optInt(data, KEY_ALLOWNUM, 0);
	}

}
