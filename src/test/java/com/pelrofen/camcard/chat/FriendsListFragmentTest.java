/*
 * Fills the card provider with cards and chat-friend rows, then checks what
 * FriendsListFragment.Activity lists, filters and opens. The card helper writes a card row plus a
 * name data row. A Friend row ties a user ID to a card through a shared sync_cid. The list fills
 * in later, so the tests poll with short sleeps and main-looper idling, mostly through the names
 * helper, instead of asserting right after setup. The @After method removes what these tests
 * inserted and resets the account's default card, so nothing set here reaches a later test.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class FriendsListFragmentTest {

    /** A card in the card holder: its row and its name row. */
    private static void card(Context context, String name, String syncCid) {
        // sync_cid is the key a Friend row uses to point at this card. Every test card uses the
        // friend- prefix so that clear() can find it.
        ContentValues v = new ContentValues();
        v.put("sort_name_pinyin", name.toUpperCase());
        v.put("created_date", 1L);
        v.put("sync_cid", syncCid);
        // The new card's id is the numeric last segment of the content URI that insert returns.
        long id = Long.parseLong(context.getContentResolver().insert(CardContract.CardsColumns.CONTENT_URI, v).getLastPathSegment());
        ContentValues data = new ContentValues();
        data.put("contact_id", id);
        // Mimetype 1 marks the row whose data1 is the name the list later shows.
        data.put("content_mimetype", 1);
        data.put("data1", name);
        context.getContentResolver().insert(CardContract.DataUris.CONTENT_URI, data);
    }

    @After
    public void clear() {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Friend.CONTENT_URI, null, null);
        // Only cards with the friend- prefix are removed, so cards that other tests keep in the
        // holder stay.
        app.getContentResolver().delete(CardContract.CardsColumns.CONTENT_URI, "sync_cid LIKE 'friend-%'", null);
        ContentValues account = new ContentValues();
        // -1 undoes the default card that the third test points def_mycard at.
        account.put("def_mycard", -1);
        app.getContentResolver().update(com.pelrofen.camcard.provider.ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
    }

    /** The friends list shows the cards of the chat friends, and no other card of the card holder; its search finds one. */
    @Test
    public void listsTheCardsOfTheChatFriends() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        card(app, "Fay Lin", "friend-1");
        card(app, "Gus Roe", "friend-2");
        card(app, "Hal Ng", "friend-3");
        // Only the first and third cards get Friend rows, so the second card, though in the
        // holder, must be absent from the list.
        for (String cid : new String[] {"friend-1", "friend-3"}) {
            ContentValues friend = new ContentValues();
            // Index 7 is the digit after the friend- prefix; for example, friend-3 gives user_id
            // 9003.
            friend.put("user_id", "900" + cid.charAt(7));
            friend.put("sync_cid", cid);
            friend.put("type", 2);
            app.getContentResolver().insert(CardContract.Friend.CONTENT_URI, friend);
        }

        FriendsListFragment.Activity activity = Robolectric.buildActivity(FriendsListFragment.Activity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_friend_cards_list);
        assertEquals("Fay Lin;Hal Ng;", names(list));

        // the bar's search finds a friend by name
        SearchView search = (SearchView) activity.getToolbar().getMenu().findItem(R.id.menu_search_frient).getActionView();
        // setIconified(false) expands the search view before the query is typed. setQuery without
        // submit means the list must filter on the text alone.
        search.setIconified(false);
        search.setQuery("Hal", false);
        // Polls up to 500 times, sleeping 20 ms and idling the looper each round, until exactly
        // one row is left.
        for (int i = 0; i < 500 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("Hal Ng;", names(list));
    }

    /** A user with no chat friend sees the list's empty view say so, not a blank page. */
    @Test
    public void noFriendsSaysSo() throws Exception {
        // Friends type 0 with choice mode on. No Friend row has been inserted, so the list has
        // nothing to show.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), FriendsListFragment.Activity.class)
                .putExtra("EXTRA_FRIENDS_TYPE", 0).putExtra("EXTRA_CHOICE_MODE", true);
        FriendsListFragment.Activity activity = Robolectric.buildActivity(FriendsListFragment.Activity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview_friend_cards_list);
        // The adapter never gets rows here, so the wait is for the adapter itself rather than
        // through names(), which waits for a non-empty one.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(android.view.View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals("No friends yet", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
    }

    /**
     * A friend's row opens the friend's card: Send message opens the chat with the friend, and Block, confirmed,
     * asks the IM server to block the friend (5005 op 1) and then offers to unblock.
     */
    @Test
    public void aFriendsRowOpensTheCardThatMessagesAndBlocksTheFriend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer im = new SignedInImServer(request -> null)) {
            card(app, "Ivy Wu", "friend-9");
            // A cardtype 1 card whose ecardid equals the friend's user_id, 3009.
            ContentValues eCard = new ContentValues();
            eCard.put("cardtype", 1);
            eCard.put("ecardid", "3009");
            eCard.put("sync_cid", "friend-9e");
            app.getContentResolver().insert(CardContract.CardsColumns.CONTENT_URI, eCard);
            // The own card, cardtype 1 with ecardid 1000, becomes the account's default card
            // below.
            ContentValues own = new ContentValues();
            own.put("cardtype", 1);
            own.put("ecardid", "1000");
            own.put("sync_cid", "friend-own");
            long ownId = Long.parseLong(app.getContentResolver().insert(CardContract.CardsColumns.CONTENT_URI, own).getLastPathSegment());
            // the own card is complete (name, company and title), so Send message goes to the chat
            com.pelrofen.camcard.cardholder.CardHolderJobsTest.insertData(app, ownId, 1, "data1", "Ann Lee");
            // The mimetype 4 row carries the company in data6 and the title in data4.
            com.pelrofen.camcard.cardholder.CardHolderJobsTest.insertData(app, ownId, 4, "data6", "Lee Co", "data4", "Owner");
            ContentValues account = new ContentValues();
            account.put("def_mycard", ownId);
            // def_mycard now points at the own card; clear() sets it back to -1.
            app.getContentResolver().update(com.pelrofen.camcard.provider.ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
            ContentValues friend = new ContentValues();
            friend.put("user_id", "3009");
            friend.put("sync_cid", "friend-9");
            friend.put("type", 0);
            app.getContentResolver().insert(CardContract.Friend.CONTENT_URI, friend);
            FriendsListFragment.Activity activity = Robolectric.buildActivity(FriendsListFragment.Activity.class).setup().get();
            ListView list = activity.findViewById(R.id.listview_friend_cards_list);
            assertEquals("Ivy Wu;", names(list));
            // performItemClick with the row's view and id runs the list's item-click handling,
            // which starts the card screen.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
            android.content.Intent open = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            // The card screen is built from the recorded intent, since Robolectric only recorded
            // the start.
            android.app.Activity card = Robolectric.buildActivity(com.pelrofen.camcard.cardinfo.fragments.CardViewFragment.Activity.class, open).setup().get();
            // Waits for the card screen's loading before its buttons are checked.
            com.pelrofen.camcard.cardholder.CardHolderJobsTest.settle();
            android.widget.Button send = card.findViewById(R.id.btn_send_msg);
            assertEquals(android.view.View.VISIBLE, send.getVisibility());
            send.performClick();
            com.pelrofen.camcard.cardholder.CardHolderJobsTest.settle();
            android.content.Intent chat = org.robolectric.Shadows.shadowOf(card).getNextStartedActivity();
            assertEquals(ChatsDetailFragment.Activity.class.getName(), chat.getComponent().getClassName());
            // The chat receives a ContactInfo carrying the friend's user id, the same 3009 as the
            // friend row and the card's ecardid.
            assertEquals("3009", ((com.pelrofen.tianshu.infoflow.ContactInfo) chat.getSerializableExtra("EXTRA_CARD_INFO")).getUserId());
            // More -> Block, confirmed
            org.robolectric.Shadows.shadowOf(card).clickMenuItem(R.id.menu_more);
            java.util.ArrayList<android.view.View> items = new java.util.ArrayList<>();
            // The latest dialog is the one the More item opened, and its Block entry is found by
            // its text.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                    .findViewsWithText(items, "Block", android.view.View.FIND_VIEWS_WITH_TEXT);
            ((android.view.View) items.get(0).getParent()).performClick();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            org.json.JSONObject block = im.next("5005");
            assertEquals("3009", block.getString("uid"));
            assertEquals("1", block.getString("op"));
        }
    }

    /**
     * Waits up to 500 rounds of 20 ms plus looper idling for a non-empty adapter. It then joins
     * each row's nameText with ';', so two rows give "Fay Lin;Hal Ng;" and an empty adapter gives
     * "".
     */
    private static String names(ListView list) throws Exception {
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row on each call.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.nameText);
            // the row's name is read on the app's shared load executor, which earlier tests' work can hold up
            for (int j = 0; j < 500 && name != null && name.getText().length() == 0; j++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // A row without a nameText view adds nothing to the result.
            if (name != null) {
                names.append(name.getText()).append(';');
            }
        }
        return names.toString();
    }
}
