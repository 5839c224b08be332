/*
 * Stores card-verification values in the default shared preferences under keys suffixed with the
 * current account's uid, so each account keeps its own set. The two image-path setters delete the
 * previously stored file before storing a new or empty path, so at most one file per key stays
 * referenced. Writes use commit, which blocks until they are written.
 */
package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;

import java.io.File;

public class VerifyCardPrefs {
	private static final String TAG = "ma";

	/**
	 * Returns null when nothing is stored under the key for the current account.
	 */
	public static String getVerifyPref(Context context, String pref) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				pref + getAccountKey(context), null);
	}

	/**
	 * Example: with "/a.jpg" stored, setting "/b.jpg" deletes /a.jpg and stores "/b.jpg"; setting
	 * "/a.jpg" again keeps the file; an empty value deletes it and stores the empty value.
	 */
	public static void setVerifyRawImagePath(Context context, String value) {
		/** Set raw image path **/
		if (TextUtils.isEmpty(value)
				|| (!value.equals(VerifyCardPrefs.getVerifyPref(context,
						"KEY_VERIFY_RAW_IMAGE_PATH_6.0")))) {
			deleteFile(VerifyCardPrefs.getVerifyPref(context,
					"KEY_VERIFY_RAW_IMAGE_PATH_6.0"));
		}
		putVerifyPref(context, "KEY_VERIFY_RAW_IMAGE_PATH_6.0", value);
	}

	public static void setVerifyCardToken(Context context, String value) {
		putVerifyPref(context, "KEY_VERIFY_CARD_TOKEN_6.0", value);
	}

	/**
	 * Same rule as setVerifyRawImagePath: the old file is deleted on change or on an empty value,
	 * then the new value is stored.
	 */
	public static void setVerifyCardImagePath(Context context, String value) {
		Util.info(TAG, "setVerifyTrimmedCardImage value=" + value);
		/** Set trimmed image path **/
		if (TextUtils.isEmpty(value)
				|| (!value.equals(VerifyCardPrefs.getVerifyPref(context,
						"KEY_VERIFY_CARD_IMAGE_PATH_6.0")))) {
			deleteFile(VerifyCardPrefs.getVerifyPref(context,
					"KEY_VERIFY_CARD_IMAGE_PATH_6.0"));
		}
		putVerifyPref(context, "KEY_VERIFY_CARD_IMAGE_PATH_6.0", value);
	}

	public static void setVerifyCardVcfPath(Context context, String value) {
		putVerifyPref(context, "KEY_VERIFY_CARD_VCF_6.0", value);
	}
	
	public static void putVerifyPref(Context context, String pref, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(pref + getAccountKey(context), value).commit();
	}
	
	/**
	 * The status is stored as an int under its own key, so getVerifyPref, which reads strings, is
	 * not used for it.
	 */
	public static void setVerifyCardStatus(Context context, int status) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putInt("KEY_VERIFY_CARD_STATUS_6.0" + getAccountKey(context), status).commit();
	}

	/**
	 * The account uid makes every key per-account, for example "KEY_VERIFY_CARD_TOKEN_6.0" plus
	 * the uid.
	 */
	private static String getAccountKey(Context context) {
		return ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
	}

	/**
	 * Returns false for an empty path or a failed delete; a failure is only logged, so callers go
	 * on either way.
	 */
	public static boolean deleteFile(String path) {
		boolean result = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			boolean del = file.delete();

			if (!del) {
				Util.d(TAG, "deleteOneFile path = " + path + " result = "
						+ del);
			}
			result = del;
		}
		return result;
	}
}
