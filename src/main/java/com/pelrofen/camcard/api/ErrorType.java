/*
 * Result codes for the open API, each paired with a message resource; getString resolves that
 * message through the context's resources.
 */
package com.pelrofen.camcard.api;

import android.content.Context;

import com.pelrofen.BCRLite.R;

public enum ErrorType {
	OK(200, R.string.c_openapi_error_200),
	VERSION_UNMATCH(501, R.string.c_openapi_error_501),
	NETWORK_INVALID(511, R.string.c_openapi_error_511, true),
	SIGNATURE_INVALID(516, R.string.c_openapi_error_516, true),
	AUTHINFO_INVALID(616, R.string.c_openapi_error_616, true),

	CANCELED(300, R.string.c_openapi_error_300),
	REGNIZE_FAILED(301, R.string.c_openapi_error_301),
	ERROR_DEVICEID(100, R.string.c_openapi_error_100, true),
	ERROR_APPID(101, R.string.c_openapi_error_101, true),
	ERROR_APPKEY(102, R.string.c_openapi_error_102, true),
	ERROR_TIME_EXCEEDED(103, R.string.c_openapi_error_103, true),
	ERROR_DEVICE_EXCEEDED(104, R.string.c_openapi_error_104, true),
	ERROR_CARD_EXCEEDED(105, R.string.c_openapi_error_105, true),
	ERROR_SUBAPPKEY(106, R.string.c_openapi_error_106, true);

	public int code;
	private int stringId;
	@Deprecated public boolean shouldPrint;

	private ErrorType(int code, int stringId) {
		this(code, stringId, false);
	}

	/**
	 * The two-argument constructor passes false for shouldPrint.
	 */
	private ErrorType(int code, int stringId, boolean shouldPrint) {
		this.code = code;
		this.stringId = stringId;
		this.shouldPrint = shouldPrint;
	}

	/**
	 * True only for codes in the 200s, which among these constants is OK alone; e.g. 200/100 is 2,
	 * while 511/100 is 5.
	 */
	boolean isSuccess() {
		if (code / 100 == 2)
			return true;
		else
			return false;
	}

	public String getString(Context context) {
		return context.getResources().getString(stringId);
	}
}
