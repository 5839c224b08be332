/*
 * Downloads the product JSON from the application's product URL on the calling thread and passes
 * it to delegate.mHandler. A 200 response is read fully into a string and posted as message 5. Any
 * other status, or any exception, posts empty message 4 instead. Both streams are closed in the
 * finally block whatever happened, and a failed close is only printed.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BalanceRefreshTask implements Runnable {
    final CloudSettingDelegate delegate;

    BalanceRefreshTask(CloudSettingDelegate cloudSettingDelegate) {
        delegate = cloudSettingDelegate;
    }

    @Override
    public void run() {
        String url = ((BcrApplication) delegate.getApplicationContext()).getProductJsonUrl();
        Util.info("CloudSettingDelegate", (new StringBuilder()).append("product url=").append(url).toString());
        ByteArrayOutputStream bytearrayoutputstream;
        InputStream inputstream;
        byte abyte0[];
        bytearrayoutputstream = null;
        inputstream = null;
        abyte0 = null;
        String s = null;
        try {
            HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url)).openConnection();
            // Caching is turned off so the response is not served from a cache.
            httpurlconnection.setUseCaches(false);
            int i = httpurlconnection.getResponseCode();
            Util.info("CloudSettingDelegate", (new StringBuilder()).append("code=").append(i).toString());
            if (i == 200) {
	            inputstream = httpurlconnection.getInputStream();
	            bytearrayoutputstream = new ByteArrayOutputStream();
	            abyte0 = new byte[1024];
            	int nRead = -1;
            	// Copies in 1024-byte chunks until read returns -1, so a body of any length ends
            	// up whole in the output stream.
            	while(-1 != (nRead = inputstream.read(abyte0))) {
		            bytearrayoutputstream.write(abyte0, 0, nRead);
	            }
	            abyte0 = bytearrayoutputstream.toByteArray();
	            // Decoded with the platform default charset.
	            s = new String(abyte0);
	            Util.info("CloudSettingDelegate", (new StringBuilder()).append("json=").append(s).toString());
	            // Posted at the front of the queue, so the product data is handled before messages
	            // already waiting there.
	            delegate.mHandler.sendMessageAtFrontOfQueue(delegate.mHandler.obtainMessage(5, s));
            } else {
            	Util.d("CloudSettingDelegate", (new StringBuilder()).append("load dps product code=").append(i).toString());
	            delegate.mHandler.sendEmptyMessage(4);
            }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Util.d("CloudSettingDelegate", (new StringBuilder()).append("query dps product list failed!\n").append(e.getMessage()).toString());
	    	delegate.mHandler.sendEmptyMessage(4);
	    } finally {
	    	if (inputstream != null) {
	        	try {
					inputstream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        if (bytearrayoutputstream != null) {
	        	try {
					bytearrayoutputstream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }
            
    }
}
