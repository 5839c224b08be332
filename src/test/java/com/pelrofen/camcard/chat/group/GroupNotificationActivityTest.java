package com.pelrofen.camcard.chat.group;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class GroupNotificationActivityTest {

    /** A request to join a group is listed with the applicant, the group and agree/refuse until it is answered. */
    @Test
    public void listsAJoinRequestWithItsAnswers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, null, null);
        JSONObject apply = new JSONObject().put("gid", "g-9").put("gname", "Sales team").put("uid", "7001")
                .put("name", "Dan Wu").put("msg", "Please let me in");
        ContentValues v = new ContentValues();
        v.put("type", 12);
        v.put("time", 5L);
        v.put("content", apply.toString());
        app.getContentResolver().insert(CardContract.Notify.CONTENT_URI, v);

        GroupNotificationActivity activity = Robolectric.buildActivity(GroupNotificationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_group_notification);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dan Wu", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(app.getString(R.string.cc_630_group_notifi_join) + "Sales team",
                ((TextView) row.findViewById(R.id.tv_gname)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_agree).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_refuse).getVisibility());
    }
}
