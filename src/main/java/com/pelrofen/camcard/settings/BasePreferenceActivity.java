/*
 * Gives preference screens a fixed layout with a toolbar. Each setContentView overload ignores the
 * layout or view it is given and installs have_toolbar_layout_setting_prefrence instead. The
 * toolbar takes the activity title, and its navigation button and the home menu item close the
 * screen.
 */
package com.pelrofen.camcard.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;

@SuppressLint("NewApi")
public class BasePreferenceActivity extends PreferenceActivity {
    static final String TAG = BasePreferenceActivity.class.getSimpleName();
    private Toolbar toolbar;

    /**
     * The layout must hold a toolbar and, inside ll_content, a ListView with android.R.id.list,
     * which PreferenceActivity needs for its items. Dividers are removed from that list.
     */
    private void initToolbarLayout(ViewGroup.LayoutParams layoutParams) {
        View view = getLayoutInflater().inflate(R.layout.have_toolbar_layout_setting_prefrence, null);
        FrameLayout frameLayoutContent = view.findViewById(R.id.ll_content);
        toolbar = view.findViewById(R.id.toolbar);
        // The title is read once, when the content view is installed.
        toolbar.setTitle(this.getTitle());
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        ListView listView = (ListView) frameLayoutContent.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        if (layoutParams != null) {
            // Calls the superclass directly, because this class's own setContentView overloads
            // would call back into initToolbarLayout.
            super.setContentView(view, layoutParams);
        } else {
            super.setContentView(view);
        }
        // Only API levels above 21 turn on the hardware-acceleration window flag.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // API 21 and up finish through finishAfterTransition so an exit transition can play;
            // older levels use plain finish.
            if (Build.VERSION.SDK_INT >= 21) {
                finishAfterTransition();
            } else {
                finish();
            }
            ChatMediaUtils.logInfo(TAG, "onOptionsItemSelected");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setContentView(View view) {
        // A null view is ignored and installs nothing.
        if (view != null) {
            initToolbarLayout(null);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        initToolbarLayout(null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initToolbarLayout(params);
    }

    protected boolean shouldShowToolbar() {
        return false;
    }
}
