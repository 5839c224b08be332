package com.pelrofen.camcard.main.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tsapp.sync.SyncService;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The main screen: the card holder tab first, the bottom bar and intent_switch_2_fragment pick the tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The device runs the sync service that the card holder binds. */
    @Before
    public void syncServiceRuns() {
        Application app = RuntimeEnvironment.getApplication();
        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SyncService.class), new ComponentName(app, SyncService.class), sync.onBind(null));
    }

    private static void assertShown(MainActivity activity, int container) {
        int[] tabs = {R.id.fragment_cardholder, R.id.fragment_notification, R.id.fragment_exchange, R.id.fragment_me};
        for (int tab : tabs) {
            assertEquals(tab == container ? View.VISIBLE : View.GONE, activity.findViewById(tab).getVisibility());
        }
        assertEquals(container, activity.currentMode);
    }

    @Test
    public void opensOnTheCardHolderAndTheBottomBarSwitchesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(activity, R.id.fragment_cardholder);
        assertTrue(activity.findViewById(R.id.ll_ch_panel).isSelected());
        // the app's first screen has no up arrow that would close the app
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());

        activity.findViewById(R.id.ll_seach_company_panel).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(activity, R.id.fragment_exchange);
        assertTrue(activity.findViewById(R.id.ll_seach_company_panel).isSelected());
        // the title names the tab shown, and the tab bar's words stand on one line
        assertEquals(activity.getString(R.string.cc_main_tab_discovery), activity.getTitle().toString());
        assertEquals(1, ((TextView) activity.findViewById(R.id.tv_msg_notification_center_panel)).getLineCount());

        activity.findViewById(R.id.fl_notification_personal_center).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(activity, R.id.fragment_me);
        // the card holder's menu (search, add cards, more) stays with the card holder
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.people_menu_more));

        // back from another tab returns to the card holder, not out of the app
        activity.onBackPressed();
        assertShown(activity, R.id.fragment_cardholder);
        assertTrue(activity.getTitle().toString().startsWith(activity.getString(R.string.all_cards_category)));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(menu.findItem(R.id.people_menu_more));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theSwitchExtraOpensItsTabAndAnUnknownIdFallsBackToTheCardHolder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_SWITCH_2_FRAGMENT, R.id.fragment_notification);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertShown(activity, R.id.fragment_notification);
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());

        activity.onNewIntent(new Intent().putExtra(MainActivity.EXTRA_SWITCH_2_FRAGMENT, R.id.fragment_exchange));
        ShadowLooper.idleMainLooper();
        assertShown(activity, R.id.fragment_exchange);

        assertEquals(R.id.fragment_cardholder, MainActivity.modeOf(new Intent().putExtra(MainActivity.EXTRA_SWITCH_2_FRAGMENT, 42), 0));
    }

    /**
     * Taking a boss's cards (ScanAssistantActivity's accept, started from another tab) returns to the card holder,
     * whose boss row shows the new-item dot.
     */
    @Test
    public void acceptingToTakeABosssCardsReturnsToTheCardHolder() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        activity.findViewById(R.id.fl_notification_personal_center).performClick();
        ShadowLooper.idleMainLooper();
        main.pause().stop();
        // what the accept leaves: its dot flag, and the boss row turned on by the boss info it reloads
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("KEY_TAKE_BOSS_CARDS_SHOW_RED_STAR", true).commit();
        CloudUtil.saveBossCardsViewShow(activity, true);
        main.newIntent(new Intent(activity, MainActivity.class)
                .putExtra("EXTRA_IS_TAKE_BOSS_CARDS", true).putExtra("accept_go_to_cardholder", true)).restart().resume();
        ShadowLooper.idleMainLooper();
        assertShown(activity, R.id.fragment_cardholder);
        View bossRow = activity.findViewById(R.id.panel_take_boss_cards);
        assertTrue(bossRow.isShown());
        assertTrue(bossRow.findViewById(R.id.tv_general_red_hot).isShown());
    }

    /**
     * The message tab's red dot, while another tab is shown, tells of unread messages: a notice that
     * was read leaves it off, a new one puts it on, before the message tab was ever opened and in a
     * main screen started then.
     */
    @Test
    public void theMessageTabsDotShowsOnlyForUnreadMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Session.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, null, null);
        app.getContentResolver().delete(MessageContract.CONTENT_URI, null, null);
        MainActivity main = CardHolderJobsTest.startMain(app);
        View dot = main.findViewById(R.id.iv_message_red_dot);
        ContentValues notice = new ContentValues();
        notice.put("type", "0");
        notice.put("status", 1);
        notice.put("data9", "g1");
        app.getContentResolver().insert(MessageContract.CONTENT_URI, notice);
        CardHolderJobsTest.settle();
        assertEquals(View.GONE, dot.getVisibility());

        notice.put("status", 0);
        notice.put("data9", "g2");
        app.getContentResolver().insert(MessageContract.CONTENT_URI, notice);
        for (int i = 0; i < 5 && dot.getVisibility() != View.VISIBLE; i++) {
            CardHolderJobsTest.settle();
        }
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.VISIBLE, CardHolderJobsTest.startMain(app).findViewById(R.id.iv_message_red_dot).getVisibility());
        app.getContentResolver().delete(MessageContract.CONTENT_URI, null, null);
    }

    /** The main screen over a card holder of two cards. */
    private static MainActivity startWithTwoCards(Application app) throws InterruptedException {
        CardHolderJobsTest.clearCards(app);
        CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        CardHolderJobsTest.insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        return CardHolderJobsTest.startMain(app);
    }

    /** The card holder's toolbar search finds a card by its name. */
    @Test
    public void theCardHolderSearchFindsACard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startWithTwoCards(app);
        ListView list = main.findViewById(R.id.lv_people);

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_search_cards).getActionView();
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        search.setQuery("Ada", false);
        CardHolderJobsTest.settle();
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // x clears the text, a second x leaves the search: all cards and the tab bar again
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        CardHolderJobsTest.settle();
        assertTrue(search.isIconified());
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_bar).getVisibility());

        // Back (past the keyboard) closes a search with text and shows all cards; the app stays
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        search.setQuery("Ada", false);
        CardHolderJobsTest.settle();
        main.onBackPressed();
        CardHolderJobsTest.settle();
        assertTrue(search.isIconified());
        assertTrue(!main.isFinishing());
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_bar).getVisibility());
        CardHolderJobsTest.clearCards(app);
    }

    /**
     * Groups -> search groups, a name that no group has: its "Search contacts" link (to the main screen
     * below) searches the card holder for it.
     */
    @Test
    public void theGroupSearchsSearchContactsLinkSearchesTheCardHolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startWithTwoCards(app);
        SearchGroupActivity groups = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
        CardHolderJobsTest.settle();
        ((EditText) groups.findViewById(R.id.search_group_EditText)).setText("Ada");
        CardHolderJobsTest.settle();
        TextView hint = groups.findViewById(R.id.search_no_group_find_contacts);
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        main.onNewIntent(shadowOf(groups).getNextStartedActivity());
        CardHolderJobsTest.settle();
        ListView list = main.findViewById(R.id.lv_people);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Back leaves the search, as after a search typed in the card holder
        main.onBackPressed();
        CardHolderJobsTest.settle();
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(!main.isFinishing());
        CardHolderJobsTest.clearCards(app);
    }

    /** Select cards (the More sheet), tap a card, the action bar's More, Delete cards: the confirm's button says what it does and the card goes. */
    @Test
    public void selectedCardsAreDeletedFromTheActionBarsMore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startWithTwoCards(app);
        shadowOf(main).clickMenuItem(R.id.people_menu_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.multi_deal_ll).performClick();
        ListView list = main.findViewById(R.id.lv_people);
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        CardHolderJobsTest.settle();
        View more = main.getActionModeBar().findViewById(R.id.menu_item_actionmode_more);
        int[] at = new int[2];
        more.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    at[0] + more.getWidth() / 2f, at[1] + more.getHeight() / 2f, 0));
        }
        CardHolderJobsTest.settle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 3, 3);
        CardHolderJobsTest.settle();
        Button delete = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.confirm), delete.getText().toString());
        delete.performClick();
        CardHolderJobsTest.settle();
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        CardHolderJobsTest.clearCards(app);
    }

    /** On a Japanese device a start after the first rebuilds the cards' sort keys once: they reach the card store and the task is not run again. */
    @Test
    public void aJapaneseDeviceRebuildsTheCardsSortKeysOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Locale boot = Locale.getDefault();
        CardHolderJobsTest.clearCards(app);
        long id = CardHolderJobsTest.insertCard(app, "Taro", "Yamada", "+81 3 0000 0000", "Yamada Shoji");
        ContentValues reading = new ContentValues();
        reading.put("sort_name_pinyin", "\u5c71\u7530");
        app.getContentResolver().update(ContentUris.withAppendedId(CardContract.CardsColumns.CONTENT_URI, id), reading, null, null);
        prefs.edit().putInt("setting_first_lauching_guide_VER", 1).commit();
        Locale.setDefault(Locale.JAPAN);
        try {
            CardHolderJobsTest.startMain(app);
            CardHolderJobsTest.settle();
        } finally {
            Locale.setDefault(boot);
        }
        try (Cursor c = app.getContentResolver().query(CardContract.CardsColumns.CONTENT_URI,
                new String[]{"sort_name_pinyin"}, "_id=" + id, null, null)) {
            c.moveToFirst();
            assertEquals(Util.toNamePinyin("\u5c71\u7530"), c.getString(0));
        }
        assertTrue(prefs.getBoolean("SETTING_UPDATE_JAPAN_PINYIN", false));
        prefs.edit().remove("setting_first_lauching_guide_VER").remove("SETTING_UPDATE_JAPAN_PINYIN")
                .remove("SETTING_UPDATE_JAPAN_COMPANY_PINYIN").commit();
        CardHolderJobsTest.clearCards(app);
    }

    /** A user who has not logged in is offered to log in once there are cards; the offer is not repeated; a logged-in user online sees no log-in tip. */
    @Test
    public void aUserNotLoggedInIsOfferedToLogInOnceThereAreCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startWithTwoCards(app);
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_btn), tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tip.dismiss();
        CardHolderJobsTest.startMain(app);
        assertTrue(ShadowDialog.getLatestDialog() == tip);

        // a logged-in user online is not told to log in
        com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest.signIn((com.pelrofen.camcard.BcrApplication) app, -1);
        MainActivity main = CardHolderJobsTest.startMain(app);
        assertEquals(View.GONE, ((View) main.findViewById(R.id.login_tip_cancel).getParent()).getVisibility());
        CardHolderJobsTest.clearCards(app);
    }
}
