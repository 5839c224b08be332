/*
 * Sends SDK log lines under the ISSOCKET tag: info for DEBUG, warning for any other level.
 */
package com.pelrofen.issocket;

import com.pelrofen.camcard.chat.ChatMediaUtils;

public class ISSocketSDKLoger {
	final static int DEBUG = 1;
	public static void issocketsdklog(int level, String st)
	{
		if (level == DEBUG)
			ChatMediaUtils.logInfo("ISSOCKET", st);
		else
			ChatMediaUtils.logWarn("ISSOCKET", st);
	}
}
