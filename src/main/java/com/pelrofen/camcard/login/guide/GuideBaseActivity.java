/*
 * Provides the shared base for login-guide screens: content is laid out full-screen under a
 * transparent status bar, and a custom top bar replaces the inherited toolbar. A subclass calls
 * setContentView and then initTopBar, which reads LoginGuideCache to decide whether the back and
 * skip controls show. Skip runs confirmSkip, which may ask for confirmation before exitToMain
 * records a step in the cache and returns to MainActivity. Back is honoured only while the back
 * icon is visible, so the icon's visibility also gates the hardware back key.
 */
package com.pelrofen.camcard.login.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tsapp.BaseActivity;

import display.DisplayUtil;

public class GuideBaseActivity extends BaseActivity {
    protected TextView skipText;
    private ImageView backIcon;
    private LinearLayout statusBarLayout;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, which is why it
        // comes ahead of super.onCreate and any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is laid out under a see-through status bar; initTopBar pads the top bar for it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The shared toolbar (made by setContentView) is hidden, because guide screens draw their
        // own top bar in initTopBar.
        getToolbar().setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView, because it looks up rl_status_bar, iv_back and tv_skip in the
     * inflated layout. The bar grows by the status bar height and is padded at the top by the same
     * amount, so its own content stays below the status bar; a 48 px bar under a 24 px status bar
     * becomes 72 px with 24 px of top padding.
     */
    public final void initTopBar(int startStep) {
        LinearLayout.LayoutParams params;
        statusBarLayout = findViewById(R.id.rl_status_bar);
        params = (LinearLayout.LayoutParams) statusBarLayout.getLayoutParams();
        params.height += Util.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);
        statusBarLayout.setPadding((int) DisplayUtil.dpToPx(12), Util.getStatusBarHeight(this), Math.round(DisplayUtil.dpToPx(16)), 0);

        backIcon = findViewById(R.id.iv_back);
        skipText = findViewById(R.id.tv_skip);
        // In the new create-card flow skip is hidden and back is always shown; otherwise skip is
        // shown and back is hidden only when startStep is 0.
        skipText.setVisibility(LoginGuideCache.getInstance().isInCreateCardNewProcess ? View.GONE : View.VISIBLE);

        if (LoginGuideCache.getInstance().isInCreateCardNewProcess) {
            backIcon.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(startStep == 0 ? View.GONE : View.VISIBLE);
        }
        // Both controls go through overridable methods, so a subclass's onBackPressed or
        // confirmSkip also handles taps on these icons.
        backIcon.setOnClickListener(v -> onBackPressed());
        skipText.setOnClickListener(v -> confirmSkip());
    }

    /**
     * A confirmation dialog appears only when the cached step is not 0 and the guide is not in
     * digital-guide mode; in every other case the user leaves at once.
     */
    protected void confirmSkip() {
        if (LoginGuideCache.getInstance().getStep() != 0 &&
                !LoginGuideCache.getInstance().isDigitalGuideMode()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.cc_base_6_19_guide_quit_warming)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        LogAgent.action("CCCreateDigitalCardOS", "click_confirm_to_leave", null);
                        exitToMain();
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.cancel, new LeaveCancelListener())
                    .create().show();
            LogAgent.trace("CCCreateDigitalCardOS", "show_confirm_to_leave", null);
        } else {
            exitToMain();
        }
    }

    /**
     * Writes -1 as the step in digital-guide mode and 3 otherwise, then opens MainActivity with
     * CLEAR_TOP, marks this screen as cancelled and finishes every activity below it in the same
     * affinity.
     */
    private void exitToMain() {
        LoginGuideCache.getInstance().encodeStep(
                LoginGuideCache.getInstance().isDigitalGuideMode() ? -1 :
                        3);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(Activity.RESULT_CANCELED);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the back icon is hidden, for example on step 0 outside the new
        // create-card flow.
        if (backIcon.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }
}
