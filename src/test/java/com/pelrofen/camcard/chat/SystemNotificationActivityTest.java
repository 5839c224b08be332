package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.discoverymodule.activitys.FirstLevelNavigationListActivity;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.webview.ShareUrls;
import com.pelrofen.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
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
            for (int i = 0; i < 500 && !noticeStored("type=17 AND data1='p-1'"); i++) {
                Thread.sleep(20);
            }

            SystemNotificationActivity activity = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
            ListView list = firstNoticeListed(activity);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(activity.getString(R.string.cc_670_infoflow_exmaine_failed),
                    ((TextView) row.findViewById(R.id.tv_examine_result)).getText().toString());
            assertEquals(true, ((TextView) row.findViewById(R.id.tv_search_result)).getText().toString().contains("Cheap phones, call me"));
        }
    }

    /**
     * A plain notice from the card server whose link is one of the app's own (the industry search) opens
     * that screen from the notice's bottom panel and from a tap on its text.
     */
    @Test
    public void aNoticesLinkOpensItsScreen() throws Exception {
        String notice = new JSONObject().put("Type", 47).put("title", "Find suppliers").put("content", "Search companies by industry")
                .put("scheme_url", "camcardweb://business/categorysearch?from=notice").toString();
        try (SignedInImServer server = cardServerHanding("n-1", notice)) {
            for (int i = 0; i < 500 && !noticeStored("type=1047 AND data1='n-1'"); i++) {
                Thread.sleep(20);
            }

            SystemNotificationActivity activity = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
            ListView list = firstNoticeListed(activity);
            View row = list.getAdapter().getView(0, null, list);
            row.findViewById(R.id.ll_bottom_click_panel).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(FirstLevelNavigationListActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("notice", ((CamCardSchemeUtil.JumpCategorySearchParam) opened.getSerializableExtra("jump_category_search_param")).from);
            row.findViewById(R.id.tv_content).performClick();
            assertEquals(FirstLevelNavigationListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1047", null);
        }
    }

    /**
     * A deep company search's results from the card server are told in a notification and listed on the
     * notices screen, which clears the message list's old copy of the notice (an older version's type 9
     * row of its msg id); the notice stays, is listed when the screen is opened again, and a tap on it
     * opens the company search for its keyword.
     */
    @Test
    public void aDeepSearchResultIsListedAndOpensTheSearch() throws Exception {
        String result = new JSONObject().put("Type", 43).put("Id", "s-1").put("Keyword", "Acme").put("Num", 2).toString();
        try (SignedInImServer server = cardServerHanding("d-1", result)) {
            ContentValues oldCopy = new ContentValues();
            oldCopy.put("msg_id", "d-1");
            oldCopy.put("type", "9");
            oldCopy.put("data1", "43");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MessageContract.CONTENT_URI, oldCopy);
            // the notification follows the stored notice
            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            for (int i = 0; i < 500 && shadowOf(notifications).getNotification(3001) == null; i++) {
                Thread.sleep(20);
            }
            assertEquals(true, noticeStored("type=1043 AND data1='d-1'"));

            firstNoticeListed(Robolectric.buildActivity(SystemNotificationActivity.class).setup().get());
            boolean copyLeft = true;
            for (int i = 0; i < 500 && copyLeft; i++) {
                Thread.sleep(20);
                try (Cursor old = RuntimeEnvironment.getApplication().getContentResolver().query(MessageContract.CONTENT_URI,
                        null, "msg_id='d-1'", null, null)) {
                    copyLeft = old.getCount() > 0;
                }
            }
            assertEquals(false, copyLeft);
            assertEquals(true, noticeStored("type=1043 AND data1='d-1'"));

            SystemNotificationActivity activity = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
            ListView list = firstNoticeListed(activity);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(true, ((TextView) row.findViewById(R.id.tv_content)).getText().toString().contains("Acme"));
            list.performItemClick(row, 0, 0);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SearchCompanyActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("Acme", opened.getStringExtra("EXTRA_KEYWORD_SEARCH"));
        } finally {
            RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1043", null);
        }
    }

    /**
     * The answer to a private message the user sent, from the card server, is told in a notification (which
     * opens the message's page) and listed on the notices screen; a touch on the notice's text opens that page too.
     */
    @Test
    public void aPrivateMessagesAnswerIsListedAndOpensThePrivateMessages() throws Exception {
        String answer = new JSONObject().put("Type", 53).put("Msg_group_id", "g1").put("Snd_content", "Yes, gladly")
                .put("Company_name", "Chen Steel").put("Title", "Buyer").toString();
        try (SignedInImServer server = cardServerHanding("p-1", answer)) {
            // the notification follows the stored notice, under the notice's row id
            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            long id = -1;
            for (int i = 0; i < 500 && (id < 0 || shadowOf(notifications).getNotification((int) id) == null); i++) {
                Thread.sleep(20);
                try (Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(CardContract.Notify.CONTENT_URI,
                        new String[] {"_id"}, "type=1045 AND data1='p-1'", null, null)) {
                    id = stored.moveToFirst() ? stored.getLong(0) : -1;
                }
            }
            Intent page = shadowOf(shadowOf(notifications).getNotification((int) id).contentIntent).getSavedIntent();
            assertEquals(ShareUrls.getMsgInfoUrl("g1"), page.getStringExtra("targeturl"));

            SystemNotificationActivity activity = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
            ListView list = firstNoticeListed(activity);
            View row = list.getChildAt(0);
            assertEquals(true, ((TextView) row.findViewById(R.id.tv_content)).getText().toString().contains("Chen Steel"));
            tap(list, row.findViewById(R.id.tv_content));
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(ShareUrls.getMsgInfoUrl("g1"), opened.getStringExtra("targeturl"));
        } finally {
            RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1045", null);
        }
    }

    /**
     * The answer to a private message the user sent shows its title and text, and a touch on its "View
     * details" opens the answer's page, also where the answer takes the row of a deleted notice, without
     * text, whose link that panel opened.
     */
    @Test
    public void anAnswersDetailsOpenItsPageInTheRowOfALink() throws Exception {
        String news = new JSONObject().put("Type", 47).put("title", "News").put("scheme_url", "http://127.0.0.1:9/news.html").toString();
        String answer = new JSONObject().put("Type", 53).put("Msg_group_id", "g1").put("Snd_content", "Yes, gladly")
                .put("Company_name", "Chen Steel").put("Title", "Buyer").toString();
        try (SignedInImServer server = cardServerHanding("n-1", news, "p-1", answer)) {
            for (int i = 0; i < 500 && !noticeStored("type=1045 AND data1='p-1'"); i++) {
                Thread.sleep(20);
            }
            SystemNotificationActivity activity = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
            ListView list = firstNoticeListed(activity);
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 500 && list.getAdapter().getCount() != 1; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }

            assertEquals(true, list.getChildAt(0).findViewById(R.id.tv_title).isShown());
            assertEquals(true, list.getChildAt(0).findViewById(R.id.tv_content).isShown());
            tap(list, list.getChildAt(0).findViewById(R.id.ll_bottom_click_panel));
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ShareUrls.getMsgInfoUrl("g1"), opened.getStringExtra("targeturl"));
        } finally {
            RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type IN(1045,1047)", null);
        }
    }

    /**
     * Six notices with text and a link, then an answer and a company search with one result, on a small
     * screen: scrolled down, the answer's "View details" and the search's text, in rows that showed a link
     * notice's text, open their own pages and not that link.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void anAnswerAndASearchOpenTheirPagesInRowsThatShowedALinksText() throws Exception {
        String[] notices = new String[16];
        for (int i = 0; i < 6; i++) {
            notices[2 * i] = "n-" + i;
            notices[2 * i + 1] = new JSONObject().put("Type", 47).put("title", "News " + i).put("content", "Today's news, part " + i)
                    .put("scheme_url", "http://127.0.0.1:9/news-" + i + ".html").toString();
        }
        notices[12] = "p-1";
        notices[13] = new JSONObject().put("Type", 53).put("Msg_group_id", "g1").put("Snd_content", "Yes, gladly")
                .put("Company_name", "Chen Steel").put("Title", "Buyer").toString();
        notices[14] = "d-1";
        notices[15] = new JSONObject().put("Type", 43).put("Id", "s-1").put("Keyword", "Acme").put("Num", 1).toString();
        try (SignedInImServer server = cardServerHanding(notices)) {
            for (int i = 0; i < 500 && !noticeStored("type=1043 AND data1='d-1'"); i++) {
                Thread.sleep(20);
            }
            SystemNotificationActivity activity = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
            ListView list = firstNoticeListed(activity);
            java.util.Set<View> linkRows = new java.util.HashSet<>();
            for (int i = 0; i < 100 && list.getLastVisiblePosition() < 7; i++) {
                for (int row = 0; row + list.getFirstVisiblePosition() < 6 && row < list.getChildCount(); row++) {
                    linkRows.add(list.getChildAt(row));
                }
                list.scrollListBy(40);
                ShadowLooper.idleMainLooper();
            }
            View answer = list.getChildAt(6 - list.getFirstVisiblePosition());
            View search = list.getChildAt(7 - list.getFirstVisiblePosition());
            assertEquals(true, linkRows.contains(answer) && linkRows.contains(search));

            tap(list, answer.findViewById(R.id.ll_bottom_click_panel));
            assertEquals(ShareUrls.getMsgInfoUrl("g1"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("targeturl"));
            tap(list, search.findViewById(R.id.tv_content));
            assertEquals(true, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("targeturl").contains("id=s-1"));
        } finally {
            RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type IN(1043,1045,1047)", null);
        }
    }

    /** A finger's touch on the middle of a view in a row of the list. */
    static void tap(ListView list, View view) {
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The card server hands the signed-in client these messages (msg id, content, ...) of its CamCardTS channel. */
    static SignedInImServer cardServerHanding(String... msgidsAndContents) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < msgidsAndContents.length; i += 2) {
            data.put(new JSONObject().put("msgid", msgidsAndContents[i]).put("seq_num", i / 2 + 1).put("time", 5)
                    .put("content", msgidsAndContents[i + 1]));
        }
        String messages = new JSONObject().put("ret", 0).put("data", data).toString();
        return new SignedInImServer(m -> "3001".equals(m.optString("api_type"))
                ? "{\"msg_num\":" + data.length() + ",\"msg_num_by_time\":0}"
                : "3002".equals(m.optString("api_type")) && m.optJSONObject("api_content").optInt("start") == 0 ? messages
                : "{\"ret\":0,\"data\":[]}", "CamCardTS");
    }

    /** The notices screen's list, once its loader has listed a notice. */
    static ListView firstNoticeListed(SystemNotificationActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_notification_list);
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    static boolean noticeStored(String where) {
        try (Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(CardContract.Notify.CONTENT_URI,
                null, where, null, null)) {
            return stored != null && stored.getCount() > 0;
        }
    }
}
