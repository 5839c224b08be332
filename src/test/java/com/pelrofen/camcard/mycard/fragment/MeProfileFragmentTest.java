package com.pelrofen.camcard.mycard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.cloud.AppConfig;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.mycard.activities.MyAuthListActivity;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.ByteArrayInputStream;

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

    @Test
    public void myVerifiedCardsAuthIconsOpenMyAuthList() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        long cardId = CardHolderJobsTest.insertCard(app, "Ann", "Lee", "+1 555 0100", "Acme");
        // company verified
        CardHolderJobsTest.insertData(app, cardId, 24, "data10", "1");
        signIn(app, cardId);
        // the edition that shows auth states
        AppConfig.getInstance().load(new ByteArrayInputStream("is_international_version=false\n".getBytes()));

        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeProfileFragment fragment = new MeProfileFragment();
        me.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.refreshProfileView();
        fragment.getView().findViewById(R.id.ll_panel_headinfo).performClick();
        Intent open = shadowOf(me).getNextStartedActivity();
        MyCardViewFragment.Activity myCard = Robolectric.buildActivity(MyCardViewFragment.Activity.class, open).setup().get();
        CardHolderJobsTest.settle();
        ImageView companyIcon = myCard.findViewById(R.id.card_header_company_auth_GroupLayout);
        assertEquals(View.VISIBLE, companyIcon.getVisibility());
        assertNotNull(companyIcon.getDrawable());
        // a tap on the icon lands on the auth panel, which holds the listener
        myCard.findViewById(R.id.cv_header_auth_panel).performClick();
        assertEquals(MyAuthListActivity.class.getName(), shadowOf(myCard).getNextStartedActivity().getComponent().getClassName());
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
