/*
 * Checks the card holder's company list screen by feeding it a parsed CHCompanyList through its
 * handler with message code 100, not through the network. The screen's own load fails with a
 * network error toast here, so each test waits for that toast first, keeping it from landing in a
 * later test. The first test signs every account out, remembering each prior account_state in a
 * ContentValues, and the @After method writes those states back and reloads the current account.
 * Signed out, tapping a company opens a log-in dialog fragment that carries the company page's
 * address.
 */
package com.pelrofen.camcard.findcompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.enterpriseinfo.CHCompanyList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The companies of the card holder: the server's list is shown and a company opens its page. */
@RunWith(RobolectricTestRunner.class)
public class CHCompanyListActivityTest {
    private final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();

    /**
     * Maps each account _id to the account_state it had before the test; only the first test fills
     * it, so for the second test the restore loop does nothing and the method only reloads the
     * current account.
     */
    private final ContentValues signedIn = new ContentValues();

    /** The accounts can outlive a test: sign back in whoever was. */
    @After
    public void restoreAccounts() {
        for (String id : signedIn.keySet()) {
            ContentValues state = new ContentValues();
            state.put("account_state", signedIn.getAsInteger(id));
            app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, state, "_id=" + id, null);
        }
        // Reloads after the provider update so the application's current account matches the
        // restored states.
        app.loadCurrentAccount();
    }

    @Test
    public void listsTheCompaniesAndOpensTheTappedOnesPage() throws Exception {
        // Records every account with a positive account_state, that is, each one signed in, before
        // signing them out.
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.AccountsColumns.CONTENT_URI,
                new String[] {"_id", "account_state"}, "account_state>0", null, null)) {
            while (c.moveToNext()) {
                signedIn.put(c.getString(0), c.getInt(1));
            }
        }
        ContentValues out = new ContentValues();
        out.put("account_state", 0);
        // Sets every signed-in account's state to 0, then reloads so the screen built next sees no
        // current account.
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, out, "account_state>0", null);
        app.loadCurrentAccount();

        CHCompanyListActivity activity = Robolectric.buildActivity(CHCompanyListActivity.class).setup().get();
        // the screen's own load finds no channel here: wait for its network error, which would else come in a later test
        String networkError = app.getString(R.string.c_global_toast_network_error);
        // Waits up to 1000 passes of 20 ms for the network error toast from the screen's own load.
        for (int i = 0; i < 1000 && !ShadowToast.showedToast(networkError); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast(networkError));
        CHCompanyList list = new CHCompanyList(new JSONObject("{\"ret\":0,\"data\":["
                + "{\"company_id\":\"c1\",\"org\":\"Acme\"},{\"company_id\":\"c2\",\"org\":\"Bolt\"}]}"));
        // Message code 100 with the list as its object is how the screen receives a loaded list;
        // posting it directly skips the network.
        activity.handler.sendMessage(Message.obtain(activity.handler, 100, list));
        shadowOf(Looper.getMainLooper()).idle();

        ListView listView = activity.findViewById(R.id.lv_company_list);
        assertEquals(2, listView.getAdapter().getCount());
        // Asks the adapter for the row view directly, so the check does not depend on the list
        // having laid out its children.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Acme", ((TextView) row.findViewById(R.id.tv_item_company)).getText().toString());

        row.findViewById(R.id.item_ll_company).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed out, the page asks for a log-in first and keeps the company page's address for after it.
        Fragment login = activity.getSupportFragmentManager()
                .findFragmentByTag("BcrApplication_PreOperationDialogFragment_go2CompanyInfo");
        // The return action must hold the tapped company's id, c1, and the from=ch_company_list
        // marker.
        String url = login.getArguments().getString("EXTRA_ACTION_RETURN");
        assertTrue(url, url.contains("&id=c1") && url.contains("&from=ch_company_list"));
    }

    @Test
    public void theLoadingViewGoesOnceTheListArrives() throws Exception {
        CHCompanyListActivity activity = Robolectric.buildActivity(CHCompanyListActivity.class).setup().get();
        String networkError = app.getString(R.string.c_global_toast_network_error);
        // This test waits for the same toast but does not assert it; the wait only keeps the toast
        // from reaching a later test.
        for (int i = 0; i < 1000 && !ShadowToast.showedToast(networkError); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CHCompanyList list = new CHCompanyList(new JSONObject("{\"ret\":0,\"data\":[{\"company_id\":\"c1\",\"org\":\"Acme\"}]}"));
        activity.handler.sendMessage(Message.obtain(activity.handler, 100, list));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
    }
}
