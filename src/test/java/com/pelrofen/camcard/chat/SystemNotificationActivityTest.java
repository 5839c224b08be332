package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** A review notice for one of the user's posts, from the IM server's notification list, shows with the post. */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationActivityTest {

    @Test
    public void aRejectedPostIsListedWithItsText() throws Exception {
        AtomicReference<String> notices = new AtomicReference<>();
        try (SignedInImServer server = new SignedInImServer(m -> "5114".equals(m.optString("api_type")) ? notices.get() : null)) {
            InfoFlowCacheManager.getInstance().saveMeInfoFlows(new InfoFlowList(new JSONObject(
                    "{\"ret\":0,\"data\":[{\"info_id\":\"p-1\",\"type\":1,\"content\":{\"text\":\"Cheap phones, call me\"}}]}")));
            notices.set("{\"ret\":0,\"data\":[{\"type\":17,\"time\":5000,"
                    + "\"content\":{\"info_id\":\"p-1\",\"state\":2,\"examine_text\":\"Advertising\"}}]}");
            // the server tells the client that notifications wait (event 4)
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":4}}");
            server.next("5114");
            // the screen lists the notices stored when it opens: the client's sync has stored this one
            for (int i = 0; i < 500 && !noticeStored(); i++) {
                Thread.sleep(20);
            }

            SystemNotificationActivity activity = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lv_notification_list);
            for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(activity.getString(R.string.cc_670_infoflow_exmaine_failed),
                    ((TextView) row.findViewById(R.id.tv_examine_result)).getText().toString());
            assertEquals(true, ((TextView) row.findViewById(R.id.tv_search_result)).getText().toString().contains("Cheap phones, call me"));
        }
    }

    static boolean noticeStored() {
        try (Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(CardContract.Notify.CONTENT_URI,
                null, "type=17 AND data1='p-1'", null, null)) {
            return stored != null && stored.getCount() > 0;
        }
    }
}
