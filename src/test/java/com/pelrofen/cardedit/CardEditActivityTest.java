package com.pelrofen.cardedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.data.cardstyle.CardStyleCurrentData;

import androidx.viewpager.widget.ViewPager;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.robolectric.shadows.ShadowActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The own card opens in the editor: its card page sizes the picture slots, and the bar offers the style switch. */
@RunWith(RobolectricTestRunner.class)
public class CardEditActivityTest {

    @After
    public void forgetStyle() {
        CardEditShareState.CurrentStyleHolder.currentData = null;
    }

    @Test
    public void ownCardOpensInTheEditor() throws Exception {
        CardEditShareState.CurrentStyleHolder.currentData = new CardStyleCurrentData(new JSONObject("{\"ecard_template_type\":2}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);

        CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View slot = activity.findViewById(R.id.rl_add_front);
        View picture = activity.findViewById(R.id.iv_front_card);
        assertEquals(picture.getLayoutParams().width, slot.getLayoutParams().width);
        assertEquals(picture.getLayoutParams().height, slot.getLayoutParams().height);
        assertNotNull(activity.findViewById(R.id.switch_card_style));
    }

    /** Me -> Edit before the card's style has been fetched: the editor opens and lays out its pages. */
    @Test
    public void ownCardOpensBeforeItsStyleIsKnown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);

        CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.switch_card_style));
    }

    /** Editor -> Style tab with no style yet: the style list fetched from the card server; the second style, Next, and the editor keeps it. */
    @Test
    public void aStyleChosenFromTheListIsKeptInTheEditor() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"templates\":[{\"template_id\":\"t1\",\"bg_id\":\"b1\",\"ecard_style_type\":2},"
                    + "{\"template_id\":\"t2\",\"bg_id\":\"b2\",\"ecard_style_type\":2}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String defaultServer = TianShuAPI.getUserInfo().getAPI(UserInfo.API_WEBAPI);
        TianShuAPI.getUserInfo().appendWebAPI("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);
            CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.tv_tab_style).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
            CardStyleListActivity list = Robolectric.buildActivity(CardStyleListActivity.class, open.intent).setup().visible().get();
            ViewPager pager = list.findViewById(R.id.vp_styles);
            for (int i = 0; i < 250 && pager.getAdapter() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            pager.setCurrentItem(1, false);
            list.findViewById(R.id.tv_next).performClick();
            assertEquals(true, list.isFinishing());
            shadowOf(activity).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            CardStyleEditFragment style = activity.cardStyleFragment;
            assertEquals(0, style.getPageType());
            assertEquals("t2", style.getTemplateId());
            assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_card_edit)).getCurrentItem());
            // The style page offers another choice in words; a tap reopens the list to choose again
            TextView more = activity.findViewById(R.id.tv_more_options);
            assertEquals(activity.getString(R.string.cardedit_switch_style), more.getText().toString());
            more.performClick();
            assertEquals(true, shadowOf(activity).getNextStartedActivityForResult().intent.getBooleanExtra("EXTRA_RE_CHOOSE", false));
        } finally {
            TianShuAPI.getUserInfo().appendWebAPI(defaultServer);
            server.stop(0);
        }
    }
}
