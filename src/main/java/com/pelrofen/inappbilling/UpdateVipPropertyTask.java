/*
 * Background thread that POSTs purchase data to a billing server, with the URL-encoded signature
 * in the query string. It shows a success toast only when the server answers 200. Exceptions are
 * printed and swallowed, and the connection is always disconnected in finally.
 */
package com.pelrofen.inappbilling;

import android.util.Log;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class UpdateVipPropertyTask extends Thread
{
    final BillingService service;
    final String signature;
    final String data;

    UpdateVipPropertyTask(BillingService serv, String sig, String da)
    {
        service = serv;
        signature = sig;
        data = da;
    }
    
    @Override
    public void run() 
    {
        boolean success = false;  
        HttpURLConnection hc = null;
        try
        {
        	// URL-encoding as UTF-8 keeps characters such as '+' or '=' in the signature intact
        	// inside the query.
        	String u = "https://api.billing-server.example/purchase/update_vip_property?referer=google_play&signature=" + URLEncoder.encode(signature, "UTF-8");  
	        Log.d("updateVipProperty", "updateVipProperty() url=" + u);  
	          
	        URL url = new URL(u);  
	        // This is a static setting, so it applies to every HttpURLConnection created
	        // afterwards in the process, not just this one.
	        HttpURLConnection.setFollowRedirects(false);  
			hc = (HttpURLConnection)url.openConnection();
	        hc.setRequestMethod("POST");  
	        hc.setDoInput(true);  
	        hc.setDoOutput(true);  
	        // Connect and read each time out after 5000 ms.
	        hc.setConnectTimeout(5 * 1000);  
	        hc.setReadTimeout(5 * 1000);  
	          
	        OutputStream os = hc.getOutputStream();  
	        os.write(data.getBytes("UTF-8"));  
	        os.flush();  
	        os.close();  
	          
	        // Reading the status finishes the request; 200 marks success.
	        int responseCode = hc.getResponseCode();  
	        Log.d("updateVipProperty", "updateVipProperty() responseCode=" + responseCode);  
	        if (responseCode == 200) 
	        {  
	            success = true;  
	        }   
	        else if (responseCode == 406) 
	        {
	        	// On 406 the server's error header is logged, defaulting to 0 if it is absent or
	        	// not an integer.
	        	Log.d("updateVipProperty", "X-IS-Error-Code=" + hc.getHeaderFieldInt("X-IS-Error-Code", 0));
	        }
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        finally
        {
        	if (hc != null)
        		hc.disconnect();
        }
        
        // Any non-200 status or exception leaves success false, so nothing is shown.
        if (success)
        {
            try
            {
            	// Any exception while showing the toast is printed and ignored.
            	Toast.makeText(service.getApplicationContext(), "Congrats! You' ve purchased successfully.", Toast.LENGTH_LONG).show();
			}
            catch (Exception e)
            {
				e.printStackTrace();
			}
        }
    }

}
