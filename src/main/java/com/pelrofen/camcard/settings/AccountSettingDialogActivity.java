/*
 * Hosts an account-selection dialog fragment inside a plain activity. onCreate prepares the
 * window, sets the layout and title, logs a page view, then adds the dialog into the layout's
 * container. The menu key is swallowed. The three selection callbacks are empty, so choosing,
 * skipping or cancelling changes nothing in this activity itself.
 */
package com.pelrofen.camcard.settings;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.view.AccountSelectDialog;

import java.util.List;

public class AccountSettingDialogActivity extends FragmentActivity implements
        AccountSelectDialog.AccountSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.initWindow(this);
        setContentView(R.layout.account_select_layout);
        setTitle(R.string.c_choose_save_local_account);

        LogAgent2.pageView(100561);
        // The transaction adds the dialog into the view with id context, so account_select_layout
        // must contain that id; setContentView runs first so the container exists.
        AccountSelectDialog dialog = AccountSelectDialog.newInstance(true, false, null, true, false, this, true, true);
        getSupportFragmentManager().beginTransaction().add(R.id.context, dialog, "Account_dialog").commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so the superclass never handles it and no options
        // menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAccountsSelected(List<AccountData> accounts, boolean isfirst) {

    }

    @Override
    public void onSkip() {

    }

    @Override
    public void onCancel() {

    }
}
