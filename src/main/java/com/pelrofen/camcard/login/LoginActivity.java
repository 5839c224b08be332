/*
 * Hosts the login flow in a single container whose content is swapped between the login, verify,
 * find-password and set-password fragments. Every screen after the first is pushed on the back
 * stack. Extras read in onCreate fix the login origin and whether leaving needs a double press.
 * Fragments call enterSubPage, exitSubPage and enableBackToLogin to steer the up arrow and what
 * onBackPressed does.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

public class LoginActivity extends ActionBarActivity {
    /**
     * Time of the last back press that showed the exit toast; it starts at 0.
     */
    private long lastBackPressTime = 0;
    /**
     * Origin code from the LoginAccountFragment.Login_from extra, or -1 when absent; 120, 121, 122
     * and 126 change back handling.
     */
    private int loginFrom;
    private boolean mFromVerifyCode = false;
    public boolean mIsFromPreOperationDialog = false;
    public boolean mIsOauthLogin = false;
    public boolean mIsRegisterLogin = false;
    /**
     * Set by enableBackToLogin. The next back press then refreshes the login fragment instead of
     * leaving, and clears this flag.
     */
    private boolean mNeedAutoBackToLogin = false;
    /**
     * False only for origins 120, 121 or 122 without the verify-code flag; false is what enables
     * the double-press exit.
     */
    private boolean mNeedExitConfirm = true;
    public boolean mNeedComplete = false;
    public boolean mNeedShowSaveMenu = false;
    private boolean mOnMainPage = false;
    private int mWay;
    /**
     * Package-visible and not assigned in this class; the auto-back path runs only while it holds
     * a LoginFragment.
     */
    Fragment currentFragment;

    @Override
    public void onBackPressed() {
        // Any failure in this path, such as no fragment tagged TAG_LOGIN, is swallowed, and normal
        // back handling continues.
        try {
            if (this.mNeedAutoBackToLogin && this.currentFragment != null && (this.currentFragment instanceof LoginFragment)) {
                enterSubPage();
                this.mNeedAutoBackToLogin = false;
                ((LoginFragment) getSupportFragmentManager().findFragmentByTag("TAG_LOGIN")).refreshLoginWay();
                return;
            }
        } catch (Exception e) {
        }

        // RESULT_CANCELED is set before branching, so every exit reports it; only origin 126
        // replaces it with an intent.
        setResult(Activity.RESULT_CANCELED);
        // With origin 120 and the verify-code flag set, back finishes at once and skips the
        // double-press check.
        if (120 == this.loginFrom && this.mFromVerifyCode) {
            finish();
        } else if (!this.mNeedExitConfirm && this.mOnMainPage) {
            // press back twice within two seconds to exit
            long currentTimeMillis = System.currentTimeMillis();
            // The first press always shows the toast because the stored time starts at 0. After
            // that, presses at t and t+1500 ms exit, while presses at t and t+2500 ms only show
            // the toast again and restart the window.
            if (currentTimeMillis - this.lastBackPressTime > 2000L) {
                Toast.makeText(this, R.string.c_text_click_twice_to_exit, Toast.LENGTH_SHORT).show();
                this.lastBackPressTime = currentTimeMillis;
                return;
            }
            // finishAffinity also closes the activities below this one with the same affinity.
            finishAffinity();
        } else if (126 == this.loginFrom) {
            Intent intent = new Intent();
            intent.putExtra("LOGIN_CANCELED", true);
            setResult(Activity.RESULT_CANCELED, intent);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean z = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        setTitle("");
        Intent intent = getIntent();
        this.loginFrom = intent.getIntExtra("LoginAccountFragment.Login_from", -1);
        this.mFromVerifyCode = intent.getBooleanExtra("VerifyCodeLoginActivity.Login_from", false);
        this.mWay = intent.getIntExtra("LOGIN_WAY", 0);
        this.mIsFromPreOperationDialog = intent.getBooleanExtra("intent_from_pre_operation_dialog", false);
        // Registered recursively, so fragments in child fragment managers are reported too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new LoginActivityFragmentCallbacks(this), true);
        if (120 == this.loginFrom || 121 == this.loginFrom || 122 == this.loginFrom) {
            z = true;
        }
        // Example: origin 121 without the verify flag gives false; origin 120 with the flag, or
        // origin 126, gives true.
        if (!z || this.mFromVerifyCode) {
            this.mNeedExitConfirm = true;
        } else {
            this.mNeedExitConfirm = false;
        }
        // On recreation the fragment manager restores the previous fragments, so the login
        // fragment is added only on first creation.
        if (savedInstanceState == null) {
            showLoginFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button hides the soft keyboard first, then takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoginFragment() {
        Fragment loginFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LOGIN_WAY", this.mWay);
        loginFragment.setArguments(bundle);
        // Tagged TAG_LOGIN so onBackPressed can find it, and not put on the back stack, so it
        // stays the root screen. commitAllowingStateLoss lets the swap run even after state was
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, loginFragment, "TAG_LOGIN").commitAllowingStateLoss();
    }

    /**
     * Changes state only when no exit confirmation is needed: it marks the main page and hides the
     * up arrow, so back uses the double-press exit.
     */
    public void enterSubPage() {
        if (!this.mNeedExitConfirm) {
            this.mOnMainPage = true;
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Leaving the main page turns off the double-press exit and shows the up arrow again.
     */
    public void exitSubPage() {
        this.mOnMainPage = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Arms a one-time return: the next back press calls enterSubPage and refreshLoginWay on the
     * login fragment instead of popping.
     */
    public void enableBackToLogin() {
        this.mNeedAutoBackToLogin = true;
        exitSubPage();
    }

    /**
     * Each show method replaces the container content and adds the change to the back stack, so
     * back returns to the previous screen; they differ only in the arguments passed.
     */
    public void showVerifyFragmentWithToken(String token, String account, String sLogin_iso, int way) {
        Fragment verifyFragment = new VerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VERIFY_TOKEN", token);
        bundle.putString("LOGIN_ACCOUNT", account);
        bundle.putString("LOGIN_ISO", sLogin_iso);
        bundle.putInt("VERIFY_TYPE", way);
        verifyFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, verifyFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void showVerifyFragment(String token, String account, int way) {
        Fragment verifyFragment = new VerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VERIFY_TOKEN", token);
        bundle.putString("LOGIN_ACCOUNT", account);
        bundle.putInt("VERIFY_TYPE", way);
        verifyFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, verifyFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void showVerifyFragmentWithIso(String type, String account, String pwd) {
        Fragment verifyFragment = new VerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LOGIN_ACCOUNT", account);
        bundle.putString("VERIFY_TYPE", type);
        bundle.putString("LOGIN_PASSWORD", pwd);
        bundle.putInt("VERIFY_TYPE", 18);
        verifyFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, verifyFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void showVerifyFragmentByIso(String sLoginAccount, String sIso, int way) {
        Fragment verifyFragment = new VerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LOGIN_ACCOUNT", sLoginAccount);
        bundle.putString("LOGIN_ISO", sIso);
        bundle.putInt("VERIFY_TYPE", way);
        verifyFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, verifyFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void showFindPasswordFragment(int way, String account, String iso) {
        Fragment findPasswordFragment = new FindPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LOGIN_ACCOUNT", account);
        bundle.putString("LOGIN_ISO", iso);
        bundle.putInt("PASSWORD_TYPE", way);
        findPasswordFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, findPasswordFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Unlike showSetPasswordFragment, this passes the verify token and sets FROM_FIND_PASSWORD.
     */
    public void showResetPasswordFragment(String account, int verifyType, String verifyToken) {
        Fragment setPasswordFragment = new SetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("VERIFY_TYPE", verifyType);
        bundle.putString("account", account);
        bundle.putString("VERIFY_TOKEN", verifyToken);
        bundle.putBoolean("FROM_FIND_PASSWORD", true);
        setPasswordFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, setPasswordFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void showSetPasswordFragment(String account, int way) {
        Fragment setPasswordFragment = new SetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("VERIFY_TYPE", way);
        bundle.putString("account", account);
        setPasswordFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, setPasswordFragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
