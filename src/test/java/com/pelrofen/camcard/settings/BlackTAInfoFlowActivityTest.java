/*
 * Checks that the not-to-see list screen first shows the cached list, then swaps in the one the IM
 * server returns and writes that list back to the cache. A local signed-in IM server answers api
 * type 5215 with two ids. The cache is seeded with a different single id, and stored cards carry
 * names for the two server ids. The test polls the list until the server's first id leads, then
 * checks the row count, the cache and the name shown for the first row.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.infoflow.NotToSeeInfoUserList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The info flow's not-to-see list: the cached list shows first, then the list of the IM server (a
 * local one here) replaces it, in the cache too, and each row shows the user's stored name.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackTAInfoFlowActivityTest {
    @Test
    public void theServersListReplacesTheCachedOne() throws Exception {
        // the IM channel is up before the screen asks
        try (SignedInImServer server = new SignedInImServer(m -> "5215".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":[\"1002\",\"1003\"]}" : null)) {
            // The cached list holds one id that is not in the server's reply, so a list of two ids
            // led by 1002 can only come from the server.
            InfoFlowCacheManager.getInstance().saveNoSeeUsers(new NotToSeeInfoUserList(new JSONObject("{\"ret\":0,\"data\":[\"1001\"]}")));
            // Each id gets a stored card with an s_id and a name, where the row looks up the name
            // to show.
            for (String[] user : new String[][] {{"1002", "Bo Chen"}, {"1003", "Cy Wu"}}) {
                ContentValues v = new ContentValues();
                v.put("s_id", user[0]);
                v.put("name", user[1]);
                v.put("type", 1);
                RuntimeEnvironment.getApplication().getContentResolver().insert(CardContract.ShortCard.CONTENT_URI, v);
            }

            BlackTAInfoFlowActivity activity = Robolectric.buildActivity(BlackTAInfoFlowActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.list_blacklist);
            // Polls up to 2500 rounds of 20 ms, about 50 seconds. The count guard avoids reading
            // item 0 from an empty adapter.
            for (int i = 0; i < 2500 && !"1002".equals(list.getAdapter().getCount() > 0 ? list.getAdapter().getItem(0) : null); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("1003", list.getAdapter().getItem(1));
            // The cache now holds the server's two ids instead of the seeded one.
            assertEquals(2, InfoFlowCacheManager.getInstance().loadNoSeeUsers().data.length);
            // Gives the list a size before a row view is built from its adapter.
            list.layout(0, 0, 480, 800);
            TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_black_list_item);
            // The name fills in after the view is built, so the test polls until the text is no
            // longer empty.
            for (int i = 0; i < 1250 && name.getText().length() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The expected name is the one stored for id 1002 above.
            assertEquals("Bo Chen", name.getText().toString());
        }
    }
}
