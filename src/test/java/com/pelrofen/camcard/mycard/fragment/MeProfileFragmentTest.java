package com.pelrofen.camcard.mycard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The me page shows the signed-in user's own card from the card holder, and its avatar big. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileFragmentTest {

    @Test
    public void theMePageShowsMyCard() {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sync_account_id", 1);
        values.put("created_date", System.currentTimeMillis());
        long cardId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));

        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 1);
        values.put("data1", "Ann Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 4);
        values.put("data6", "Acme");
        values.put("data4", "CTO");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        signIn(app, cardId);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeProfileFragment fragment = new MeProfileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.refreshProfileView();

        assertEquals("Ann Lee", ((TextView) fragment.getView().findViewById(R.id.tv_logout)).getText().toString());
        assertEquals("CTO", ((TextView) fragment.getView().findViewById(R.id.tv_title_or_login)).getText().toString());
        assertEquals("Acme", ((TextView) fragment.getView().findViewById(R.id.tv_company_me)).getText().toString());

        // my avatar opens big, with no photo yet showing the placeholder and offering to take one or choose one
        fragment.getView().findViewById(R.id.iv_round_header).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog avatar = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) avatar.findViewById(R.id.activity_bigavatar_avatar)).getDrawable());
        assertEquals("Take photo", ((TextView) avatar.findViewById(R.id.btn_capture)).getText().toString());
        assertEquals("Choose photo", ((TextView) avatar.findViewById(R.id.activity_bigavatar_pick)).getText().toString());
    }

    /** Signed in as me1 (ann@mail.example), the other accounts signed out; myCard is the account's own card (-1: none). */
    public static void signIn(BcrApplication app, long myCard) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("account_state", 0);
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
        values = new ContentValues();
        values.put("account_uid", "me1");
        values.put("account_name", "ann@mail.example");
        values.put("account_state", 1);
        values.put("def_mycard", myCard);
        resolver.insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values);
        app.loadCurrentAccount();
    }
}
