/*
 * Fills a shared query result from one response: the body text becomes its folder path, and four
 * response headers supply its revision, mobile state, folder id and folder name.
 */
package com.pelrofen.tianshu;

import java.io.IOException;

final class AccountStateRequest extends TianShuAPI.ResponseHandler {
	final TianShuAPI.QueryKeyResult accountInfo;

	AccountStateRequest(TianShuAPI.QueryKeyResult accountResult) {
		accountInfo = accountResult;
	}

	@Override
	public void onResponse(HttpConnection connection, int conn) {
		// The IOException is only printed, so the header fields below are still copied even when
		// the body could not be read.
		try {
			accountInfo.setFolderPath(TianShuAPI.readStreamToString(connection.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		accountInfo.setRevision(connection.getHeaderFieldInt("X-IS-Email-State", -1));
		accountInfo.mobileState = connection.getHeaderFieldInt("X-IS-Mobile-State", -1);
		accountInfo.setFolderId(connection.getHeaderField("X-IS-Products"));
		accountInfo.setFolderName(connection.getHeaderField("X-IS-Bound-Account"));
	}
}
