/*
 * Blocking download-progress screen. It starts a download of the URI from the intent through the
 * shared DownloadUtil, registers itself for progress callbacks and forwards each update to a
 * Handler for display. It closes when DownloadManager reports success or failure. The close icon
 * is shown only when the download is not forced, and back presses and outside touches do not close
 * it.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.util.DownloadUtil;

public class DownLoadingActivity extends Activity implements View.OnClickListener, DownloadUtil.DownloadProgressListener
{
    ProgressBar progressBar = null;
    private Handler mHandler = new DownloadProgressHandler(this);
    TextView sizeText = null;
    TextView percentText = null;
    private DownloadUtil mDownloadUtil = null;
    /**
     * Defaults to true, matching the intent extra's default, so the close icon stays hidden unless
     * the caller passes false.
     */
    private boolean isForceDownload = true;
    private ImageView close_download_iv;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_iv) {
            // Logs the user action with the time in seconds before closing.
            CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000, 110062, null);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // setFinishOnTouchOutside exists only from API 11, hence the version check.
            setFinishOnTouchOutside(false);
        }
        setContentView(R.layout.ac_downloading);

        progressBar = (ProgressBar) findViewById(R.id.pb_downloading);
        sizeText = (TextView) findViewById(R.id.tv_download_size);
        percentText = (TextView) findViewById(R.id.tv_percent_size);
        close_download_iv = (ImageView) findViewById(R.id.close_iv);
        close_download_iv.setOnClickListener(this);

        mDownloadUtil = DownloadUtil.getInstance(this.getApplicationContext());
        mDownloadUtil.registerProgressListener(this);
        Intent intent = getIntent();
        String uriString = intent.getStringExtra("EXTRA_DOWNLOAD_URI");
        isForceDownload = intent.getBooleanExtra("EXTRA_DOWNLOAD_FORCE",true);
        if(!isForceDownload){
            close_download_iv.setVisibility(View.VISIBLE);
        } else{
            close_download_iv.setVisibility(View.GONE);
        }
        // With no URI, installApk is given the empty value and the process is then killed, so
        // nothing after this call runs.
        if (TextUtils.isEmpty(uriString))
        {
            DownloadUtil.installApk(this, uriString);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            mDownloadUtil.startDownload(Uri.parse(uriString));
        }
    }

    /**
     * The empty body keeps back presses from leaving the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops DownloadUtil's observation when the screen goes away.
        mDownloadUtil.unregisterObserver();
    }

    @Override
    public void onProgress(int transferredBytes, int totalBytes, int statusCode)
    {
        // Message 100 carries the transferred and total byte counts in arg1 and arg2.
        mHandler.sendMessage(mHandler.obtainMessage(100, transferredBytes, totalBytes));
        // Either final state closes the screen, after the last progress message has been queued.
        if (statusCode == DownloadManager.STATUS_SUCCESSFUL
                || statusCode == DownloadManager.STATUS_FAILED)
        {
            finish();
        }
    }
}
