/*
 * Hosts the login fragment and decides what back does from the entry point passed in the intent.
 * For entry points 120, 121 and 122, the up button is hidden unless the screen came from
 * verify-code login. From those entry points, back needs a second press within two seconds to
 * close the whole task stack. Entry point 126 returns a canceled result flagged LOGIN_CANCELED.
 */
package com.pelrofen.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.log.LogAgent2;

import androidx.fragment.app.FragmentTransaction;

public class LoginAccountActivity extends ActionBarActivity {
    /**
     * Time of the last back press that showed the exit toast, or 0 before any such press.
     */
    private long lastBackPressTime = 0;
    private boolean fromVerifyCode = false;
    private int loginFrom;

    @Override
    public void onBackPressed() {
        LogAgent2.trace(100179);
        setResult(Activity.RESULT_CANCELED);
        int from = this.loginFrom;
        // From 120 after verify-code login, back just finishes. From 121 or 122 the flag does not
        // matter and the double-press rule applies.
        if (120 == from && this.fromVerifyCode) {
            finish();
        } else if (120 != from && 121 != from && 122 != from) {
            if (126 == from) {
                Intent intent = new Intent();
                intent.putExtra("LOGIN_CANCELED", true);
                setResult(Activity.RESULT_CANCELED, intent);
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else {
            // A press at 10000 ms shows the toast. Another at 11500 ms is within 2000 ms and calls
            // finishAffinity, while one at 12500 ms would show the toast again.
            long currentTimeMillis = System.currentTimeMillis();
            // A second back press within two seconds leaves the app
            if (currentTimeMillis - this.lastBackPressTime > 2000) {
                Toast.makeText(this, R.string.c_text_click_twice_to_exit, Toast.LENGTH_SHORT).show();
                this.lastBackPressTime = currentTimeMillis;
                return;
            }
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogAgent2.trace(100176);
        setContentView(R.layout.fragment_container);
        Intent intent = getIntent();
        // The value is -1 when no entry point is given, which leads to the default back handling.
        this.loginFrom = intent.getIntExtra("LoginAccountFragment.Login_from", -1);
        this.fromVerifyCode = intent.getBooleanExtra("VerifyCodeLoginActivity.Login_from", false);
        int from = this.loginFrom;
        if ((120 == from || 121 == from || 122 == from) && !this.fromVerifyCode) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would duplicate it.
        if (bundle == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, new LoginAccountFragment());
            transaction.commit();
        }
        if (intent.getBooleanExtra("KEY_ACTIVITY_FROM_NOTIFICATION", false)) {
            LogAgent2.trace(101185);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up hides the keyboard first, then reuses the back logic so both paths behave alike.
        if (menuItem.getItemId() == android.R.id.home) {
            LogAgent2.trace(100179);
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
