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
        ContentValues v = new ContentValues();
        v.put("sort_name_pinyin", name.toUpperCase());
        v.put("created_date", 1L);
        v.put("sync_cid", syncCid);
        long id = Long.parseLong(context.getContentResolver().insert(CardContract.CardsColumns.CONTENT_URI, v).getLastPathSegment());
        ContentValues data = new ContentValues();
        data.put("contact_id", id);
        data.put("content_mimetype", 1);
        data.put("data1", name);
        context.getContentResolver().insert(CardContract.DataUris.CONTENT_URI, data);
    }

    @After
    public void clear() {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Friend.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.CardsColumns.CONTENT_URI, "sync_cid LIKE 'friend-%'", null);
    }

    /** The friends list shows the cards of the chat friends, and no other card of the card holder; its search finds one. */
    @Test
    public void listsTheCardsOfTheChatFriends() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        card(app, "Fay Lin", "friend-1");
        card(app, "Gus Roe", "friend-2");
        card(app, "Hal Ng", "friend-3");
        for (String cid : new String[] {"friend-1", "friend-3"}) {
            ContentValues friend = new ContentValues();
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
        search.setIconified(false);
        search.setQuery("Hal", false);
        for (int i = 0; i < 500 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("Hal Ng;", names(list));
    }

    /** A user with no chat friend sees the list's empty view say so, not a blank page. */
    @Test
    public void noFriendsSaysSo() throws Exception {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), FriendsListFragment.Activity.class)
                .putExtra("EXTRA_FRIENDS_TYPE", 0).putExtra("EXTRA_CHOICE_MODE", true);
        FriendsListFragment.Activity activity = Robolectric.buildActivity(FriendsListFragment.Activity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview_friend_cards_list);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(android.view.View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals("No friends yet", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
    }

    private static String names(ListView list) throws Exception {
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.nameText);
            // the row's name is read on the app's shared load executor, which earlier tests' work can hold up
            for (int j = 0; j < 500 && name != null && name.getText().length() == 0; j++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            if (name != null) {
                names.append(name.getText()).append(';');
            }
        }
        return names.toString();
    }
}
