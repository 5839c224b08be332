/*
 * Tests the company data screens against a local HttpServer that NetworkApi.setBaseUrl points at.
 * The server records each request as "METHOD path?query" and answers every path with a
 * {"code","msg","data"} envelope, choosing data by the path's ending. The volatile fields code,
 * status, collectTime and collectedTotal let a test change the answers while the server runs. Each
 * test drives an activity, fragment, adapter or view model, then calls waitFor. That polls for a
 * request by its prefix while idling the main looper, so the responses are handled on the main
 * thread before the assertions run.
 */
package com.pelrofen.module_oscompanydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelrofen.camcard.mycard.activities.OverseaSearchActivity;
import com.pelrofen.module_oscompanydata.app.enterprise.EnterpriseDetailActivity;
import com.pelrofen.module_oscompanydata.app.network.NetworkApi;
import com.pelrofen.module_oscompanydata.app.search.SearchActivity;
import com.pelrofen.module_oscompanydata.ui.activity.OcdMyAccountActivity;
import com.pelrofen.webview.WebViewActivity;
import com.pelrofen.module_oscompanydata.app.search.adapter.SearchHistoryAdapter;
import com.pelrofen.module_oscompanydata.app.search.adapter.SearchListAdapter;
import com.pelrofen.module_oscompanydata.data.model.bean.SearchItemBean;
import com.pelrofen.module_oscompanydata.data.model.response.UnlockResponse;
import com.pelrofen.module_oscompanydata.ui.fragment.CompanyCollectionListFragment;
import com.pelrofen.module_oscompanydata.ui.fragment.CompanyUnlockListFragment;
import com.pelrofen.module_oscompanydata.viewmodel.request.RequestCompaniesUnlockViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The company data pages against a local company data server (NetworkApi.baseUrl). */
@RunWith(RobolectricTestRunner.class)
public class CompanyDataServerTest {
    private HttpServer server;
    /**
     * Copy-on-write, because the server thread adds to it while the test thread streams over it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The code written into the envelope. Setting 7 makes a page fail, and the failure surfaces
     * with "7" as its message.
     */
    private volatile int code = 0;
    /**
     * The HTTP status sent. At 500 the body is still sent, but the request counts as failed.
     */
    private volatile int status = 200;
    /**
     * Echoed as collect_time of the one collected row; an empty value tests the row's empty time.
     */
    private volatile String collectTime = "0";
    /**
     * The total reported for the collected list. A value above the one row returned lets a next
     * page be asked for.
     */
    private volatile int collectedTotal = 1;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A request without a query is recorded with "?null"; waitFor only matches prefixes,
            // so this does no harm.
            requests.add(exchange.getRequestMethod() + " " + path + "?" + exchange.getRequestURI().getQuery());
            String data;
            if (path.endsWith("/enterprise/overview")) {
                data = "{\"interName\":{\"value\":\"Acme Ltd\"},\"nativeName\":{\"value\":\"Acme Native\"}}";
            } else if (path.endsWith("/enterprise/shareholder") || path.endsWith("/enterprise/manager")) {
                data = "[]";
            } else if (path.endsWith("/enterprise/collect_status")) {
                data = "{\"tags\":[],\"collected\":false}";
            } else if (path.endsWith("/enterprise/unlock_status")) {
                data = "{\"is_unlocked\":0,\"is_recommended\":0}";
            } else if (path.endsWith("/company/search") && exchange.getRequestURI().getQuery().contains("keyword=Qxzv")) {
                data = "{\"total\":0,\"data\":[]}";
            } else if (path.endsWith("/company/search")) {
                // Two companies: A1 "Acme" at position 0 and B2 "Acme Bolt" at position 1.
                data = "{\"total\":2,\"data\":[" + company("A1", "Acme") + "," + company("B2", "Acme Bolt") + "]}";
            } else if (path.endsWith("/company/collected")) {
                data = "{\"list\":[{\"aaaid\":\"A1\",\"company_native\":\"Acme\",\"collect_time\":\"" + collectTime
                        + "\"}],\"total\":" + collectedTotal + ",\"has_more\":0}";
            } else if (path.endsWith("/company/unlocked")) {
                data = "{\"list\":[{\"aaaid\":\"A1\",\"company_native\":\"Acme\",\"unlock_time\":\"0\"},"
                        + "{\"aaaid\":\"B2\",\"company_native\":\"Bolt\",\"unlock_time\":\"0\"}],\"total\":2,\"has_more\":0}";
            } else if (path.endsWith("/user/account")) {
                data = "{\"unlock_times\":0,\"unlock_total_times\":3,\"vip_info\":{\"end_time\":0}}";
            } else {
                data = "{}";
            }
            byte[] body = ("{\"code\":" + code + ",\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The /api/ suffix makes every request path start with /api/, as the waitFor prefixes
        // expect.
        NetworkApi.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    /**
     * One search row, with the same text used for company and company_native.
     */
    private static String company(String id, String name) {
        return "{\"aaaid\":\"" + id + "\",\"company\":\"" + name + "\",\"company_native\":\"" + name
                + "\",\"reg_status\":1,\"legal_type\":1,\"country_iso\":\"DE\"}";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void waitFor(String request) throws InterruptedException {
        // Polls up to 1000 × 20 ms, about 20 s, idling the main looper each round so the callbacks
        // posted there run.
        for (int i = 0; i < 1000 && requests.stream().noneMatch(r -> r.startsWith(request)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The recorded requests become the failure message, showing what was asked for instead.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith(request)));
        // The extra wait and idle let the matched request's response arrive and be handled before
        // the caller asserts.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the search from company data's search box and searches the keyword there. */
    private SearchActivity searchFromCompanyData(String keyword) throws Exception {
        OverseaSearchActivity data = Robolectric.buildActivity(OverseaSearchActivity.class).setup().get();
        // The click only starts SearchActivity. Its intent is taken from the shadow and built by
        // hand.
        data.findViewById(R.id.search_panel_in_bg).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(data).getNextStartedActivity()).setup().get();
        EditText field = search.findViewById(R.id.et_search);
        field.setText(keyword);
        // The search runs on the IME search action, as from the keyboard, not on each change to
        // the text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the prefix up to page=0 is matched, so the page size may be anything.
        waitFor("GET /api/company/search?type=1&keyword=" + keyword + "&page=0");
        return search;
    }

    private static void assertShownInItsWindow(android.view.View page) {
        assertTrue(page.isShown());
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when none of the view is visible.
        assertTrue(page.getGlobalVisibleRect(shown));
        // The top must fall within the root view's height, so the page is not laid out below the
        // window.
        assertTrue(shown.top < page.getRootView().getHeight());
    }

    /** Company data's search box opens the search; a found company's row opens its detail page, which back leaves for the results. */
    @Test
    public void aFoundCompanyOpensItsDetailPageAndBackReturnsToTheResults() throws Exception {
        SearchActivity search = searchFromCompanyData("Acme");
        RecyclerView results = search.findViewById(R.id.rv_results);
        results.measure(480, 800);
        // Measure and layout create the view holders that findViewHolderForAdapterPosition
        // returns.
        results.layout(0, 0, 480, 800);
        // Position 1 is B2, "Acme Bolt".
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The intent goes through a Parcel and back, so its extras must survive being written out
        // as they do between activities.
        open = Intent.CREATOR.createFromParcel(parcel);
        EnterpriseDetailActivity detail = Robolectric.buildActivity(EnterpriseDetailActivity.class, open).setup().get();
        // The overview is asked for by aaaid B2, the tapped row, not the first result.
        waitFor("GET /api/enterprise/overview?aaaid=B2");
        assertEquals("Acme Native", ((TextView) detail.findViewById(R.id.tv_company_name)).getText().toString());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // The results page is still shown under the finished detail page.
        assertTrue(search.findViewById(R.id.ll_search_results).isShown());
    }

    /** The detail page asks for the tapped company's overview and shows its names; unlocking
     *  without premium offers the premium account, whole in its window, and sends no unlock. */
    @Test
    public void detailLoadsTheOverviewAndUnlockStaysBehindPremium() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterpriseDetailActivity.class)
                .putExtra("EXTRA_ENTERPRISE", new UnlockResponse("A1", "Acme", null, "0"));
        EnterpriseDetailActivity activity = Robolectric.buildActivity(EnterpriseDetailActivity.class, intent).setup().get();
        waitFor("GET /api/enterprise/overview?aaaid=A1");
        waitFor("GET /api/enterprise/unlock_status?aaaid=A1");
        assertEquals("Acme Native", ((TextView) activity.findViewById(R.id.tv_company_name)).getText().toString());

        // unlock_status answers is_unlocked 0, and nothing marks the user as premium.
        activity.findViewById(R.id.btn_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No unlock request was sent; the click only opened the offer.
        assertTrue(requests.stream().noneMatch(r -> r.contains("/enterprise/unlock?")));
        // the premium offer lies whole in its window (270dp wide, as the dialog sets it)
        Dialog offer = ShadowDialog.getLatestDialog();
        // The parent of the offer's icon is the card whose width is compared with the window.
        android.view.View card = (android.view.View) offer.findViewById(R.id.vip_dialog_icon_ImageView).getParent();
        assertTrue(card.getWidth() <= offer.getWindow().getDecorView().getWidth());
        // Showing the offer stores its time under KEY_ADVANCED_ACCOUNT_GUIDE_SHOWN_TIME, so the
        // stored value is no longer 0.
        assertNotEquals(0, PreferenceManager.getDefaultSharedPreferences(activity)
                .getLong("KEY_ADVANCED_ACCOUNT_GUIDE_SHOWN_TIME", 0));
    }

    /** The company data screen shows the four lists as tabs over their pages; a signed-out user
     *  sees the recommended companies first, each tab's word on one line, and each list asks for its first page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void companyDataScreenShowsTheFourLists() throws Exception {
        // Native graphics, set above, give text real layout, so getLineCount below measures actual
        // lines.
        OverseaSearchActivity activity = Robolectric.buildActivity(OverseaSearchActivity.class).setup().get();
        // A signed-out user's screen asks for the recommended companies, along with the unlocked
        // list.
        waitFor("GET /api/company/recommend?");
        waitFor("GET /api/company/unlocked?");
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
            // Each tab's word must fit on one line of its custom view's text.
            assertEquals(1, ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_item_textview)).getLineCount());
        }
        assertEquals("[Recommended, Unlocked, Collected, Viewed]", titles.toString());
        // The pager holds as many pages as there are tabs: four.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** A search asks for the first page of native companies with the keyword, lists them and
     *  keeps the keyword in the history. */
    @Test
    public void searchListsTheFoundCompaniesAndKeepsTheKeyword() throws Exception {
        // Started on its own, without the company data screen, since only the search and history
        // are checked.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.et_search);
        field.setText("Acme");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search asks for 20 results per page.
        waitFor("GET /api/company/search?type=1&keyword=Acme&page=0&page_size=20");
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_results)).getAdapter().getItemCount());
        // The keyword just searched is first in the history.
        assertEquals("Acme", ((SearchHistoryAdapter) ((RecyclerView) activity.findViewById(R.id.rv_history))
                .getAdapter()).getItem(0));
    }

    /** A search that finds nothing shows the empty page in the window. */
    @Test
    public void aSearchThatFindsNothingShowsTheEmptyPage() throws Exception {
        // The Qxzv keyword gets total 0 and an empty list from the server.
        SearchActivity search = searchFromCompanyData("Qxzv");
        assertShownInItsWindow(search.findViewById(R.id.ll_empty));
    }

    /** A failed search shows the error page in the window; Retry searches again and lists the companies. */
    @Test
    public void aFailedSearchShowsTheErrorPageAndRetryListsTheCompanies() throws Exception {
        // The first search gets a 500, so the error page with Retry is shown.
        status = 500;
        SearchActivity search = searchFromCompanyData("Acme");
        assertShownInItsWindow(search.findViewById(R.id.tv_retry));
        status = 200;
        // Cleared so that waitFor matches only the request Retry sends, not the failed one.
        requests.clear();
        search.findViewById(R.id.tv_retry).performClick();
        waitFor("GET /api/company/search?type=1&keyword=Acme&page=0");
        assertShownInItsWindow(search.findViewById(R.id.rv_results));
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.rv_results)).getAdapter().getItemCount());
    }

    /** A list page that fails is asked for again by the next load, with its code as the message. */
    @Test
    public void failedPageIsAskedForAgain() throws Exception {
        // The view model is used directly, without a screen.
        RequestCompaniesUnlockViewModel model = new RequestCompaniesUnlockViewModel();
        // Passing true asks for page 0; each call with false asks for the next page.
        model.getUnlockCompanyData("asc", true);
        waitFor("GET /api/company/unlocked?sort=asc&page=0&");
        // From here the envelope code is 7, so page 1 fails.
        code = 7;
        model.getUnlockCompanyData("asc", false);
        waitFor("GET /api/company/unlocked?sort=asc&page=1&");
        // The failed page's error message is the code as text.
        assertEquals("7", model.getUnlockData().getValue().getErrMessage());
        requests.clear();
        code = 0;
        model.getUnlockCompanyData("asc", false);
        // After the failure the view model asks for page 1 again, so the failed page did not move
        // it forward.
        waitFor("GET /api/company/unlocked?sort=asc&page=1&");
    }

    /** Without premium the found companies stop at the search limit. */
    @Test
    public void searchResultsStopAtTheFreeLimit() {
        SearchListAdapter adapter = new SearchListAdapter(new ArrayList<>());
        // A limit of 2 caps the rows shown while the user is not premium.
        adapter.updateSearchLimit(2);
        ArrayList<SearchItemBean> found = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            found.add(new SearchItemBean("A" + i, "Acme", "Acme", 1, 1, "DE", null, null, null));
        }
        // Three found with a total of 3, but only 2 rows are shown.
        adapter.setNewResult(3, found);
        assertEquals(2, adapter.getItemCount());
        // Premium lifts the cap, so the same result shows all 3 rows.
        adapter.updateVip(true);
        adapter.setNewResult(3, found);
        assertEquals(3, adapter.getItemCount());
    }

    /** The unlocked list asks for page 0, newest first, and shows the rows and the total. */
    @Test
    public void unlockedListShowsTheServersPage() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CompanyUnlockListFragment fragment = CompanyUnlockListFragment.Companion.newInstance();
        // commitNow attaches the fragment at once, so its first request starts before waitFor.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The unlocked list asks for newest first, 10 per page.
        waitFor("GET /api/company/unlocked?sort=desc&page=0&page_size=10");
        assertEquals(2, ((RecyclerView) fragment.requireView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The count shows the server's total of 2.
        assertEquals("Companies unlocked: 2",
                ((TextView) fragment.requireView().findViewById(R.id.tv_unlock_company_num)).getText().toString());
    }

    /** The collected companies page asks for its first page once it is first shown. */
    @Test
    public void collectedListLoadsWhenFirstShown() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CompanyCollectionListFragment fragment = new CompanyCollectionListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The filter starts at tag -1; the page size is left open by the prefix.
        waitFor("GET /api/company/collected?tag=-1&page=0&page_size=");
        assertEquals(1, ((RecyclerView) fragment.requireView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** A collected company whose collect time is empty is listed with an empty time. */
    @Test
    public void aCollectedCompanyWithoutATimeIsListed() throws Exception {
        // The collected row comes back with an empty collect_time.
        collectTime = "";
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CompanyCollectionListFragment fragment = new CompanyCollectionListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor("GET /api/company/collected?tag=-1&page=0&page_size=");
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Acme", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The empty time is shown as empty text.
        assertEquals("", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }

    /** A next page of the collected list that fails keeps the count shown; scrolling on asks for it again. */
    @Test
    public void aFailedNextPageKeepsTheCountAndIsAskedForAgain() throws Exception {
        // A total of 3 with only one row returned leaves more to load.
        collectedTotal = 3;
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CompanyCollectionListFragment fragment = new CompanyCollectionListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor("GET /api/company/collected?tag=-1&page=0&page_size=");
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        // From here the next page fails with code 7.
        code = 7;
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        // A drag followed by a scroll is what makes the list ask for its next page.
        list.onScrolled(0, 10);
        waitFor("GET /api/company/collected?tag=-1&page=1&page_size=");
        // The count still shows the total of 3 from the first page after the failure.
        assertEquals("Companies collected: 3",
                ((TextView) fragment.requireView().findViewById(R.id.tv_company_collections_num)).getText().toString());
        requests.clear();
        code = 0;
        // Scrolling again asks for page 1 again, so the failed page is retried.
        list.onScrolled(0, 10);
        waitFor("GET /api/company/collected?tag=-1&page=1&page_size=");
    }

    /** The collected list's filter lists the kinds of company; the kind tapped is asked for and named on the filter. */
    @Test
    public void theCollectedListsFilterAsksForTheChosenKind() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CompanyCollectionListFragment fragment = new CompanyCollectionListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor("GET /api/company/collected?tag=-1&page=0&page_size=");
        fragment.requireView().findViewById(R.id.btn_filter).performClick();
        // The filter's list lives in a popup window, which is found through the application's
        // shadow.
        RecyclerView kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        kinds.measure(480, 800);
        kinds.layout(0, 0, 480, 800);
        // Five kinds are listed.
        assertEquals(5, kinds.getChildCount());
        // The kind at position 3 is asked for as tag=3 and named "Suppliers" on the filter.
        kinds.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.alert_filter_name).performClick();
        waitFor("GET /api/company/collected?tag=3&page=0&page_size=");
        assertEquals("Suppliers", ((TextView) fragment.requireView().findViewById(R.id.tv_filter)).getText().toString());
    }

    /** My account, opened from company data, goes back to it by the bar's up arrow. */
    @Test
    public void myAccountsUpArrowGoesBack() throws Exception {
        OverseaSearchActivity data = Robolectric.buildActivity(OverseaSearchActivity.class).setup().get();
        data.findViewById(R.id.tv_my_account_in_bg).performClick();
        OcdMyAccountActivity account = Robolectric.buildActivity(OcdMyAccountActivity.class,
                shadowOf(data).getNextStartedActivity()).setup().get();
        // clickMenuItem returns true only if the activity handles the up arrow.
        assertTrue(shadowOf(account).clickMenuItem(android.R.id.home));
        assertTrue(account.isFinishing());
    }

    /** Renewing from one's account offers the premium account: Not now closes the offer,
     *  Upgrade (offered again a day later) opens the premium page. */
    @Test
    public void renewOfferClosesOrOpensThePremiumPage() {
        OcdMyAccountActivity activity = Robolectric.buildActivity(OcdMyAccountActivity.class).setup().get();
        assertEquals(activity.getString(R.string.ocd_my_account), activity.getSupportActionBar().getTitle().toString());
        activity.findViewById(R.id.btn_renew_my_subscription).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The left button is "Not now": it closes the offer and starts nothing.
        offer.findViewById(com.pelrofen.BCRLite.R.id.vip_dialog_left_TextView).performClick();
        assertFalse(offer.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clearing the stored shown time lets the next click show the offer again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("KEY_ADVANCED_ACCOUNT_GUIDE_SHOWN_TIME").commit();
        activity.findViewById(R.id.btn_renew_my_subscription).performClick();
        offer = ShadowDialog.getLatestDialog();
        // The right button is "Upgrade", which opens the premium page in WebViewActivity.
        offer.findViewById(com.pelrofen.BCRLite.R.id.vip_dialog_right_TextView).performClick();
        assertFalse(offer.isShowing());
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
