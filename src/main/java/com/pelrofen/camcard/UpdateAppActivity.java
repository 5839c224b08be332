/*
 * Checks a remote update service and lets the user open the download link it returns.
 * buildQueryParams collects device, locale and install data into a query string. fetchUpdateUrl
 * sends that string over HTTP(S) and reads the answer from response headers, and queryUpdateUrl
 * chains the two for callers outside the activity. The activity builds the query in onCreate and
 * hands it to an UpdateCheckTask. The OK button opens downloadUrl in a viewer; Cancel and
 * onDestroy both cancel the task.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.log.LogAgent2;

public class UpdateAppActivity extends Activity implements android.view.View.OnClickListener {

	/**
	 * Static and shared by the static helpers, so requests made through queryUpdateUrl log under
	 * the same tag as the activity.
	 */
	final static Logger log = LoggerFactory.getLogger("UpdateAppActivity");
	UpdateCheckTask updateTask;
	View loadingView;
	TextView messageView;
	Button cancelButton;
	Button confirmButton;
	String downloadUrl;
	/**
	 * Taken once, at class load, from the platform default and installed on each HTTPS connection
	 * that openConnection returns.
	 */
	final static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
    /**
     * Creates the connection object without connecting. An "https" scheme, in any letter case,
     * yields an HttpsURLConnection carrying hostnameVerifier; any other scheme yields a plain
     * HttpURLConnection.
     */
    public static HttpURLConnection openConnection(URL url)
            throws IOException {
        // setFollowRedirects is static, so this turns off automatic redirects for every
        // HttpURLConnection created afterwards, not just this one. A 3xx reply therefore reaches
        // fetchUpdateUrl as a non-200 code.
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection result;
        String protocol = url.getProtocol();
        if (protocol.toLowerCase().equals("https")) {
        	HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        	connection.setHostnameVerifier(hostnameVerifier); 
        	result = connection;
        } else {
            result = (HttpURLConnection) url.openConnection();
        }
        return result;
    }
	
	/**
	 * Returns the update download URL, "N/A" when there is none, or null on failure.
	 */
	public static String queryUpdateUrl(Context context, String operation) {
		
		String params = buildQueryParams(context, operation);

		return fetchUpdateUrl(params);
	}

	private static String buildQueryParams(Context context, String operation) {

		StringBuffer sb = new StringBuffer();		
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String id = sp.getString("ID", null);
		
		String installTime =  sp.getString("install_time", null);
		//TelephonyManager
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, so a fixed digit string is sent instead and the IMEI
		// parameter is never empty.
		String imei = tm.getDeviceId();
		if(imei == null){
			imei = "000000000000000";
		}
		
		// The first call stores the current date as yyyyMMdd and later calls reuse it, so D is the
		// first query's date rather than the date of each request.
		if (installTime == null) {
			installTime = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
			sp.edit().putString("install_time", installTime).commit();
		}

		// Only P, PL, LANG, PV and M go through URLEncoder; the other values are appended as they
		// are.
		// ID becomes the text "null" when none was saved. PL is "Android" plus the release, e.g.
		// "Android4.4".
		sb.append("?ID=" + id)
			.append("&D=" + installTime)
			.append("&P=" + URLEncoder.encode(context.getString(StringIds.app_id)))
			.append("&PL=Android" + URLEncoder.encode(Build.VERSION.RELEASE))
			.append("&LANG=" + URLEncoder.encode(Locale.getDefault().toString()))
			.append("&PV=" + URLEncoder.encode(context.getString(StringIds.app_ver)))
			.append("&M=" + URLEncoder.encode(Build.MODEL))
			.append("&VE=" + BcrApplication.vendor)
			.append("&N=" + tm.getSimOperator())
			.append("&L=" + tm.getNetworkCountryIso())
			.append("&OP=" + operation)
			.append("&IMEI=" + imei);
		return sb.toString();
	}

	/**
	 * Returns the X-IS-Update-URL header value on a 200 reply. It returns "N/A" when that header
	 * is absent or already "N/A", or when the reply is not 200, and null when the request throws.
	 * When a real URL comes back, it also copies the note and version headers into
	 * BcrApplication's static fields.
	 */
	static String fetchUpdateUrl(String params) {
		
		String durl;
		HttpURLConnection conn = null;
		
		try {
			String url = "https://updates.example/query_updates" + params;
			
			URL reqUrl = new URL(url);
			
			log.debug("url=" + url);
		
			conn = openConnection(reqUrl);
			int rescode = conn.getResponseCode();
			// Any other code, redirects included, is treated as "no update" rather than as a
			// failure, so it never yields null.
			if (rescode == 200) {  
			    // Received	
			    durl = conn.getHeaderField("X-IS-Update-URL"); 
			    conn.disconnect();
			    
			    log.debug("durl=" + durl);
			    
			    if (durl == null || durl.equals("N/A")) {
			    	durl = "N/A";
			    } else {
			    	int importance = conn.getHeaderFieldInt("X-IS-Importance", -1);
			    	BcrApplication.updateNote = conn.getHeaderField("X-IS-Update-Note");
			    	BcrApplication.updateVersion = conn.getHeaderField("X-IS-Update-Version");
			    }
			} else {
				// error
				String ec = conn.getHeaderField("ErrorCode");
				log.debug("check update", "error: " + ec);
				durl = "N/A";
				conn.disconnect();
			} 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			durl = null;
		} catch (NoSuchFieldError e) {
			e.printStackTrace();
			durl = null;
		} catch (IOException e) {
			e.printStackTrace();
			durl = null;
		} finally {
			// Runs on every path, including those that already disconnected, and is the only
			// disconnect when getResponseCode throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return durl;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Does nothing while downloadUrl is null, so tapping OK leaves the dialog open until a URL
		// is known.
		if (id == ViewIds.ok_button) {
			if (downloadUrl != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(downloadUrl)));
				finish();
			}
		} 
		else if (id == ViewIds.cancel_button) {
			// The task is cancelled before finishing; onDestroy cancels it again, which covers
			// exits that bypass this button.
			updateTask.cancel(true);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(LayoutIds.update_dialog);
		
		LogAgent2.logAction(2006);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
	            android.R.drawable.ic_dialog_alert);
		
		loadingView = findViewById(ViewIds.loading);
		
		cancelButton = (Button)findViewById(ViewIds.cancel_button);
		confirmButton = (Button)findViewById(ViewIds.ok_button);
		messageView = (TextView)findViewById(ViewIds.message);
		
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		messageView.setVisibility(View.GONE);
		
		// Built on the main thread, so the preference read and any first-run install_time commit
		// finish before the task starts; the task receives only the finished string.
		String params = buildQueryParams(this, "update");
		updateTask = new UpdateCheckTask(this);
		updateTask.execute(params);
	}

	@Override
	protected void onDestroy() {
		updateTask.cancel(true);
		super.onDestroy();
	}
	
}
