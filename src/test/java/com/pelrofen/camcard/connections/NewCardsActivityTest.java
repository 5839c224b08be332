package com.pelrofen.camcard.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New cards: the exchange requests that arrived list the sender, with a button to agree. */
@RunWith(RobolectricTestRunner.class)
public class NewCardsActivityTest {

    @Test
    public void anArrivedExchangeRequestIsListedToAgreeTo() throws Exception {
        ContentValues request = new ContentValues();
        request.put("type", 10);
        request.put("time", System.currentTimeMillis());
        request.put("process_status", 0);
        request.put("content", "{\"uid\":\"u7\",\"from_name\":\"Ann Lee\",\"from_position\":\"CTO\","
                + "\"from_company\":\"Acme\",\"msg\":\"Hello from the expo\",\"profile_key\":\"p7\"}");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CardContract.Notify.CONTENT_URI, request);

        NewCardsActivity activity = Robolectric.buildActivity(NewCardsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_newcards_list);
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("CTO  Acme", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Hello from the expo", ((TextView) row.findViewById(R.id.tv_company)).getText().toString());
        Button agree = row.findViewById(R.id.btn_exchange);
        assertEquals(activity.getString(R.string.c_text_exchange_agree), agree.getText().toString());
        assertTrue(agree.isEnabled());
    }
}
