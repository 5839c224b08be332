/*
 * Builds signed download URLs for a file key. The key plus the current time in milliseconds is
 * zero-padded to whole 16-byte blocks, encrypted with AES in CBC mode without padding, hex-encoded
 * and appended as sig_key to a server base URL. getDownloadUrl and getBackupDownloadUrl both wrap
 * buildDownloadUrl.
 */
package com.pelrofen.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.tianshu.TianShuAPI;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DownloadUrlUtil {
	/**
	 * aes key
	 */
	private static final byte[] keyBytes = new byte[] { 
		//input key here 
		};
	private static final byte[] ivBytes = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	/**
	 * Writes two lowercase hex digits per byte, high nibble first; >>>4 & 0xf drops sign
	 * extension, so byte -1 gives "ff". Null or empty input returns null, not "".
	 */
	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder("");
		if (buf != null && buf.length > 0) {
			for (int i = 0; i < buf.length; i++) {
				String hex = "0123456789abcdef";
				char[] ret = new char[2];
				ret[0] = hex.charAt((buf[i]>>>4)&0xf);
				ret[1] = hex.charAt(buf[i]&0xf);
				result.append(new String(ret));
			}
			return result.toString();
		}
		return null;
	}
	
	public static String getDownloadUrl(Context c, String fileKey) {
		if(TextUtils.isEmpty(fileKey)){
			return null;
		}
		String url = null;
		url = buildDownloadUrl(c, fileKey);
		// buildDownloadUrl returns null only for an empty key, which is screened above, so
		// appending "" never yields the text "null" here.
		return (url+"");
	}
	
	public static  String getBackupDownloadUrl(Context c, String fileKey) {
		if(TextUtils.isEmpty(fileKey)){
			return null;
		}
		String url = null;
		url = buildDownloadUrl(c, fileKey);
		return (url+"");
	}
	
	public static  String buildSignKey(String url){
		String mKey = "";
		StringBuilder sb = new StringBuilder();
		// The time suffix makes each call produce a different signature for the same key.
		sb.append(url).append(System.currentTimeMillis());
		String key = sb.toString();
		try {
			byte[] sourceBytes = key.getBytes();
			
			final int srcLength = sourceBytes.length;
			// NoPadding needs whole blocks: a 20-byte source leaves 4, so 12 zero bytes are added,
			// giving 32 bytes in, 32 out and 64 hex characters.
			int deltaOfLength = srcLength % 16;
			
			byte[] inputBytes = sourceBytes;
			if (deltaOfLength != 0) {
				deltaOfLength = 16 - deltaOfLength;
				inputBytes = new byte[srcLength + deltaOfLength];

				System.arraycopy(sourceBytes, 0, inputBytes, 0, srcLength);

				for (int i = 0; i < deltaOfLength; i++) {
					inputBytes[srcLength + i] = 0;
				}
			}
			final int encryptLength = inputBytes.length;

			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
			byte[] encryptByte = cipher.doFinal(inputBytes, 0, encryptLength);

			mKey = toHex(encryptByte);
		} catch(Exception e) {
			e.printStackTrace();
			mKey = "";
		}
		return mKey;
	}
	
	public static String buildDownloadUrl(Context context, String fileKey){
		if(TextUtils.isEmpty(fileKey)){
			return null;
		}
		String url = null;
		url = Util.useDefaultApiServer(context) ? 
				AppUrls.getBaseUrl() 
				: TianShuAPI.getUserInfo().getSAPI();
		// The hex signature uses only 0-9 and a-f, so it needs no URL escaping.
		url = url + "/downfile?sig_key=" + buildSignKey(fileKey);
		
		return url;
	}
}
