/*
 * Builds WebViewActivity from intents that carry a target URL and extras for a bottom OK button.
 * It checks the URL the WebView shadow last loaded and what the OK button does. The second test
 * sets the static pendingOkListener before building, recreates the activity, and checks that
 * exactly one fragment and one listener call remain.
 */
package com.pelrofen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The app's web page screen shows the page it is given, and its bottom OK button answers RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pageWithOkButtonLoadsTheUrlAndOkClosesWithOk() {
        // The URL is only compared with what the WebView shadow records as loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("targeturl", "http://127.0.0.1:9/report")
                .putExtra("EXTRA_KEY_BOTTOM_BUTTON_LABEL_OK", R.string.ok)
                .putExtra("isshowbottombtn", true)
                .putExtra("isshowmoremenu", false);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Idles the main looper so that a load posted during setup runs before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:9/report", shadowOf(web).getLastLoadedUrl());
        View ok = activity.findViewById(R.id.bt_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertTrue(activity.isFinishing());
        // Clicking OK finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRecreatedPageKeepsOneWebViewAndItsOkListener() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("targeturl", "http://127.0.0.1:9/report")
                .putExtra("EXTRA_KEY_BOTTOM_BUTTON_LABEL_OK", R.string.ok)
                .putExtra("isshowbottombtn", true);
        List<Activity> clicked = new ArrayList<>();
        // pendingOkListener is static, so it is set before the activity is built, and the listener
        // records the activity it is called with.
        WebViewActivity.pendingOkListener = (context, view) -> clicked.add(context);
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, intent).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // A single fragment after recreation shows that no second page fragment was added on top
        // of the restored one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        WebView web = controller.get().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:9/report", shadowOf(web).getLastLoadedUrl());
        controller.get().findViewById(R.id.bt_ok).performClick();
        // The count is read after destroy, so one click must give exactly one listener call,
        // teardown included.
        controller.destroy();
        assertEquals(1, clicked.size());
    }
}
