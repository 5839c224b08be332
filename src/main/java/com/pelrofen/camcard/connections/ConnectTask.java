/*
 * Runnable that passes the given content to ConnectionApi to accept a recommendation; it keeps
 * only the content, not the activity.
 */
package com.pelrofen.camcard.connections;

import com.pelrofen.tianshu.connection.ConnectionApi;

class ConnectTask implements Runnable {
	final String content;

	ConnectTask(NewCardsActivity activity, String content) {
		this.content = content;
	}

	@Override
	public void run() {
		ConnectionApi.getInstance().acceptRecommendation(content);
	}
}
