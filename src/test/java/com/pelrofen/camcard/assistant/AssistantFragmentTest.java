package com.pelrofen.camcard.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.activitys.MainActivityTest;
import com.pelrofen.camcard.connections.NewCardsActivityTest;
import com.pelrofen.camcard.mycard.view.MyCompanyListActivity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** A message about one's companies, tapped when one's card names two: the list of one's companies opens with both. */
@RunWith(RobolectricTestRunner.class)
public class AssistantFragmentTest {

    @Test
    public void aMessageAboutSeveralCompaniesOpensTheirList() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long cardId = NewCardsActivityTest.ownCard(resolver);
        ContentValues values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 4);
        values.put("data6", "Globex");
        values.put("data4", "Advisor");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        values = new ContentValues();
        values.put("def_mycard", cardId);
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
        app.loadCurrentAccount();
        values = new ContentValues();
        values.put("type", 1051);
        values.put("time", System.currentTimeMillis());
        values.put("data1", "a1");
        values.put("data3", System.currentTimeMillis() / 1000 + 86400);
        values.put("content", "{\"content\":{\"type\":7,\"title\":\"Your company pages\",\"skip_type\":0,\"skip_url\":\"16\"}}");
        resolver.insert(CardContract.Notify.CONTENT_URI, values);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        AssistantFragment fragment = new AssistantFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 500 && fragment.messages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.findViewById(R.id.panel_content_assistant_msg).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MyCompanyListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Arrays.asList("Acme", "Globex"), opened.getStringArrayListExtra("INTENT_COMPANES"));
        resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + cardId, null);
        values = new ContentValues();
        values.put("def_mycard", -1);
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
    }

    /** An exchange request that arrived waits on top of the card holder; Agree sends the exchange and the request goes. */
    @Test
    public void anExchangeRequestShowsInTheCardHolderAndAgreeExchanges() throws Exception {
        try (SignedInImServer im = new SignedInImServer(request -> null)) {
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            NewCardsActivityTest.ownCard(app.getContentResolver());
            app.loadCurrentAccount();
            AssistantUtil.insertCardExchangeMsg(app, new RequestExchangeCardMsg(new JSONObject(
                    "{\"uid\":\"1008\",\"from_name\":\"Bo Chen\",\"from_company\":\"Globex\",\"from_position\":\"CFO\"}")));
            new MainActivityTest().syncServiceRuns();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = main.findViewById(R.id.recycler_view);
            for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View agree = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_assistant_action);
            // the whole request, its Agree button too, stands in the card holder's header
            assertTrue(agree.isShown() && agree.getHeight() > 0 && agree.getBottom() <= ((View) agree.getParent()).getHeight());
            assertTrue(list.getHeight() >= list.getChildAt(0).getBottom());

            agree.performClick();
            assertEquals("1008", im.next("5117").getString("uid"));
            assertEquals(app.getString(R.string.c_text_exchange_success), ((android.widget.Button) agree).getText().toString());
            assertTrue(!agree.isEnabled());
            for (int i = 0; i < 250 && list.getAdapter().getItemCount() > 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }
}
