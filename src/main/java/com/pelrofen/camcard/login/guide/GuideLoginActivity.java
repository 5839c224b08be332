/*
 * Hosts the guide's login screen. On first creation it adds GuideLoginFragment, passing on the
 * LOGIN_WAY extra, which defaults to 0. showSetPassword swaps in SetPasswordFragment on the back
 * stack, so back returns to the login fragment.
 */
package com.pelrofen.camcard.login.guide;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.login.SetPasswordFragment;
import com.pelrofen.logagent.LogAgent;

public class GuideLoginActivity extends GuideBaseActivity {
    public static final int DEFAULT_CODE = 0;
    private int loginWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_guide_login);
        initTopBar(2);
        // Read before the fragment is created, so the fragment receives the same login way the
        // launching intent asked for.
        loginWay = getIntent().getIntExtra("LOGIN_WAY", 0);

        LogAgent.pageView("CCEmailLoginNew_OS", LogAgent.json()
                .add("islogin", Util.isNotLoggedIn(this) ? 0 : 1)
                .add("flow_path", LoginGuideCache.getInstance().isInCreateCardNewProcess ? "new" : "old")
                .get());

        // After recreation the fragment manager restores the existing login fragment. Adding it
        // only when there is no saved state avoids stacking a second copy.
        if (savedInstanceState == null) {
            Fragment loginFragment = new GuideLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("LOGIN_WAY", loginWay);
            loginFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, loginFragment, "TAG_LOGIN")
                    .commitAllowingStateLoss();
        }
        // The true flag makes the callback cover nested child fragments as well. Its only override
        // does nothing beyond calling super.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogAgent.action("CCEmailLoginNew_OS", "click_back", null);
        super.onBackPressed();
    }

    public void showSetPassword(int verifyType, String account, String verifyToken) {
        Fragment fragment = new SetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("VERIFY_TYPE", verifyType);
        bundle.putString("account", account);
        bundle.putString("VERIFY_TOKEN", verifyToken);
        bundle.putBoolean("FROM_FIND_PASSWORD", true);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // risk of the transaction being lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
