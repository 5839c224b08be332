/*
 * Supplies the tianshu library's Logger hooks. It picks the fastest of several servers by pinging
 * all of them in parallel, opens connections through the local HttpConnection wrapper, and routes
 * log calls to a named logger. The constructor turns off http.keepAlive for the whole process.
 * queryOauthToken returns null.
 */
package com.pelrofen.camcard.chat.service;

import com.pelrofen.tianshu.Logger;
import com.pelrofen.tianshu.TokenResult;

import java.io.IOException;
import java.util.Vector;

import log.Log2;

public class TianShuAdapter implements Logger {

	log.Logger log = Log2.getLogger("SEAdapter");
	
	public TianShuAdapter() {
		int osver = android.os.Build.VERSION.SDK_INT;
		System.setProperty("http.keepAlive", "false");
	}
	
	@Override
	public int selectFastest(Vector timeServers, int timeout) {
		// Stays -1 when the server list is null or empty.
		int index = -1;
		if (timeServers != null) {
			final int c = timeServers.size();
			if (c >= 1) {
				final int[] pingTimes = new int[c];
				final Thread[] threads = new Thread[c];
				for (int i = 0; i != c; ++i) {
			        String server = (String)timeServers.get(i) + "/ping";
					// Each slot starts at Integer.MAX_VALUE. A failed ping, or a non-200 answer,
					// leaves it there.
					pingTimes[i] = Integer.MAX_VALUE;
					Thread t = new Thread(new PingTask(server, timeout, pingTimes, i));
					threads[i] = t;
					t.start();
				}
				// all ping threads are waited for
				for (int i = 0; i != c; ++i) {
					try {
						threads[i].join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Starting below MAX_VALUE ensures a failed slot is never chosen. For example,
				// times [MAX, 120, 80] give index 2. If every ping fails, index ends at 0.
				int min = Integer.MAX_VALUE-1000;
				for (int i = 0; i != c; ++i) {
					if (pingTimes[i] < min) {
						min = pingTimes[i];
						index = i;
					}
				}
				if (index < 0) index = 0;
			}
		}
		return index;
	}

	@Override
	public com.pelrofen.tianshu.HttpConnection openConnection(String url, int timeoutMs, int type)
			throws IOException {
		return new HttpConnection(url, timeoutMs, type);
	}

	@Override
	public void log(int level, String msg, Throwable e) {
        // Levels 1, 2 and 3 map to error, info and debug. Any other level is dropped.
        switch (level) {
        case 1:
        	log.error("TianShuAPI", msg, e);
            break;
        case 2:
        	log.info("TianShuAPI", msg, e);
            break;
        case 3:
        	log.debug("TianShuAPI", msg, e);
            break;
        default:
            break;
        }
	}

	@Override
	public TokenResult queryOauthToken(String onlineDomain, String userId, String domain) {
		
		return null;
	}

}
