/*
 * Shows a help page in a web view sized to three fifths of the screen height, with a fail view
 * that covers load errors and retries the load when tapped; HintWebViewClient reads and updates
 * the counters below.
 */
package com.pelrofen.camcard.privatemsg;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.pelrofen.BCRLite.R;

public class SendPrivateMessageHintActivity extends Activity implements View.OnClickListener {

    WebView webView;
    View failView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_web_fail_root) {
            if(webView != null) {
                // Resetting both thresholds lets the reload's start and finish counts pass them;
                // left as they were, the reload's start could equal errorAtStart and bring the
                // fail view straight back.
                errorAtStart = -1;
                errorAtFinish = -1;
                webView.reload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_private_msg_hint);

        View rootView = findViewById(R.id.root);
        webView = (WebView) findViewById(R.id.webview);
        failView = findViewById(R.id.rl_web_fail_root);
        failView.setOnClickListener(this);

        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // For a 1920-pixel-tall screen the root becomes 1152 pixels tall.
        layoutParams.height = displayMetrics.heightPixels * 3 / 5;
        rootView.setLayoutParams(layoutParams);

        webView.setWebViewClient(new HintWebViewClient(this));
        webView.loadUrl("http://hint.example/send-private-msg");
    }

    // Page load counters; they decide whether the error view or the web view is shown.
    int errorAtStart = -1;
    int errorAtFinish = -1;
    int startCount = 0;
    int finishCount = 0;
    boolean pageFinished;
}
