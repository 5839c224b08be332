/*
 * Exercises the company search screens against a local HTTP server, installed by reflection as the
 * company client's shared instance before each test and cleared after. The server logs every
 * request and answers by path with a filter set, paged or empty searches, a navigation bar, and an
 * online search job with its check. Tests build activities, trigger searches or taps, and use
 * waitFor to poll until the logged requests and the views reach the expected state.
 */
package com.pelrofen.camcard.discoverymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.discoverymodule.activitys.CompanyDeepSearchActivity;
import com.pelrofen.camcard.discoverymodule.activitys.FirstLevelNavigationListActivity;
import com.pelrofen.camcard.discoverymodule.activitys.NavigationSearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.activitys.SecondAndThirdLevelNavigtionListActivity;
import com.pelrofen.camcard.discoverymodule.fragments.ChooseDoubleItemDialogFragment;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.webview.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Company search against a local company server that the company client is pointed at. */
@RunWith(RobolectricTestRunner.class)
public class CompanySearchServerTest {
    private HttpServer server;
    /**
     * Each request is kept as path, query and body joined by spaces, so count can match a path
     * followed by a query prefix. The list is copy-on-write because the server thread writes while
     * the test reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getQuery();
            requests.add(path + " " + query + " " + body);
            String data = "{}";
            // The filter reply holds three blocks with modes 201, 101 and 301. The filter test
            // picks from the first block's single-select items and the second block's multi-select
            // items.
            if (path.endsWith("/getAdvanceFilter")) {
                data = "{\"filter_version\":3,\"filter\":["
                        + "{\"title\":\"Status\",\"mode\":201,\"items\":[{\"field\":\"status\",\"item\":\"Active\",\"value\":\"1\"},"
                        + "{\"field\":\"status\",\"item\":\"Closed\",\"value\":\"2\"}]},"
                        + "{\"title\":\"Kind\",\"mode\":101,\"items\":[{\"field\":\"kind\",\"item\":\"Listed\",\"value\":\"a\"},"
                        + "{\"field\":\"kind\",\"item\":\"Private\",\"value\":\"b\"}]},"
                        + "{\"title\":\"\",\"mode\":301,\"items\":[{\"field\":\"phone\",\"item\":\"Has a phone\",\"value\":\"1\"}]}]}";
            } else if (path.endsWith("/advanceSearch")) {
                // A query containing Shenzhen finds nothing, which leads to the deep search. A
                // Steel keyword is paged through page, and any other query finds one company, c1.
                data = query.contains("Shenzhen") ? "{\"total\":0,\"items\":[]}"
                        : query.contains("keyword=Steel") ? page(query.contains("start=0") ? 0 : 10, query.contains("start=0") ? 10 : 2)
                        : "{\"total\":1,\"items\":[{\"id\":\"c1\",\"name\":\"Acme Trading\"}]}";
            } else if (path.endsWith("/getNavigationBar")) {
                // The navigation bar is a JSON array carried as an escaped string. It lists
                // Finance with a Banks sub-level, then Retail with none.
                data = "{\"timestamp\":1,\"navigationbar\":\"[{\\\"name\\\":\\\"Finance\\\",\\\"sub\\\":[{\\\"name\\\":\\\"Banks\\\"}]},"
                        + "{\\\"name\\\":\\\"Retail\\\"}]\"}";
            } else if (path.endsWith("/onlineSearch")) {
                // These strings close data early, so the reply reads
                // {"code":0,"data":{"jobid":"j1"},"status":0} with status beside data. A keyword
                // containing Nojob gets an empty jobid instead.
                data = query.contains("Nojob") ? "{\"jobid\":\"\"},\"status\":0" : "{\"jobid\":\"j1\"},\"status\":0";
            } else if (path.endsWith("/checkSearch")) {
                // The same early closing applies here, so the reply holds result 1 with one
                // company, c9, and status 200 beside data.
                data = "{\"result\":1,\"data\":{\"items\":[{\"id\":\"c9\",\"name\":\"Shenzhen Acme Ltd\"}]}},\"status\":200";
            }
            // Every reply, including the {} default, wraps its data under code 0 and goes out with
            // HTTP 200.
            byte[] reply = ("{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The /enterprise prefix is why every path counted below starts with it.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/enterprise";
        // getBaseUrl returns this server's URL whatever mode is asked for.
        EnterpriseInfoApi api = new EnterpriseInfoApi() {
            @Override
            public String getBaseUrl(int mode) {
                return base;
            }
        };
        api.setDeviceId("test-device");
        setClient(api);
    }

    @After
    public void stopServer() throws Exception {
        // Clearing the shared instance keeps later tests from reaching this test's stopped server.
        setClient(null);
        // the choosers keep their lists for the process; other screens build theirs in another shape
        Field industries = ChooseDoubleItemDialogFragment.class.getDeclaredField("industryCache");
        industries.setAccessible(true);
        industries.set(null, null);
        server.stop(0);
    }

    /** A page of a search that finds 12 steel companies: count of them from the first. */
    private static String page(int first, int count) {
        StringBuilder items = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            // A comma goes before every item except the first.
            items.append(i > first ? "," : "").append("{\"id\":\"s").append(i).append("\",\"name\":\"Steel ").append(i).append("\"}");
        }
        return "{\"total\":12,\"items\":[" + items + "]}";
    }

    /** A search finding more than a page shows Load more under its first ten, whose tap adds the rest and goes. */
    @Test
    public void loadMoreAddsTheNextPage() throws Exception {
        SearchCompanyActivity activity = search("Steel");
        ListView results = activity.findViewById(R.id.lv_search_result);
        waitFor(() -> results.getAdapter() != null && results.getFooterViewsCount() == 1);
        // The footer is the last position, so the rows between the headers and it number 10, the
        // first page.
        int footer = results.getCount() - 1;
        assertEquals(10, footer - results.getHeaderViewsCount());
        View more = results.getAdapter().getView(footer, null, results);
        assertEquals(activity.getString(R.string.cc_661_search_company_load_more),
                ((TextView) more.findViewById(R.id.tv_footer_label)).getText().toString());
        // Tapping the footer must request start=10. The wait holds until that request is logged
        // and 12 rows follow the headers.
        results.performItemClick(more, footer, results.getItemIdAtPosition(footer));
        waitFor(() -> count("/enterprise/advanceSearch keyword=Steel&domain=&start=10") > 0
                && results.getCount() - results.getHeaderViewsCount() == 12);
        // With all 12 loaded, the footer is removed.
        assertEquals(0, results.getFooterViewsCount());
        activity.finish();
    }

    /**
     * Sets the private static instance field, making the given client the shared one, or clearing
     * it with null.
     */
    private static void setClient(EnterpriseInfoApi api) throws Exception {
        Field instance = EnterpriseInfoApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, api);
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, draining the main looper each time. It
     * then asserts the condition, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Matching by prefix lets a bare path count every request to it, and a path with a query
     * prefix count only matching requests.
     */
    private long count(String path) {
        return requests.stream().filter(r -> r.startsWith(path)).count();
    }

    private SearchCompanyActivity search(String keyword) throws InterruptedException {
        // Taking the count first makes the wait see a new search even when earlier screens already
        // searched.
        long before = count("/enterprise/advanceSearch");
        SearchCompanyActivity activity = Robolectric.buildActivity(SearchCompanyActivity.class).setup().get();
        // The true argument submits the query, which starts the search.
        activity.getSearchView().setQuery(keyword, true);
        waitFor(() -> count("/enterprise/advanceSearch") > before);
        return activity;
    }

    /** Signed in, the found companies fill the screen under the choosers, and a tapped one opens its details page. */
    @Test
    public void aFoundCompanyOpensItsDetails() throws Exception {
        try (SignedInImServer im = new SignedInImServer(m -> null)) {
            SearchCompanyActivity activity = search("Acme");
            ListView results = activity.findViewById(R.id.lv_search_result);
            waitFor(() -> results.getCount() == 2);
            // The results must fill more than half of the window's height.
            assertTrue(results.getHeight() > activity.getWindow().getDecorView().getHeight() / 2);
            int row = results.getHeaderViewsCount();
            results.performItemClick(results.getAdapter().getView(row, null, results), row, results.getItemIdAtPosition(row));
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), details.getComponent().getClassName());
            // The details URL must end with the keyword and the tapped company's id.
            assertTrue(details.getStringExtra("targeturl").endsWith("keyword=Acme&id=c1"));
        }
    }

    /** The filter tab shows once the server's filter is kept; the filters chosen in two blocks
     *  search again, each under its field with its chosen value. */
    @Test
    public void chosenFilterSearchesAgain() throws Exception {
        SearchCompanyActivity first = search("Acme");
        // On the first screen the filter tab stays hidden while the filter is only being fetched.
        // The 300 ms sleep gives the fetched filter time to be kept before the second screen reads
        // it.
        assertEquals(View.GONE, first.findViewById(R.id.ll_advance_filter_chooser).getVisibility());
        waitFor(() -> count("/enterprise/getAdvanceFilter") > 0);
        Thread.sleep(300);

        SearchCompanyActivity activity = search("Acme");
        View tab = activity.findViewById(R.id.ll_advance_filter_chooser);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup blocks = activity.findViewById(R.id.ll_filter_viewgroup);
        // There is one view per filter block the server sent.
        assertEquals(3, blocks.getChildCount());
        ViewGroup statusItems = blocks.getChildAt(0).findViewById(R.id.ll_single_select_items);
        // Item 1 of the first block is Closed with value 2, and item 0 of the second block is
        // Listed with value a.
        statusItems.getChildAt(1).findViewById(R.id.rl_item).performClick();
        assertEquals("Closed", ((TextView) blocks.getChildAt(0).findViewById(R.id.tv_selected_value)).getText().toString());
        ViewGroup kindItems = blocks.getChildAt(1).findViewById(R.id.ll_multi_select_items);
        kindItems.getChildAt(0).findViewById(R.id.rl_item).performClick();

        long searches = count("/enterprise/advanceSearch");
        activity.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> count("/enterprise/advanceSearch") > searches);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_chooser_panel).getVisibility());
        // reduce keeps the last matching request, the one confirm sent, whose body must carry each
        // field with its chosen value.
        String request = requests.stream().filter(r -> r.startsWith("/enterprise/advanceSearch")).reduce((a, b) -> b).get();
        assertTrue(request, request.contains("\"status\":\"2\"") && request.contains("\"kind\":\"a\""));
    }

    /** The industry chooser lists the industries; a chosen one searches again with its code. */
    @Test
    public void chosenIndustrySearchesWithItsCode() throws Exception {
        SearchCompanyActivity activity = search("Acme");
        activity.findViewById(R.id.ll_industry_chooser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView parents = activity.findViewById(R.id.lv_province);
        ListView children = activity.findViewById(R.id.lv_city);
        // The wait holds until both the parent and child industry lists have entries.
        waitFor(() -> parents.getCount() > 0 && children.getCount() > 0);
        parents.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        long searches = count("/enterprise/advanceSearch");
        // Picking child 1 under parent 0 must search again, label the chooser Software and send
        // code 0101.
        children.performItemClick(null, 1, 1);
        waitFor(() -> count("/enterprise/advanceSearch") > searches);
        assertEquals("Software", ((TextView) activity.findViewById(R.id.tv_industry_chooser)).getText().toString());
        assertTrue(requests.get(requests.size() - 1), requests.get(requests.size() - 1).contains("\"indust_code\":\"0101\""));
    }

    /** A search that finds nothing offers the deep search, which takes the region named in the
     *  keyword from the region list, asks the server and shows the companies its job found. */
    @Test
    public void deepSearchFindsTheCompanyInTheKeywordsRegion() throws Exception {
        // The keyword makes the search find nothing, so the empty view with its deep search link
        // appears.
        SearchCompanyActivity search = search("Shenzhen Acme");
        waitFor(() -> search.findViewById(R.id.ll_list_emptyview).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.tv_go_2_deep_search).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        CompanyDeepSearchActivity activity = Robolectric.buildActivity(CompanyDeepSearchActivity.class, intent).setup().get();
        TextView region = activity.findViewById(R.id.tv_province);
        // The region is taken from the keyword and shown as Guangdong. The online search then
        // sends province GD with the keyword.
        waitFor(() -> "Guangdong".equals(region.getText().toString()));

        activity.findViewById(R.id.tv_search).performClick();
        // The j1 job from onlineSearch is checked through checkSearch, whose one company fills the
        // results.
        waitFor(() -> count("/enterprise/checkSearch jobid=j1") > 0);
        assertTrue(requests.toString(), count("/enterprise/onlineSearch province=GD&keyword=Shenzhen+Acme") > 0);
        ListView results = activity.findViewById(R.id.lv_search_result);
        waitFor(() -> results.getCount() == 1 && results.getVisibility() == View.VISIBLE);
        // Tapping the region and draining the looper only exercises its click before the screen
        // finishes.
        region.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.finish();
    }

    /** A deep search whose job the server does not start ends in an error; searching again asks the server again. */
    @Test
    public void deepSearchWithoutAJobSearchesAgain() throws Exception {
        // Starting the activity directly with the keyword extra skips the empty search screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDeepSearchActivity.class)
                .putExtra("EXTRA_KEYWORD_SEARCH", "Shenzhen Nojob");
        CompanyDeepSearchActivity activity = Robolectric.buildActivity(CompanyDeepSearchActivity.class, intent).setup().get();
        TextView region = activity.findViewById(R.id.tv_province);
        waitFor(() -> "Guangdong".equals(region.getText().toString()));
        String failed = activity.getString(R.string.cc_661_deep_search_server_error);
        activity.findViewById(R.id.tv_search).performClick();
        waitFor(() -> ShadowToast.showedToast(failed));
        // The toast count taken before the retry lets the wait require both a second onlineSearch
        // and a new toast.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.tv_search).performClick();
        waitFor(() -> count("/enterprise/onlineSearch") == 2 && ShadowToast.shownToastCount() > toasts);
        activity.finish();
    }

    /** The industry navigation lists the server's first level; an industry without a second
     *  level searches for its name, one with it opens that level. */
    @Test
    public void navigationListsTheFirstLevel() throws Exception {
        FirstLevelNavigationListActivity activity = Robolectric.buildActivity(FirstLevelNavigationListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_first_level_navigation);
        // The two entries match the two first-level industries in the navigation bar reply.
        waitFor(() -> list.getCount() == 2);
        View retail = list.getAdapter().getView(1, null, list);
        assertEquals("Retail", ((TextView) retail.findViewById(R.id.tv_first_level)).getText().toString());
        // Retail has no sub-level, so tapping it opens the navigation search with its name as an
        // extra.
        list.performItemClick(retail, 1, 1);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationSearchCompanyActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Retail", search.getStringExtra("EXTRA_SEARCH_NAVIGATION"));
        NavigationSearchCompanyActivity retailSearch = Robolectric.buildActivity(NavigationSearchCompanyActivity.class, search).setup().get();
        waitFor(() -> count("/enterprise/advanceSearch") > 0);
        // Building that screen searches with an empty keyword, from=category, the device id set in
        // startServer and navi=Retail.
        assertTrue(requests.toString(), count("/enterprise/advanceSearch keyword=&domain=&start=0&from=category&device_id=test-device&navi=Retail") > 0);
        retailSearch.finish();
        // Finance, at position 0, has a sub-level, so it opens the second and third level list
        // instead.
        list.performItemClick(null, 0, 0);
        assertEquals(SecondAndThirdLevelNavigtionListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
