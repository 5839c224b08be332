/*
 * Sets up the TianShu API and then shows a login dialog that cannot be cancelled. The dialog is
 * filled from the saved "User" and "Pwd" preferences and logs in at once when both are present.
 * Behind the dialog, a TabHost and a ViewPager show three pages: chats, friends and groups.
 * TabsPagerAdapter keeps the tab index and the page index equal in both directions. The friends
 * page lists rows from a loader, and a tap opens a one-to-one chat with that row's user id.
 */
package com.pelrofen.camcard.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.group.GroupChatListFragment;
import com.pelrofen.camcard.chat.service.TianShuAdapter;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import app.util.AppUtils;

import java.util.ArrayList;

public class FakeFriendListActivity extends ActionBarActivity {

    TabHost tabHost;
    ViewPager viewPager;
    TabsPagerAdapter tabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, including recreation after a configuration change.
        TianShuAPI.init(new TianShuAdapter(), "1.1");
        UserInfo.switchApis(1);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Either value is null if it was never stored; the dialog then waits for manual entry and
        // does not log in by itself.
        String user = preferences.getString("User", null);
        String pwd = preferences.getString("Pwd", null);

        if (savedInstanceState == null) {
            LoginHost host = new LoginHost();
            Bundle bundle = new Bundle();
            bundle.putString("User", user);
            bundle.putString("Pwd", pwd);
            host.setArguments(bundle);
            // Shown on first creation only; on recreation the fragment manager restores it.
            host.show(getSupportFragmentManager(), "tag");
        }

        this.setContentView(R.layout.fake_friend_list);

        this.tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because this TabHost is found by id rather
        // than provided by a TabActivity.
        this.tabHost.setup();

        this.viewPager = (ViewPager) this.findViewById(R.id.pager);

        // The adapter registers its listeners and attaches itself to the pager in its constructor,
        // so it has to be built after setup() and before the tabs are added.
        this.tabsAdapter = new TabsPagerAdapter(this, this.tabHost, this.viewPager);
        // The order of addTab fixes the page positions: 0 is chats, 1 is friends and 2 is groups.
        tabsAdapter.addTab(tabHost.newTabSpec("messages").setIndicator("聊天"), NotificationFragment.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec("friends").setIndicator("好友"), FriendListHost.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec("groups").setIndicator("群组"), GroupChatListFragment.class, null);

        if (savedInstanceState != null) {
            // Selects the tab whose tag was saved under "tab"; the resulting onTabChanged moves
            // the pager to match.
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_im_settings) {
            // Only the IM settings item is handled here, and every item is still passed on to the
            // superclass.
            AppUtils.startActivityOf(this, IMSettingsActivity.class);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Login dialog. onCreateView reads the arguments bundle without a null check, so the dialog
     * must be shown with one, as onCreate does using the keys "User" and "Pwd".
     */
    public static class LoginHost extends DialogFragment implements View.OnClickListener {

        EditText userNameBox;
        EditText passwordBox;
        View progressPanel;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setTitle("Login With CC Account");
            // With these calls, neither the back key nor a tap outside closes the dialog; it stays
            // until code dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so layout params on the root of fake_login are not
            // applied.
            View root = inflater.inflate(R.layout.fake_login, null);
            this.userNameBox = (EditText) root.findViewById(R.id.box_name);
            this.passwordBox = (EditText) root.findViewById(R.id.box_pwd);

            View loginButton = root.findViewById(R.id.btn_login);
            loginButton.setOnClickListener(this);

            this.progressPanel = root.findViewById(R.id.progress_panel);

            Bundle bundle = this.getArguments();
            String user = bundle.getString("User");
            String pwd = bundle.getString("Pwd");
            // Log in right away when saved credentials were passed in
            if (user != null && pwd != null) {
                this.userNameBox.setText(user);
                this.passwordBox.setText(pwd);
                // performClick runs onClick synchronously, so a LoginTask starts with the
                // prefilled values before this view is returned and attached.
                loginButton.performClick();
            }

            return root;
        }

        @Override
        public void onClick(View v) {
            String user = this.userNameBox.getText().toString();
            String pwd = this.passwordBox.getText().toString();
            // Each click builds a new LoginTask from the current text in the boxes and passes the
            // user name, then the password.
            LoginTask task = new LoginTask(this);
            task.execute(new String[] {user, pwd});
        }
    }

    /**
     * Keeps a TabHost and a ViewPager in step: a tab change moves the pager, and a swipe selects
     * the tab. Pages are built only when needed, from the fragment class and arguments kept in
     * each TabInfo.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter
            implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

        private final Context context;
        private final TabHost tabHost;
        private final ViewPager viewPager;
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

        public TabsPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
            super(activity.getSupportFragmentManager());
            this.context = activity;

            this.tabHost = tabHost;
            this.viewPager = viewPager;

            tabHost.setOnTabChangedListener(this);

            viewPager.setAdapter((PagerAdapter) this);
            viewPager.addOnPageChangeListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {

            // TabHost requires content for every tab. Here that content is an empty, zero-size
            // View, and the ViewPager shows the actual fragments.
            tabSpec.setContent(new DummyTabFactory(context));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            tabs.add(info);
            tabHost.addTab(tabSpec);
            // Tells the pager that its count grew. The tab index and the page index stay equal
            // because tabs and the TabHost grow together, one entry per call.
            notifyDataSetChanged();
        }

        @Override
        public void onPageSelected(int position) {
            // Block descendant focus while switching tabs, then restore the previous setting.
            TabWidget widget = this.tabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewPager.FOCUS_BLOCK_DESCENDANTS);
            // This leads back into onTabChanged, which sets the pager to the position it already
            // shows.
            this.tabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }


        @Override
        public Fragment getItem(int position) {
            final TabInfo info = tabs.get(position);
            // FragmentPagerAdapter calls this when no fragment for the position is in the fragment
            // manager yet. args may be null, as it is for all three tabs here.
            return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                      int positionOffsetPixels) {

        }

        @Override
        public void onTabChanged(String tabId) {
            // Reads the index from the TabHost rather than from tabId, which relies on tab and
            // page positions being equal.
            int position = this.tabHost.getCurrentTab();
            viewPager.setCurrentItem(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        static final class TabInfo {
            private final Class<?> fragmentClass;
            private final Bundle args;

            /**
             * The tag is accepted but not kept, because tabs are looked up by position.
             */
            TabInfo(String tag, Class<?> clss, Bundle args) {
                this.fragmentClass = clss;
                this.args = args;
            }
        }

        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context context;

            public DummyTabFactory(Context context) {
                this.context = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }
    }

    /**
     * Shows the user_id, sync_cid and type columns from loader 100. A tap opens a one-to-one chat
     * for the tapped row.
     */
    public static class FriendListHost extends ListFragment {

        SimpleCursorAdapter adapter;
        private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            String[] components = new String[]{"user_id", "sync_cid", "type"};
            int[] views = new int[]{R.id.text1, R.id.text2, R.id.text3};
            // Created with no cursor and flags 0, so rows appear only once a cursor is swapped in.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item, null, components, views, 0);
            this.setListAdapter((ListAdapter) (this.adapter = adapter));
            this.loaderCallbacks = new FriendLoaderCallbacks(this);
            // After recreation, initLoader reuses an existing loader with id 100 rather than
            // starting a new one.
            LoaderManager.getInstance(this).initLoader(100, null, loaderCallbacks);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Intent intent = new Intent(this.getActivity(), ChatsDetailFragment.Activity.class);
            Cursor cursor = (Cursor) adapter.getItem(position);
            // Reads cursor column index 1 as the user id, so a change to the loader's projection
            // order changes what is read here.
            String uid = cursor.getString(1);
            // Passes session id -1 and session type 0, together with a ContactInfo that carries
            // only the user id.
            intent.putExtra("EXTRA_SESSION_ID", -1);
            ContactInfo info = new ContactInfo(null);
            info.setUserId(uid);
            intent.putExtra("EXTRA_CARD_INFO", info);
            intent.putExtra("EXTRA_SESSION_TYPE", 0);
            this.startActivity(intent, null);
        }
    }
}
