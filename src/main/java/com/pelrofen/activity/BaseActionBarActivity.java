/*
 * Base activity that turns on the support action bar's home, up-arrow, title and custom-view
 * display options when created, and routes a tap on the action bar's home button to the same
 * handling as the system back button.
 */
package com.pelrofen.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.log.Logger;

/**
 * 负责 ActionBar 的基本设置，配置样式和处理 Home 键的响应方式
 */
public class BaseActionBarActivity extends AppCompatActivity {

    private static final String TAG = BaseActionBarActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() returns null when the activity's theme has no action bar, so
        // subclasses need an action-bar theme or this call throws.
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_TITLE
                        | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            // Any exception from back handling is only logged, and true is still returned so the
            // home tap counts as consumed.
            try {
                onBackPressed();
            } catch (Exception e) {
                Logger.error(TAG, "onOptionsItemSelected onBackPressed()", e);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
