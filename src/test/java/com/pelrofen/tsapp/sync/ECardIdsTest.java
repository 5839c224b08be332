package com.pelrofen.tsapp.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of a signed-in user that look a person's card up by the person's user id (the e-card ids). */
@RunWith(RobolectricTestRunner.class)
public class ECardIdsTest {
    final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    final ContentValues before = new ContentValues();
    long myCard = -1;

    @Before
    public void signIn() {
        before.put("account_state", app.getCurrentAccount().getState());
        before.put("def_mycard", -1);
        ContentValues account = new ContentValues();
        account.put("account_state", 0);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
        ContentValues card = new ContentValues();
        card.put("cardtype", 0);
        myCard = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        addData(myCard, 1, "data1", "Ann Lee");
        ContentValues company = new ContentValues();
        company.put("data6", "Lee Trading");
        company.put("data4", "Buyer");
        addData(myCard, 4, company);
        account.put("account_uid", "1000");
        account.put("account_name", "ann@example.com");
        account.put("account_state", 1);
        account.put("def_mycard", myCard);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account);
        app.loadCurrentAccount();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().setUserID("1000");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
    }

    @After
    public void signOut() {
        TianShuAPI.getUserInfo().clear();
        app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='1000'", null);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, before, null, null);
        app.getContentResolver().delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + myCard, null);
        app.loadCurrentAccount();
    }

    void addData(long cardId, int type, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        addData(cardId, type, v);
    }

    void addData(long cardId, int type, ContentValues v) {
        v.put("contact_id", cardId);
        v.put("content_mimetype", type);
        app.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, v);
    }

    /** A person's card (as the exchange room opens it): "send message" opens the chat with the person, titled with the name. */
    @Test
    public void aChatOpensFromAPersonsCard() {
        Intent intent = new Intent(app, CardViewFragment.Activity.class)
                .putExtra("EXTRA_IS_SHORTCARD_TYPE", true)
                .putExtra("EXTRA_USER_ID", "1001")
                .putExtra("EXTRA_PERSONAL_NAME", "Bo Chen")
                .putExtra("EXTRA_COMPANY_NAME", "Chen Steel");
        CardViewFragment.Activity card = Robolectric.buildActivity(CardViewFragment.Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        card.findViewById(R.id.btn_send_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatsDetailFragment.Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1001", ((ContactInfo) chat.getSerializableExtra("EXTRA_CARD_INFO")).getUserId());
        ChatsDetailFragment.Activity screen = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bo Chen", ((TextView) screen.findViewById(R.id.toolbar_tv)).getText().toString());
    }
}
