/*
 * Shows a pull-to-refresh list of info-flow entries. The list kind comes from the INFOFLOW_TYPE
 * argument and picks where entries come from and which cache stores them. Loads run on a
 * DataLoadTask thread, which reads the disk cache and the server and posts finished lists to the
 * fragment's handler. The entities list is shared by the adapter, the load thread, the EventBus
 * callback, activity results and onResume. The in-place changes made here are followed by
 * notifyDataSetChanged, which also switches between the list and the empty view. A CursorLoader
 * counts unread likes for a header row that also shows send-failed entries, and that count drives
 * the host's tab badge.
 */
package com.pelrofen.camcard.infoflow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.listener.StateListener;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.camcard.infoflow.view.ImageDimTouchListener;
import com.pelrofen.camcard.infoflow.view.InfoFlowListImageView;
import com.pelrofen.camcard.infoflow.view.RefreshLayout;
import com.pelrofen.camcard.infoflow.view.ShrinkTextView;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.EventEntity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.InfoFlowExmaineStatus;
import com.pelrofen.tianshu.imhttp.notification.InfoLikeStatus;
import com.pelrofen.tianshu.infoflow.CompanyInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.DeleteUserInfoFlowMsg;
import com.pelrofen.tianshu.infoflow.InfoFlowItem;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.tianshu.infoflow.InfoFlowList.InfoFlowEntity;
import com.pelrofen.view.RoundRectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as its own pull-to-refresh listener (onRefresh reloads from the top) and load-more
 * listener (onLoadMore fetches the next page). onClick only handles the two create buttons on the
 * empty view.
 */
public class InfoFlowListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnRefreshLoadMoreListener, View.OnClickListener {
    /**
     * Request codes checked in onActivityResult. 256 and 257 reload or patch the list. 259 and 260
     * replace the user info of the entry at clickedPosition.
     */
    private static final int REQUEST_CODE_CREATE = 256;
    private static final int REQUEST_CODE_ITEM = 257;
    private static final int REQUEST_CODE_CLICK_USER_AVATAR = 259;
    private static final int REQUEST_CODE_CLICK_SAVED_CONTACT_AVATAR = 260;
    /**
     * Set in onCreateView. stopRefreshing, onLoadMore, fetchData and the adapter's
     * notifyDataSetChanged all dereference it, so they need the view to exist.
     */
    RefreshLayout refreshLayout;
    InfoFlowViewHolderLoader infoFlowUserLoader;
    private ListView listView;
    /**
     * Taken from the host in onCreateView and used by onCreateOptionsMenu to set the home icon for
     * kind 1.
     */
    private ActionBar actionBar;
    /**
     * Backing list of the adapter: ArrayAdapter keeps this list by reference, so changes here
     * appear after notifyDataSetChanged. The load thread reads it too, so it is synchronized.
     */
    List<InfoFlowEntity> entities = Collections.synchronizedList(new LinkedList<InfoFlowEntity>());
    InfoFlowAdapter adapter;
    /**
     * Set true just before a load thread starts. While it is true, fetchData and onLoadMore start
     * no new thread, so at most one load runs at a time from these two paths.
     */
    boolean loading = false;
    /**
     * When true, the next DataLoadTask first puts the disk cache on screen and then clears the
     * flag. Create and item results in onActivityResult set it again.
     */
    private boolean needReload = true;
    /**
     * Create time of the last entry seen by the load thread. A mode 1 load passes it as the
     * startTime of the next page, and a mode 0 load resets the paging base.
     */
    private long lastEntityTime;
    /**
     * Assigned by the adapter's constructor. Loads company logos and user avatars, and onDestroy
     * clears its cache.
     */
    private ImageLoader2 infoFlowImageLoader;
    private LocalImageLoader chatImageLoader = null;
    private LayoutInflater mLayoutInflater;
    /**
     * Created on the first onStart and reused for each later loader restart.
     */
    private NewLikeLoaderCallbacks loaderCallbacks = null;
    /**
     * Ids of entries that failed to send, read from the cache in onResume. It stays null until
     * then, and every reader counts null as zero.
     */
    List<String> sendFailedIds = null;
    /**
     * Unread like count delivered by NewLikeLoaderCallbacks. Added to the failed count, it decides
     * whether the header opens and which badge flag the host gets.
     */
    private int likeCount = 0;
    //点击进入详情页时,保存点击项,后续更新数据用
    int clickedPosition = -1;
    /**
     * When true, the next onResume redraws the list once and clears the flag.
     */
    private boolean pendingNotify = false;
    /**
     * fetchData resets it to true. onLoadMore starts no page while it is false.
     */
    boolean hasMore = true;
    /**
     * List kind from the arguments, 1 by default. It chooses the empty view, whether the header
     * row is added, the data source, the cache and how rows bind.
     */
    int listType = 1;
    /**
     * Passed through to the photo grid of type 2 rows.
     */
    int listSubType = -1;
    /**
     * From INFOFLOW_USERID. Lists of kinds 3 and 4 load that user's entries, and kind 3 caches
     * them under this id.
     */
    private String userId = null;
    /**
     * When true, getView collects no view events for this list.
     */
    private boolean fromMe = false;
    /**
     * View events collected by getView, at most one per equal event. flushPendingEvents uploads
     * them and empties the list in onStop.
     */
    List<EventEntity> pendingEvents = new ArrayList<EventEntity>();
    /**
     * Receives the load thread's messages. The same handler is given to the user loader in
     * onCreate and to both image loaders in the adapter.
     */
    Handler handler = new FragmentHandler(this);
    /**
     * Set only when the activity implements StateListener. Every use is null-checked, so a host
     * without it just gets no callbacks.
     */
    StateListener hostListener = null;
    /**
     * Lets onResume reload on the first resume that has an account. It is then cleared so later
     * resumes keep the shown list.
     */
    private boolean firstLoad = true;
    /**
     * Current account id. An empty value means no account: onResume clears the list, and fetchData
     * reports this to the host.
     */
    String accountId;
    /**
     * Whether the account id was empty at the previous resume. A later resume with an id therefore
     * reloads.
     */
    private boolean wasEmpty = false;
    /**
     * Set when onResume has to fetch the account id afresh. The next resume with an id reloads and
     * clears it.
     */
    boolean accountChanged = false;
    /**
     * Header views bound in onCreateView and toggled by updateLikeHeader. They exist for every
     * kind, though only kind 1 adds the header row to the list.
     */
    View headerContentView;
    View likeContentView;
    View failedContentView;
    TextView likeNumView;
    TextView failedNumView;
    View dividerView;
    /**
     * The empty-state view inflated from the stub. The adapter shows it when there are no rows.
     */
    View emptyView;
    /**
     * Registered in onCreate for the account-status action and unregistered in onDestroy. The two
     * calls must stay paired.
     */
    BroadcastReceiver accountReceiver = new AccountChangeReceiver(this);

    /**
     * Optional host interface. updateHostState forwards the badge flag to setTabBadge only when
     * the activity implements it.
     */
    public interface ListStateHost {
        boolean hasCachedData();
        void setTabBadge(boolean flag);
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop because those methods
     * register and unregister this fragment. Type 18 updates one entry's reliable_num, type 17 one
     * entry's examine state and text, and type 19 removes every entry by one user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNotification(NotificationList.NotifiMsg msg) {
        int type = msg.type;
        JSONObject cont = msg.getContent();
        if (type == 18) {
            InfoLikeStatus likeStatus = new InfoLikeStatus(cont);
            // Only the first entry whose id matches is changed, then the loop stops.
            for (InfoFlowEntity entity : entities) {
                if (TextUtils.equals(entity.getId(), likeStatus.info_id)) {
                    entity.reliable_num = likeStatus.reliable_num;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (type == 17) {
            InfoFlowExmaineStatus examineStatus = new InfoFlowExmaineStatus(cont);
            int size = entities.size();
            boolean find = false;
            for (int i = 0; i < size; i++) {
                InfoFlowEntity entity = entities.get(i);
                if (TextUtils.equals(examineStatus.info_id, entity.getId())) {
                    entity.examine_state = examineStatus.state;
                    entity.examine_text = examineStatus.examine_text;
                    adapter.notifyDataSetChanged();
                    find = true;
                    break;
                }
            }

            // When no shown entry carries the examined id, the list is reloaded instead of
            // patched.
            if (!find) {
                reload();
            }
        } else if (type == 19) {
            DeleteUserInfoFlowMsg deleteMsg = new DeleteUserInfoFlowMsg(cont);
            int size = entities.size();
            // After a removal both the index and the size step back, so the entry that moved into
            // slot i is checked next. Example: size 3 with the user's entries at 0 and 1. Remove
            // 0, so i becomes -1 and size 2. At i 0 remove again, so i is -1 and size 1. At i 0
            // the third entry stays.
            for (int i = 0; i < size; i++) {
                InfoFlowEntity entity = entities.get(i);
                if (TextUtils.equals(deleteMsg.uid, entity.getUserId())) {
                    entities.remove(i);
                    if (i < size - 1) {
                        i--;
                        size--;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, a cancel for example, leaves the list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // After a create, needReload makes the load thread show the disk cache first and then
        // fetch from the top.
        if (requestCode == REQUEST_CODE_CREATE) {
            needReload = true;
            reload();
        } else if (requestCode == REQUEST_CODE_ITEM) {
            // needReload is set even when the entry is patched in place, so the next load rereads
            // the cache.
            needReload = true;
            // The detail screen may return the entry id, a delete flag and an updated entity. The
            // first matching entry is removed or replaced and the method returns without
            // reloading. With delete false and no entity, only a redraw happens.
            if (data != null) {
                String infoflowId = data.getStringExtra("infoflow_id");
                if (!TextUtils.isEmpty(infoflowId)) {
                    boolean delete = data.getBooleanExtra("infoflow_delete", false);
                    InfoFlowEntity updatedEntity = (InfoFlowEntity) data.getSerializableExtra("EXTRA_INFOFOLW_ENTITY");
                    int size = entities.size();
                    for (int i = 0; i < size; i++) {
                        InfoFlowEntity entity = entities.get(i);
                        if (TextUtils.equals(entity.getId(), infoflowId)) {
                            if (delete) {
                                entities.remove(entity);
                            } else if (updatedEntity != null) {
                                entities.set(i, updatedEntity);
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
            // Reached when the result carries no id or when no shown entry matches it.
            reload();
        } else if (requestCode == REQUEST_CODE_CLICK_USER_AVATAR || requestCode == REQUEST_CODE_CLICK_SAVED_CONTACT_AVATAR) {
            // clickedPosition is an index into entities saved when a row was opened. It must still
            // be in range when the result arrives.
            if (clickedPosition >= 0 && data != null) {
                ContactInfo info = (ContactInfo) data.getSerializableExtra("EXTRA_USER_INFO");
                if (info != null) {
                    entities.get(clickedPosition).setUserInfo(info);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True when the header has something to show. Example: likeCount 0 and two failed ids gives 2,
     * so it returns true without asking the cache. With 0 and 0, the cache manager's notified flag
     * decides.
     */
    public boolean hasContent() {
        int failedCount = sendFailedIds != null ? sendFailedIds.size() : 0;
        if (likeCount + failedCount > 0) {
            return true;
        } else {
            return InfoFlowCacheManager.getInstance().hasNotifiedInfoflow();
        }
    }

    public boolean isListEmpty() {
        return entities.isEmpty();
    }

    /**
     * Every reload path, including refreshFromHost and scrollToTopAndReload, ends in fetchData.
     */
    public void reload() {
        fetchData();
    }

    public void refreshFromHost() {
        reload();
    }

    /**
     * Jumps to the first row before reloading. A null listView means the view is not created yet,
     * and only the reload runs.
     */
    public void scrollToTopAndReload() {
        if (listView != null) {
            listView.setSelection(0);
        }
        reload();
    }

    // Stops both the pull-to-refresh and the load-more indicators.
    void stopRefreshing() {
        // Each indicator is turned off only when it is on, so calling this with nothing running
        // changes nothing.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (refreshLayout.isLoading()) {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity as hostListener only when it implements StateListener.
        if (activity instanceof StateListener) {
            hostListener = (StateListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the two create buttons are handled. Their view id goes to the activity's
        // onCreateAction when the activity implements InfoFlowActionListener.
        if ((viewId == R.id.btn_guide_create || viewId == R.id.btn_guide_create_me)
                && getActivity() != null && getActivity() instanceof InfoFlowActionListener) {
            ((InfoFlowActionListener) getActivity()).onCreateAction(viewId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the adapter also sets the fragment's two image loaders, both tied to handler,
        // so this must run before any row is bound.
        adapter = new InfoFlowAdapter(getActivity(), R.layout.item_info_flow_list, entities);
        // The user loader shares the fragment's handler too. onDestroy clears it.
        infoFlowUserLoader = InfoFlowViewHolderLoader.getInstance(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelrofen.camcard.ACTION_ACCOUNT_STATUS_CHANGE");
        // Must stay paired with the unregister in onDestroy. The app's own broadcast: Android 14
        // refuses such a receiver without an export flag (target 34).
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(accountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(accountReceiver, filter);
        }
        // Read once here. onResume fetches it again when it is still empty.
        accountId = ChatHelper.getAccountId();
        // Without arguments the defaults stay: kind 1, sub type -1, no user id. When arguments
        // exist but lack a key, getInt gives 0 and getBoolean false, and those replace the
        // defaults.
        if (getArguments() != null) {
            listType = getArguments().getInt("INFOFLOW_TYPE");
            listSubType = getArguments().getInt("INFOFLOW_SUB_TYPE");
            userId = getArguments().getString("INFOFLOW_USERID");
            fromMe = getArguments().getBoolean("INFOFLOW_FROM_ME");
        }
        // Without this, the fragment's options menu callbacks are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only kind 1 adds the create menu, hides the title and turns the home button into an
        // icon. This uses the actionBar field set in onCreateView.
        if (listType == 1) {
            inflater.inflate(R.menu.menu_create_infoflow, menu);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.rss);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        mLayoutInflater = inflater;
        // Inflated without a parent. The fragment manager attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.fg_info_flow_layout, null);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        ViewStub stub = view.findViewById(R.id.view_stub);
        // Each kind gets one empty view from the stub. Kinds 4 and 3 use the warm-tip layout, and
        // any other kind uses the create guide, whose button calls onClick. Kind 4 also turns
        // pull-to-refresh off.
        if (listType == 4) {
            stub.setLayoutResource(R.layout.empty_warm_tip);
            emptyView = stub.inflate();
            refreshLayout.setEnabled(false);
        } else if (listType != 3) {
            stub.setLayoutResource(R.layout.empty_info_flow_ll);
            emptyView = stub.inflate();
            emptyView.findViewById(R.id.btn_guide_create_me).setOnClickListener(this);
        } else if (listType == 3) {
            stub.setLayoutResource(R.layout.empty_warm_tip);
            emptyView = stub.inflate();
        }
        // Load-more starts off. notifyDataSetChanged turns it on once the adapter has rows.
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
        // Kind 4 gets no load-more listener, so it loads only one list.
        if (listType != 4) {
            refreshLayout.setOnLoadMoreListener((RefreshLayout.OnRefreshLoadMoreListener) this);
        } else {
            refreshLayout.setOnLoadMoreListener((RefreshLayout.OnRefreshLoadMoreListener) null);
        }
        listView = view.findViewById(R.id.lv_info_flow);
        // The header is inflated for every kind so that updateLikeHeader always has its views.
        // Only kind 1 adds it to the list, and isSelectable false keeps it from being clicked as
        // an item.
        headerView = mLayoutInflater.inflate(R.layout.new_like_entry, listView, false);
        likeContentView = headerView.findViewById(R.id.rl_like_content);
        headerContentView = headerView.findViewById(R.id.ll_header_content);
        failedContentView = headerView.findViewById(R.id.rl_failed_content);
        likeNumView = headerView.findViewById(R.id.tv_likenum);
        failedNumView = headerView.findViewById(R.id.tv_failednum);
        dividerView = headerView.findViewById(R.id.v_divider);
        if (listType == 1) {
            listView.addHeaderView(headerView, null, false);
        } else if (listType == 4 || listType == 3) {
            if (getActivity() instanceof HeaderViewHost) {
                ((HeaderViewHost) getActivity()).onCreateView(view);
            }
        }
        listView.setAdapter(adapter);
        // Kind 4 loads straight away here, because onResume skips kind 4.
        if (listType == 4) {
            reload();
        }
        return view;
    }

    /**
     * Listener instances are built once and shared by all rows. Each finds its row through the
     * position or entity that getView stores as a view tag.
     */
    View.OnClickListener resendClickListener = new InfoFlowItemClickListener(this);
    View.OnClickListener itemClickListener = new InfoFlowDetailClickListener(this);
    private View.OnClickListener shareClickListener = new InfoFlowItemClickListener2(this);
    private View.OnClickListener commentClickListener = new InfoFlowUserClickListener(this);
    private View.OnClickListener likeClickListener = new InfoFlowGoodClickListener(this);
    private View.OnClickListener deleteClickListener = new InfoFlowDeleteClickListener(this);

    /**
     * Set in onCreateView for every kind.
     */
    View headerView = null;
    /**
     * Shared by the like row and the failed row of the header, which updateLikeHeader tags 1 and
     * 2.
     */
    View.OnClickListener headerClickListener = new InfoFlowLikeClickListener(this);

    @Override
    public void onDestroy() {
        // Clears the image and user loader caches, destroys loader 16 started in onStart, and
        // undoes the receiver registration from onCreate. getActivity must still be non-null at
        // this point.
        if (infoFlowImageLoader != null) {
            infoFlowImageLoader.clearCache();
        }
        if (infoFlowUserLoader != null) {
            infoFlowUserLoader.clear();
        }
        getLoaderManager().destroyLoader(16);
        getActivity().unregisterReceiver(accountReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The create item goes to the activity and logs an action code that depends on the kind.
        // Home on kind 1 logs an event, opens OrderContentActivity and returns true. Every other
        // path, the create item included, then calls hostListener.onError when a StateListener
        // host is set, and returns false.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_create_info_flow) {
            if (getActivity() != null && getActivity() instanceof InfoFlowActionListener) {
                ((InfoFlowActionListener) getActivity()).onCreateAction(itemId);
                if (listType == 1) {
                    LogAgent2.action(101263);
                } else {
                    LogAgent2.action(101271);
                }
            }
        } else if (listType == 1 && itemId == android.R.id.home) {
            InfoFlowUtil.reportInfoFlowEvent(getActivity(), 110093, null);
            Intent intent = new Intent(getActivity(), OrderContentActivity.class);
            startActivity(intent);
            return true;
        }
        if (getActivity() != null && getActivity() instanceof StateListener && hostListener != null) {
            hostListener.onError();
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each menu preparation posts an InfoFlowRefreshRunnable that runs 300 ms later, but only
        // when a StateListener host is attached.
        if (hostListener != null) {
            handler.postDelayed(new InfoFlowRefreshRunnable(this), 300L);
        }
    }

    @Override
    public void onResume() {
        // Kind 4 skips the whole block. Its list is loaded from onCreateView and it has no header.
        if (listType != 4) {
            // An id still missing at this point counts as an account change, so the list reloads
            // below once the id is known.
            if (TextUtils.isEmpty(accountId)) {
                accountId = ChatHelper.getAccountId();
                accountChanged = true;
                ChatMediaUtils.logInfo("InfoFlowListFragment",
                        "InfoFlowListFragment OnResume -- getAccountId  uid: " + accountId);
            }
            boolean isEmpty = TextUtils.isEmpty(accountId);
            // With no account the list is emptied, so entries from a previous account are not left
            // on screen.
            if (isEmpty) {
                entities.clear();
                adapter.notifyDataSetChanged();
            }
            // Reloads only on the first resume, after the account was empty at the last resume, or
            // after a change. Example: empty last time and an id now gives wasEmpty true, so it
            // reloads. A plain return to the screen keeps the shown list.
            if (!isEmpty && (firstLoad || wasEmpty || accountChanged)) {
                firstLoad = false;
                accountChanged = false;
                reload();
            }
            // Stored for the next resume.
            wasEmpty = isEmpty;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // When this preference is set, the account's own entries drop their user and company
            // info and the user loader drops the cached ContactInfo under accountId plus the class
            // name. getView then loads them again, and the flag is cleared.
            if (preferences.getBoolean("KEY_HAS_CHANGED_MY_PROFILE", false)) {
                String key = accountId + ContactInfo.class.getName();
                infoFlowUserLoader.evictCache(key);
                for (InfoFlowEntity entity : entities) {
                    if (TextUtils.equals(entity.getUserId(), accountId)) {
                        // drop the cached profile so it is loaded again
                        entity.setUserInfo(null);
                        entity.setCompanyInfo(null);
                    }
                }
                adapter.notifyDataSetChanged();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("KEY_HAS_CHANGED_MY_PROFILE", false);
                // commit writes before it returns, so the flag is off before the next resume reads
                // it.
                editor.commit();
            }
            // This flag only asks for a redraw, and it is cleared the same way.
            if (preferences.getBoolean("KEY_NEED_UPDATE_INFO_FLOW_LIST_FRAGMENT_BY_TAG", false)) {
                adapter.notifyDataSetChanged();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("KEY_NEED_UPDATE_INFO_FLOW_LIST_FRAGMENT_BY_TAG", false);
                editor.commit();
            }
            // 检测是否有发送失败的
            sendFailedIds = InfoFlowCacheManager.getInstance().listSendFailIds();
            // Must follow the read of sendFailedIds above, because updateLikeHeader counts that
            // list.
            updateLikeHeader();
            // Removes every entry of user type 0 whose user id is in the scope list. The removal
            // loop steps back after each removal, as in handleNotification. The cached full list
            // is rewritten only when the size changed.
            String[] scopeUids = InfoFlowCacheManager.getInstance().getScopeUids();
            if (scopeUids != null && scopeUids.length > 0) {
                int size = entities.size();
                for (String uid : scopeUids) {
                    if (!TextUtils.isEmpty(uid)) {
                        int len = entities.size();
                        for (int i = 0; i < len; i++) {
                            InfoFlowEntity entity = entities.get(i);
                            if (entity.getUserType() == 0
                                    && TextUtils.equals(entity.getUserId(), uid)) {
                                entities.remove(i);
                                if (i < len - 1) {
                                    i--;
                                    len--;
                                }
                            }
                        }
                    }
                }

                // A size that did not change means nothing matched, so the cache and the view are
                // left alone.
                if (size != entities.size()) {
                    InfoFlowEntity[] infos = entities.toArray(new InfoFlowEntity[entities.size()]);
                    InfoFlowList infoFlowList = new InfoFlowList(infos);
                    infoFlowList.ret = 0;
                    InfoFlowCacheManager.getInstance().saveAllInfoFlows(infoFlowList);
                    adapter.notifyDataSetChanged();
                }
            }
            // Cleared whether or not anything matched, so each scope list is applied only once.
            InfoFlowCacheManager.getInstance().clearBlackScope();
            if (pendingNotify) {
                adapter.notifyDataSetChanged();
                pendingNotify = false;
            }
        }
        // super.onResume is called last, after the list has been updated.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts loader 16 on each start so the like count is fresh. It is registered on
        // EventBus here and unregistered in onStop, so notifications arrive only while the
        // fragment is started.
        if (listType != 4) {
            if (loaderCallbacks == null) {
                loaderCallbacks = new NewLikeLoaderCallbacks();
            }
            getLoaderManager().restartLoader(16, null, loaderCallbacks);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listType != 4) {
            // Uploads the view events collected while visible. Kind 4 keeps its events, since this
            // call is skipped for it.
            flushPendingEvents();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh on kind 1 logs an action, then reloads from the top like every other
        // kind.
        if (listType == 1) {
            LogAgent2.action(101266);
        }
        fetchData();
    }

    @Override
    public void onLoadMore() {
        // Online, with no load running and more pages left: it shows the loading indicator and
        // starts a mode 1 thread. Online but busy or at the end: it only hides the indicator.
        // Offline: it shows a toast, hides the indicator and sends message 5.
        if (ChatMediaUtils.isNetworkAvailable(getActivity())) {
            if (!loading && hasMore) {
                if (!refreshLayout.isLoading()) {
                    refreshLayout.setLoading(true);
                }
                loading = true;
                new Thread(new DataLoadTask(getActivity(), 1)).start();
                if (listType == 1) {
                    LogAgent2.action(101268);
                }
            } else if (refreshLayout.isLoading()) {
                refreshLayout.setLoading(false);
            }
        } else {
            Toast.makeText(getActivity(), R.string.c_tips_title_network_error, Toast.LENGTH_LONG).show();
            if (refreshLayout.isLoading()) {
                refreshLayout.setLoading(false);
            }
            handler.sendEmptyMessage(5);
        }
    }

    public void fetchData() {
        // Returns early when detached or finishing, because the load thread takes the activity as
        // its context.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // With an empty account the host is told through onViewAction with the refresh layout's
        // id. The load still continues below.
        if (TextUtils.isEmpty(accountId)) {
            int viewId = refreshLayout.getId();
            if (getActivity() != null && getActivity() instanceof InfoFlowActionListener) {
                ((InfoFlowActionListener) getActivity()).onViewAction(viewId);
            }
        }
        InfoFlowCacheManager.getInstance().setNotified(false);
        int failedCount = sendFailedIds != null ? sendFailedIds.size() : 0;
        // The badge flag is true when there are unread likes or failed sends. Otherwise
        // hasNotifiedInfoflow decides, and it is read after setNotified(false) above.
        boolean hasRead = likeCount + failedCount > 0 ? true : InfoFlowCacheManager.getInstance().hasNotifiedInfoflow();
        updateHostState(hasRead);
        // A reload starts again from the top, so paging becomes possible again.
        hasMore = true;
        // A call that arrives while a load runs only updates the badge and starts no second
        // thread.
        if (!loading && getActivity() != null) {
            loading = true;
            new Thread(new DataLoadTask(getActivity(), 0)).start();
        }
    }

    private void updateHostState(boolean flag) {
        if (getActivity() != null && getActivity() instanceof ListStateHost) {
            ((ListStateHost) getActivity()).setTabBadge(flag);
        }
    }

    public void onTaskResult(int taskId, Object result, boolean failed) {
        // Only task 5200 is handled. On success the result is an InfoFlowEntity, and its examine
        // state is copied onto the first shown entry with the same info_id before ExamineRunnable
        // is posted. On failure AdapterRefreshRunnable is posted instead. Both runnables go
        // through the handler.
        if (taskId == 5200) {
            if (!failed) {
                InfoFlowEntity updated = (InfoFlowEntity) result;
                String infoId = updated.info_id;
                for (InfoFlowEntity entity : entities) {
                    if (TextUtils.equals(entity.info_id, infoId)) {
                        entity.examine_state = updated.examine_state;
                        break;
                    }
                }
                handler.post(new ExamineRunnable(this));
                return;
            }
            handler.post(new AdapterRefreshRunnable(this));
        }
    }

    // Appends the given page to the current entries and caches the merged list.
    void appendAndCache(InfoFlowList list) {
        // Works on a copy, so entities itself does not change. The cache receives the shown
        // entries followed by the page. Example: 3 shown entries and a page of 2 save 5. Kind 2
        // writes the me cache, and any other kind writes the short-card cache under userId.
        ArrayList<InfoFlowEntity> merged = new ArrayList<InfoFlowEntity>();
        merged.addAll(entities);
        if (list != null) {
            Collections.addAll(merged, list.data);
        }
        InfoFlowEntity[] infos = merged.toArray(new InfoFlowEntity[merged.size()]);
        InfoFlowList infoFlowList = new InfoFlowList(infos);
        infoFlowList.ret = 0;
        infoFlowList.data = infos;
        if (listType == 2) {
            InfoFlowCacheManager.getInstance().saveMeInfoFlows(infoFlowList);
        } else {
            InfoFlowCacheManager.getInstance().saveShortCard(infoFlowList, userId);
        }
    }

    // True when the head of the loaded list matches the entries already shown.
    boolean isSameEntities(InfoFlowList list) {
        // Compares only the first count shown entries, by info_id, examine state, good number and
        // click_reliable. A loaded list longer than the shown one is never the same. Example: 10
        // shown and 4 loaded, all four equal, gives true. An empty loaded list also gives true.
        int size = entities.size();
        int count = list.isEmpty() ? 0 : list.data.length;
        if (count <= size) {
            for (int i = 0; i < count; i++) {
                InfoFlowEntity current = entities.get(i);
                InfoFlowEntity loaded = list.data[i];
                if (!TextUtils.equals(current.info_id, loaded.info_id) || current.examine_state != loaded.examine_state
                        || current.getGoodNumber() != loaded.getGoodNumber()
                        || current.click_reliable != loaded.click_reliable) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on its own thread. Mode 0 reloads from the top with startTime 0. Mode 1 pages on from
     * lastEntityTime. Lists reach the screen only through handler message 3. Message 7 ends a
     * load that leaves the shown list as it is, and nothing else is sent for that load.
     */
    class DataLoadTask implements Runnable {
        /**
         * 0 reloads from the top and 1 loads the next page.
         */
        int loadMode;
        /**
         * The activity at creation time. It is used for network checks and for the app version.
         */
        Context context;

        public DataLoadTask(Context context, int mode) {
            loadMode = mode;
            this.context = context;
        }

        @Override
        public void run() {
            // Only a full reload sends message 4 before loading.
            if (loadMode == 0) {
                handler.sendEmptyMessage(4);
            }
            LinkedList<InfoFlowEntity> temp;
            // Kinds 1 and 4 start from a copy of what is shown, so a mode 1 page is appended to it
            // and an offline result simply repeats it.
            if (listType == 1 || listType == 4) {
                temp = new LinkedList<InfoFlowEntity>();
                temp.addAll(entities);
                // On a load that needs the cache, kind 1 shows the cached list at once, sent as a
                // separate copy because temp keeps changing below. Kind 4 just starts from empty.
                if (needReload) {
                    temp.clear();
                    needReload = false;
                    if (listType == 1) {
                        InfoFlowList cacheList = InfoFlowCacheManager.getInstance().loadAllInfoFlows();
                        if (cacheList.data != null) {
                            for (InfoFlowEntity cached : cacheList.data) {
                                // lastEntityTime ends as the time of the last cached entry for
                                // which isSend is false and whose time is positive.
                                if (!cached.isSend() && cached.time > 0) {
                                    lastEntityTime = cached.time;
                                }
                                temp.add(cached);
                            }
                            handler.sendMessage(handler.obtainMessage(3, new LinkedList<InfoFlowEntity>(temp)));
                        }
                    }
                }

                // Offline: sends what it holds and stops. For a mode 1 page this is the current
                // list again.
                if (!ChatMediaUtils.isNetworkAvailable(context)) {
                    handler.sendMessage(handler.obtainMessage(3, temp));
                    return;
                }

                InfoFlowList notifyList;
                long startTime = 0;
                if (loadMode == 0) {
                    startTime = 0;
                } else {
                    startTime = lastEntityTime;
                }
                // Kind 4 asks for one user's entries with no paging. While the activity is alive,
                // the code casts it to WarmTipActivity and tells it to refresh, so that must be
                // its host.
                if (listType == 4) {
                    notifyList = InfoFlowApi.getInfoFlowListByUid(userId);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((WarmTipActivity) getActivity()).refreshInfoFlowIfReady();
                    }
                } else {
                    long startClock = System.currentTimeMillis();
                    // Every other kind asks for 25 entries after startTime and logs how long the
                    // call took.
                    notifyList = InfoFlowApi.getInfoFlowPage(startTime, 25);
                    ChatMediaUtils.logInfo("InfoFlowListFragment", "InfoFlowAllList cost " + (System.currentTimeMillis() - startClock));
                }

                // Entries whose version string is greater than the app's, compared as strings, are
                // dropped. Example: with app version 6.9, an entry marked 7.0 compares greater and
                // is left out. hasForceUpdateMsg records that something was dropped, so an empty
                // page is not taken as the end of the list.
                boolean hasForceUpdateMsg = false;
                List<InfoFlowEntity> filteredList = new LinkedList<InfoFlowEntity>();
                if (notifyList.data != null && notifyList.data.length > 0) {
                    for (InfoFlowEntity entity : notifyList.data) {
                        if (!TextUtils.isEmpty(entity.getVersion())
                                && ChatHelper.getAppVersion(context).compareTo(entity.getVersion()) < 0) {
                            hasForceUpdateMsg = true;
                        } else {
                            filteredList.add(entity);
                        }
                    }
                }
                // The array is replaced even when empty, so data is never null after this line.
                notifyList.data = filteredList.toArray(new InfoFlowEntity[filteredList.size()]);

                if (listType != 4) {
                    // A successful top-of-list load saves the first entry's create time as the
                    // latest time.
                    if (notifyList.ret == 0 && startTime == 0) {
                        InfoFlowEntity[] data = notifyList.data;
                        if (data != null && data.length > 0) {
                            InfoFlowCacheManager.getInstance().saveLatestTime(notifyList.data[0].getCreateTime());
                        }
                    }

                    if (startTime == 0) {
                        // A top-of-list load merges pending entries from the cache and then
                        // compares with the shown list. An unchanged head ends the load with
                        // message 7, and nothing more is cached or sent.
                        InfoFlowCacheManager.getInstance().mergeWithPending(notifyList);
                        if (!notifyList.isEmpty() && !entities.isEmpty()) {
                            if (isSameEntities(notifyList)) {
                                handler.sendEmptyMessage(7);
                                return;
                            }
                        }
                    }
                }

                // On success, mode 0 replaces the copy and mode 1 appends to it. lastEntityTime
                // becomes the time of the page's last entry.
                if (notifyList.ret == 0) {
                    if (loadMode == 0) {
                        temp.clear();
                    }
                    if (notifyList.data != null) {
                        for (InfoFlowEntity entity : notifyList.data) {
                            lastEntityTime = entity.time;
                            temp.add(entity);
                        }
                        // An empty page with nothing dropped sends message 6.
                        if (notifyList.data.length == 0 && !hasForceUpdateMsg) {
                            handler.sendEmptyMessage(6);
                        }
                    } else if (loadMode == 1) {
                        handler.sendEmptyMessage(6);
                    }

                    // Kind 1 caches the whole resulting list, not just the new page.
                    if (temp.size() > 0 && listType == 1) {
                        InfoFlowEntity[] infos = temp.toArray(new InfoFlowEntity[temp.size()]);
                        InfoFlowList infoFlowList = new InfoFlowList(infos);
                        infoFlowList.ret = 0;
                        InfoFlowCacheManager.getInstance().saveAllInfoFlows(infoFlowList);
                    }
                    handler.sendMessage(handler.obtainMessage(3, temp));
                } else {
                    // A failed response sends the copy unchanged, so the screen keeps what it had.
                    handler.sendMessage(handler.obtainMessage(3, temp));
                }
            } else {
                //非推荐列表(和我相关,和名片相关)
                temp = new LinkedList<InfoFlowEntity>();
                // Kinds 2 and 3, plus any kind other than 1 and 4, take this branch.
                InfoFlowList notifyList = null;
                // A load that needs the cache shows it first and then fetches page one from the
                // server, with start time 0 whatever loadMode is.
                if (needReload) {
                    if (listType == 2) {
                        notifyList = InfoFlowCacheManager.getInstance().loadMeInfoFlows();
                    } else {
                        notifyList = InfoFlowCacheManager.getInstance().loadShortCardInfoFlows(userId);
                    }

                    needReload = false;
                    if (notifyList != null && notifyList.data != null && notifyList.data.length > 0) {
                        // The cached entries are sent as their own copy, since temp is reused
                        // below.
                        temp.addAll(new LinkedList(Arrays.asList(notifyList.data)));
                        handler.sendMessage(handler.obtainMessage(3, new LinkedList<InfoFlowEntity>(temp)));
                    } else if (!ChatMediaUtils.isNetworkAvailable(context)) {
                        handler.sendMessage(handler.obtainMessage(3, temp));
                        return;
                    }

                    // With the cache shown and no network, the thread returns without sending
                    // another message.
                    if (!ChatMediaUtils.isNetworkAvailable(getActivity())) {
                        return;
                    }

                    boolean hasForceUpdateMsg = false;
                    // Kind 2 reads the timeline and merges pending entries only on success. The
                    // other kinds read one user's entries and drop versions newer than the app, as
                    // above.
                    if (listType == 2) {
                        notifyList = InfoFlowApi.getInfoFlowByTimeline(0, 25);
                        if (notifyList.isSuccess()) {
                            InfoFlowCacheManager.getInstance().mergeWithPending(notifyList);
                        }
                    } else {
                        notifyList = InfoFlowApi.getInfoFlowByUser(userId, 0, 25);
                        List<InfoFlowEntity> filteredList = new LinkedList<InfoFlowEntity>();
                        if (notifyList.data != null && notifyList.data.length > 0) {
                            for (InfoFlowEntity entity : notifyList.data) {
                                if (!TextUtils.isEmpty(entity.getVersion())
                                        && ChatHelper.getAppVersion(context).compareTo(entity.getVersion()) < 0) {
                                    hasForceUpdateMsg = true;
                                } else {
                                    filteredList.add(entity);
                                }
                            }
                        }
                        notifyList.data = filteredList.toArray(new InfoFlowEntity[filteredList.size()]);
                    }

                    // For a non-empty page, lastEntityTime follows the last entry for which isSend
                    // is false and whose time is positive. Kind 3 sets every entry's examine_state
                    // to 1, so getView shows its good count and no examine label.
                    if (!notifyList.isEmpty()) {
                        for (InfoFlowEntity entity : notifyList.data) {
                            if (!entity.isSend() && entity.time > 0) {
                                lastEntityTime = entity.time;
                            }
                            if (listType == 3) {
                                entity.examine_state = 1;
                            }
                        }

                        if (!entities.isEmpty()) {
                            if (isSameEntities(notifyList)) {
                                handler.sendEmptyMessage(7);
                                return;
                            }
                        }
                    } else {
                        // An empty, successful page for kind 3 deletes that user's short-card
                        // cache.
                        if (listType == 3 && notifyList.ret == 0) {
                            InfoFlowCacheManager.getInstance().deleteShortCard(userId);
                        }
                    }

                    // A non-empty page is saved to the kind's cache and sent to replace the list.
                    if (notifyList.data != null && notifyList.data.length > 0) {
                        if (listType == 2) {
                            InfoFlowCacheManager.getInstance().saveMeInfoFlows(notifyList);
                        } else {
                            InfoFlowCacheManager.getInstance().saveShortCard(notifyList, userId);
                        }
                        temp.clear();
                        temp.addAll(new LinkedList(Arrays.asList(notifyList.data)));
                        handler.sendMessage(handler.obtainMessage(3, temp));
                    } else if (notifyList.data == null || notifyList.data.length == 0 && !hasForceUpdateMsg) {
                        temp.clear();
                        handler.sendMessage(handler.obtainMessage(3, temp));
                        handler.sendEmptyMessage(6);
                    } else {
                        // Empty only because entries were dropped: the list from the cache is sent
                        // again.
                        handler.sendMessage(handler.obtainMessage(3, temp));
                    }
                } else {
                    // Loads after the first use paging. Mode 0 starts from the top, and mode 1
                    // continues from lastEntityTime.
                    long startTime;
                    if (loadMode == 0) {
                        startTime = 0;
                    } else {
                        startTime = lastEntityTime;
                    }

                    // Offline paging leaves the shown list as it is and sends only message 7, so
                    // the load ends and the refresh indicator stops.
                    if (!ChatMediaUtils.isNetworkAvailable(getActivity())) {
                        handler.sendEmptyMessage(7);
                        return;
                    }

                    boolean hasForceUpdateMsg = false;
                    // For kind 2, pending entries are merged only into a successful top-of-list
                    // page.
                    if (listType == 2) {
                        notifyList = InfoFlowApi.getInfoFlowByTimeline(startTime, 25);
                        if (notifyList.isSuccess() && startTime == 0) {
                            InfoFlowCacheManager.getInstance().mergeWithPending(notifyList);
                        }
                    } else {
                        notifyList = InfoFlowApi.getInfoFlowByUser(userId, startTime, 25);
                        List<InfoFlowEntity> filteredList = new LinkedList<InfoFlowEntity>();
                        if (notifyList.data != null && notifyList.data.length > 0) {
                            for (InfoFlowEntity entity : notifyList.data) {
                                if (!TextUtils.isEmpty(entity.getVersion())
                                        && ChatHelper.getAppVersion(context).compareTo(entity.getVersion()) < 0) {
                                    hasForceUpdateMsg = true;
                                } else {
                                    filteredList.add(entity);
                                }
                            }
                        }
                        notifyList.data = filteredList.toArray(new InfoFlowEntity[filteredList.size()]);
                    }

                    if (!notifyList.isEmpty()) {
                        for (InfoFlowEntity entity : notifyList.data) {
                            if (!entity.isSend() && entity.time > 0) {
                                lastEntityTime = entity.time;
                            }
                            if (listType == 3) {
                                entity.examine_state = 1;
                            }
                        }

                        // An unchanged head ends the load with message 7. Otherwise appendAndCache
                        // saves the shown entries plus this page, in mode 0 too.
                        if (!entities.isEmpty() && isSameEntities(notifyList)) {
                            handler.sendEmptyMessage(7);
                            return;
                        }
                        appendAndCache(notifyList);
                        temp.clear();
                        // Mode 1 sends the shown entries followed by the page. Mode 0 sends only
                        // the page.
                        if (loadMode != 0) {
                            temp.addAll(entities);
                        }
                        temp.addAll(new LinkedList(Arrays.asList(notifyList.data)));
                        handler.sendMessage(handler.obtainMessage(3, temp));
                    } else if (notifyList.data == null || notifyList.data.length == 0 && !hasForceUpdateMsg) {
                        // An empty page clears the list only in mode 0. Either mode sends message
                        // 6 after 500 ms.
                        if (loadMode == 0) {
                            temp.clear();
                            handler.sendMessage(handler.obtainMessage(3, temp));
                        }
                        handler.sendEmptyMessageDelayed(6, 500L);
                    } else {
                        // Empty only because entries were dropped: message 7 ends the load and
                        // keeps the shown list.
                        handler.sendEmptyMessage(7);
                    }
                }
            }
        }
    }


    public void updateLikeHeader() {
        // Uses the header views from onCreateView. With likes or failed sends, the header opens to
        // wrap content with a top margin. Each row shows when its count is positive, and the
        // divider only when both are. Example: likeCount 3 and no failures shows only the like row
        // with 3. With neither, height 0 collapses the header while it stays in the list. The
        // badge flag is sent to the host last.
        int failedCount = sendFailedIds != null ? sendFailedIds.size() : 0;
        if (likeCount + failedCount > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerContentView.getLayoutParams();
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.im_window_margin);
            headerContentView.setLayoutParams(params);
            // The tags let the shared headerClickListener tell the like row (1) from the failed
            // row (2).
            likeContentView.setTag(1);
            failedContentView.setTag(2);
            if (likeCount > 0) {
                likeContentView.setVisibility(View.VISIBLE);
                String desc = getString(R.string.cc_info_1_0_new_like_tips, String.valueOf(likeCount));
                likeNumView.setText(desc);
            } else {
                likeContentView.setVisibility(View.GONE);
            }
            if (failedCount > 0) {
                failedContentView.setVisibility(View.VISIBLE);
                String failedTips = getString(R.string.cc_670_infoflow_tips_sendfailenum, String.valueOf(failedCount));
                failedNumView.setText(failedTips);
            } else {
                failedContentView.setVisibility(View.GONE);
            }
            if (failedCount != 0 && likeCount != 0) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            likeContentView.setOnClickListener(headerClickListener);
            failedContentView.setOnClickListener(headerClickListener);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerContentView.getLayoutParams();
            params.height = 0;
            params.topMargin = 0;
            headerContentView.setLayoutParams(params);
        }
        updateHostState(likeCount + failedCount > 0 ? true : InfoFlowCacheManager.getInstance().hasNotifiedInfoflow());
    }

    /** Tells the host that the list holds newly loaded entries. */
    void significantUpdate() {
        // Does nothing when no StateListener host is attached.
        if (hostListener != null) {
            hostListener.onLoaded();
        }
    }

    public void flushPendingEvents() {
        // upload the collected list events
        if (pendingEvents.size() > 0) {
            ChatCallbackHolder.getInstance().getCallbacks().uploadEvents(pendingEvents, getActivity().getApplicationContext());
            pendingEvents.clear();
        }
    }

    public void bindGoodCount(View holderView, InfoFlowEntity item) {
        TextView goodView = (TextView) holderView;
        // A count above zero shows the label followed by the number, for example label plus 12.
        // click_reliable 1 makes the text and icon blue. At zero the plain label shows in grey
        // with the grey icon.
        if (item.getGoodNumber() > 0) {
            goodView.setText(getString(R.string.cc_670_good) + item.getGoodNumber());
            if (item.click_reliable == 1) {
                goodView.setTextColor(getResources().getColor(R.color.color_1da9ff));
                goodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reliable_blue, 0, 0, 0);
            } else {
                goodView.setTextColor(getResources().getColor(R.color.color_5F5F5F));
                goodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reliable, 0, 0, 0);
            }
        } else {
            goodView.setTextColor(getResources().getColor(R.color.color_5F5F5F));
            goodView.setText(R.string.cc_670_good);
            goodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reliable, 0, 0, 0);
        }
    }

    /**
     * Binds entities into rows, one layout per view type. Listeners are shared instances that find
     * their row through view tags set in getView.
     */
    class InfoFlowAdapter extends ArrayAdapter<InfoFlowEntity> {
        final InfoFlowListFragment fragment = InfoFlowListFragment.this;
        Context context;
        private View.OnClickListener relatedCompanyClickListener = new InfoFlowCompanyClickListener(this);
        private View.OnClickListener relatedUserClickListener = new InfoFlowRelatedCardClickListener(this);
        private View.OnLongClickListener longClickListener = new CopyTextLongClickListener(this);

        public InfoFlowAdapter(Context context, int resource, List<InfoFlowEntity> objects) {
            super(context, resource, objects);
            this.context = context;
            // This constructor is where the fragment's two image loaders are assigned, both bound
            // to the fragment's handler.
            infoFlowImageLoader = ImageLoader2.getInstance(handler);
            chatImageLoader = LocalImageLoader.getInstance(handler);
        }

        @Override
        public int getViewTypeCount() {
            // Every value getViewType returns must be below 6, because ListView keeps one recycle
            // pool per type.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            InfoFlowEntity entity = getItem(position);
            return entity.getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view;
            // Picks the layout by view type: 5 big image, 1 text, 2 text with photos, 3 link, any
            // other value the default. A recycled convertView always has the same type.
            int type = getItem(position).getViewType();
            if (convertView == null) {
                if (type == 5) {
                    view = View.inflate(context, R.layout.item_info_flow_list_big_img, null);
                } else if (type == 1) {
                    view = View.inflate(context, R.layout.item_info_flow_list_text, null);
                } else if (type == 2) {
                    view = View.inflate(context, R.layout.item_info_flow_list_text_photo, null);
                } else if (type == 3) {
                    view = View.inflate(context, R.layout.item_info_flow_list_link, null);
                } else {
                    view = View.inflate(context, R.layout.item_info_flow_list, null);
                }
                holder = new ViewHolder(view);
                view.findViewById(R.id.ll_main);
                holder.dividerBottomView = view.findViewById(R.id.view_divider_bottom);
                holder.avatarView = view.findViewById(R.id.item_avatar);
                holder.nameView = view.findViewById(R.id.tv_name);
                holder.companyStatusView = view.findViewById(R.id.ic_company_status);
                holder.zmxyStatusView = view.findViewById(R.id.ic_zmxy_status);
                holder.companyTitleLayout = view.findViewById(R.id.ll_title_company);
                holder.titleView = view.findViewById(R.id.tv_title);
                holder.titleDividerView = view.findViewById(R.id.divider_title_company);
                holder.companyView = view.findViewById(R.id.tv_company);
                holder.goodView = view.findViewById(R.id.tv_good);
                holder.commentView = view.findViewById(R.id.fl_comment);
                holder.shareView = view.findViewById(R.id.fl_share);
                holder.goodLayout = view.findViewById(R.id.fl_good);
                holder.publishTimeView = view.findViewById(R.id.tv_bottom_publish_time);
                holder.deleteView = view.findViewById(R.id.tv_delete);
                holder.examineView = view.findViewById(R.id.tv_examine_ing);
                holder.examineLineView = view.findViewById(R.id.examine_line);
                holder.operationView = view.findViewById(R.id.rl_operation);
                LinearLayout panelUserInfo = view.findViewById(R.id.panel_user_info);
                holder.relatedInfoView = view.findViewById(R.id.pnl_extra_related_info);
                holder.relatedCompaniesView = view.findViewById(R.id.tv_related_companies);
                holder.relatedUsersView = view.findViewById(R.id.tv_related_users);
                holder.view = view;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Clears the verify icon a recycled row may still hold from a company entry.
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            InfoFlowEntity entity = getItem(position);
            // Kinds 2 and 3 write the list's owner into the entity's uid. Kinds 1 and 4 hide the
            // publish time, and kind 4 also sets examine_state to 1 on the entity itself.
            if (listType == 2) {
                entity.uid = accountId;
            } else if (listType == 3) {
                entity.uid = userId;
            } else if (listType == 4) {
                holder.publishTimeView.setVisibility(View.GONE);
                entity.examine_state = 1;
            } else if (listType == 1) {
                holder.publishTimeView.setVisibility(View.GONE);
            }

            if (entity.hasRelatedCompanies() || entity.hasRelatedUsers()) {
                holder.relatedInfoView.setVisibility(View.VISIBLE);
                if (entity.hasRelatedCompanies()) {
                    holder.relatedCompaniesView.setVisibility(View.VISIBLE);
                    // The id list is stored under the view's own id as key, and the entity as the
                    // plain tag, both for the click listener.
                    holder.relatedCompaniesView.setTag(R.id.tv_related_companies, entity.getRelatedCompanyIds());
                    holder.relatedCompaniesView.setTag(entity);
                    int companyCount = entity.getRelatedCompanyCount();
                    StringBuilder relatedCompanies = new StringBuilder();
                    // Example: 3 related companies gives the plural label, then "(3):", then
                    // getRelatedCompanyName. A count of 1 uses the singular title.
                    if (companyCount > 1) {
                        relatedCompanies.append(getString(R.string.cc_info_1_1_label_related_companies));
                    } else {
                        relatedCompanies.append(getString(R.string.cc_info_1_1_title_related_company));
                    }
                    relatedCompanies.append("(").append(companyCount).append(")").append(":")
                            .append(entity.getRelatedCompanyName());
                    holder.relatedCompaniesView.setText(relatedCompanies.toString());
                    holder.relatedCompaniesView.setOnClickListener(relatedCompanyClickListener);
                } else {
                    holder.relatedCompaniesView.setVisibility(View.GONE);
                }

                if (entity.hasRelatedUsers()) {
                    holder.relatedUsersView.setVisibility(View.VISIBLE);
                    holder.relatedUsersView.setTag(R.id.tv_related_users, entity.getRelatedUserIds());
                    holder.relatedUsersView.setTag(entity);
                    int usersCount = entity.getRelatedUserCount();
                    StringBuilder relatedUsers = new StringBuilder();
                    if (usersCount > 1) {
                        relatedUsers.append(getString(R.string.cc_info_1_1_label_related_users));
                    } else {
                        relatedUsers.append(getString(R.string.cc_info_1_1_title_related_user));
                    }
                    relatedUsers.append("(").append(usersCount).append(")").append(":")
                            .append(entity.getRelatedUserName());
                    holder.relatedUsersView.setText(relatedUsers.toString());
                    holder.relatedUsersView.setOnClickListener(relatedUserClickListener);
                } else {
                    holder.relatedUsersView.setVisibility(View.GONE);
                }
            } else {
                holder.relatedInfoView.setVisibility(View.GONE);
            }

            // Each bind builds a view event whose code depends on the kind. It is kept only when
            // pendingEvents does not already contain an equal event, so rebinding a row does not
            // collect it twice.
            if (!fromMe) {
                EventEntity event = InfoFlowUtil.buildInfoFlowEvent(listType == 1
                        ? 120001 : 120006, entity);
                if (!pendingEvents.contains(event)) {
                    pendingEvents.add(event);
                }
            }

            if (type == 2) {
                holder.photosView = view.findViewById(R.id.photos);
                holder.photosView.bindEntity(entity, listType, listSubType);
            } else if (type == 3 || type == 5) {
                holder.weblinkImageView = view.findViewById(R.id.iv_weblink);
                holder.weblinkImageView.setImageBitmap(null);
                String imageUrl = Const.imThumbDir + entity.getWeblinkImageUrl();
                InfoFlowImageLoadCallback callback = new InfoFlowImageLoadCallback(this, type);
                chatImageLoader.load(imageUrl, 1, holder.weblinkImageView, false, callback);
                holder.weblinkTextView = view.findViewById(R.id.tv_weblink);
                SpannableString spanString = null;
                // Type 5 appends the eight characters "[-link-]" and covers them with an ImageSpan
                // of the link icon. Example: text "abc" gives a span over characters 3 to 11.
                if (type == 5) {
                    Drawable drawable = getResources().getDrawable(R.drawable.biglink);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    spanString = new SpannableString(entity.getWeblinkContent() + "[-link-]");
                    spanString.setSpan(span, entity.getWeblinkContent().length(), spanString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanString = new SpannableString(entity.getWeblinkContent());
                }
                holder.weblinkTextView.setText(spanString);
                // A new listener is built on each bind because it holds this row's entity.
                View.OnClickListener linkClickListener = new InfoFlowCardUpdateClickListener(this, entity);
                view.findViewById(R.id.ll_weblink).setOnClickListener(linkClickListener);
            }

            holder.contentView = view.findViewById(R.id.tv_content);
            // Positions stored as tags tell the shared listeners which entry was tapped.
            holder.commentView.setTag(position);
            holder.goodLayout.setTag(position);
            holder.shareView.setTag(position);

            holder.goodLayout.setOnClickListener(likeClickListener);
            holder.commentView.setOnClickListener(commentClickListener);
            holder.shareView.setOnClickListener(shareClickListener);

            bindActions(entity, holder);

            if (entity.examine_state == 1) {
                //重绘后，在此展示点赞等操作
                bindGoodCount(holder.goodView, entity);
            }

            //最后一条移除分割线
            if (getCount() == 1) {
                holder.dividerBottomView.setVisibility(View.GONE);
            } else {
                if (position == getCount() - 1) {
                    holder.dividerBottomView.setVisibility(View.GONE);
                } else {
                    holder.dividerBottomView.setVisibility(View.VISIBLE);
                }
            }

            // True for entries of user type 0 whose uid is the current account. It decides below
            // whether the delete button shows.
            boolean examing = entity.getUserType() == 0 ? true : false;
            boolean bindMe = TextUtils.equals(accountId, entity.uid);
            boolean removeExamineing = (bindMe && examing);
            // Skipped for layouts without the examine label. States 0, 2, 3, 4, 5 and 6 each show
            // a label and hide the action row. Any other state hides both the label and its line.
            if (holder.examineView != null) {
                holder.examineView.setTag(position);
                holder.examineView.setOnClickListener(resendClickListener);
                holder.examineView.setVisibility(View.VISIBLE);
                holder.examineLineView.setVisibility(View.VISIBLE);
                if (entity.examine_state == 0) {
                    holder.operationView.setVisibility(View.GONE);
                    holder.examineView.setText(R.string.cc_670_infoflow_exmaining);
                    holder.examineView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (entity.examine_state == 2
                        || entity.examine_state == 3) {
                    holder.operationView.setVisibility(View.GONE);
                    String info = getString(R.string.cc_670_infoflow_exmaine_failed);
                    holder.examineView.setText(info);
                    holder.examineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm, 0, 0, 0);
                } else if (entity.examine_state == 4) {
                    holder.operationView.setVisibility(View.GONE);
                    holder.examineView.setText(R.string.cc_670_infoflow_resend);
                    holder.examineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm, 0, 0, 0);
                } else if (entity.examine_state == 5) {
                    holder.operationView.setVisibility(View.GONE);
                    holder.examineView.setText(R.string.cc_670_infoflow_sendfail_tips);
                    holder.examineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm, 0, 0, 0);
                } else if (entity.examine_state == 6) {
                    holder.operationView.setVisibility(View.GONE);
                    holder.examineView.setText(R.string.cc_info_1_0_infoflow_limited_next);
                    holder.examineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm, 0, 0, 0);
                } else {
                    holder.examineView.setVisibility(View.GONE);
                    holder.examineLineView.setVisibility(View.GONE);
                }
            }

            //更新删除视图
            if (holder.deleteView != null) {
                // The delete button carries the entity itself as its tag for deleteClickListener.
                if (removeExamineing) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.deleteView.setOnClickListener(deleteClickListener);
                    holder.deleteView.setTag(entity);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                }
            }

            final String id;
            // User type 1 entries load by corp_id, and the user id is only logged. Other entries
            // load by uid, which kinds 2 and 3 set again here to the list owner.
            if (entity.getUserType() == 1) {
                id = entity.corp_id;
                if (!TextUtils.isEmpty(entity.getUserId())) {
                    String companyContactsUid = entity.getUserId();
                    ChatMediaUtils.logInfo("InfoFlowListFragment",
                            "entity.getUserType(): " + entity.getUserType()
                                    + "  companyContactsUid: " + companyContactsUid);
                }
            } else {
                if (listType == 2) {
                    entity.uid = accountId;
                } else if (listType == 3) {
                    entity.uid = userId;
                }
                id = entity.uid;
            }

            // Loader key made of the id, a fixed marker and the entry id, so each entry gets its
            // own key.
            final String ivusUserId = id + "all_infoflow_useInfo" + entity.getId();

            // Cleared on each bind, so a recycled row starts with an empty value under
            // im_viewholder_id.
            holder.view.setTag(R.id.im_viewholder_id, "");
            // Entries already holding company info, or user info that is an e-card, bind at once:
            // user type 1 as a company with the title row hidden, any other as a user. Otherwise
            // the row is blanked and the user loader fetches the info and reports back through
            // InfoFlowUserInfoCallback with this holder.
            if ((entity.getUserInfo() != null && entity.getUserInfo().isEcard())
                    || entity.getCompanyInfo() != null) {
                if (entity.getUserType() == 1) {
                    holder.companyTitleLayout.setVisibility(View.GONE);
                    bindCompanyInfo(entity.getCompanyInfo(), holder);
                } else {
                    holder.companyTitleLayout.setVisibility(View.VISIBLE);
                    bindUserInfo(entity.getUserInfo(), holder);
                }
            } else {
                bindUserInfo((ContactInfo) null, holder);
                //根据用户id加载头像,名称等数据,用于展示用户相关信息
                //将用holder作为回调view
                InfoFlowUserInfoCallback infoCallback = new InfoFlowUserInfoCallback(this);

                infoFlowUserLoader.load(entity, true, holder, id, ivusUserId, infoCallback);
            }

            holder.publishTimeView.setText(InfoFlowUtil.getRelativeTime(context, entity.getCreateTime()));
            holder.publishTimeView.setOnClickListener(null);
            // Avatar, name, title and company share one listener and carry the position as tag.
            holder.avatarView.setTag(position);
            holder.nameView.setTag(position);
            holder.titleView.setTag(position);
            holder.companyView.setTag(position);
            holder.titleView.setOnClickListener(avatarClickListener);
            holder.companyView.setOnClickListener(avatarClickListener);
            holder.avatarView.setOnClickListener(avatarClickListener);
            holder.nameView.setOnClickListener(avatarClickListener);
            holder.avatarView.setOnTouchListener(new ImageDimTouchListener());
            // An empty type description falls back to the name for the content type. It is shown
            // as a suffix with the content, and an empty result hides the text view.
            String showTypeName = entity.getTypeDesc();
            if (TextUtils.isEmpty(showTypeName)) {
                showTypeName = InfoFlowUtil.getInfoTypeName(getContext(), entity.getContentType());
            }
            holder.contentView.setTextWithSuffix(showTypeName, entity.getContent());
            if (TextUtils.isEmpty(holder.contentView.getText())) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
            }
            //在点击事件中根据tag获取真实位置
            view.setTag(R.id.infoflow_position_tag, position);
            // The whole row opens the detail view through the shared listener, which reads the
            // position tag set above.
            view.setOnClickListener(itemClickListener);

            // The copy listener is attached only when there is content to copy, and a recycled row
            // has it removed otherwise.
            if (TextUtils.isEmpty(entity.getContent())) {
                view.setOnLongClickListener(null);
            } else {
                view.setOnLongClickListener(longClickListener);
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Also switches between the list and the empty view. With rows, the empty view hides
            // and load-more turns on. With none, the whole refresh layout is hidden and load-more
            // is off. The kind 1 header row is not counted, because getCount counts only entities.
            super.notifyDataSetChanged();
            if (getCount() > 0) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                refreshLayout.setLoadMoreEnabled(true);
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setLoadMoreEnabled(false);
                refreshLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Shared by the avatar, name, title and company views, whose tag is the row position.
         */
        private View.OnClickListener avatarClickListener = new InfoFlowItemClickListener3(this);

        void bindActions(InfoFlowEntity entity, ViewHolder holder) {
            // Needs entity.content to be non-null. With a template and a kind other than 2, the
            // template's share, like and chat flags decide. Chat also needs a user id and is off
            // for the account's own entries of user type 2. The action row hides when all three
            // are off.
            InfoFlowItem.InfoTemplate template = entity.content.template;
            if (template != null && listType != 2) {
                boolean shareUsable = entity.content.template.showShareBtn();
                boolean likeUsable = entity.content.template.showLikeBtn();
                boolean chatUsable = entity.content.template.showChatBtn();
                if (chatUsable && !TextUtils.isEmpty(entity.getUserId())) {
                    chatUsable = true;
                } else {
                    chatUsable = false;
                }

                //自己发布的信息,不能对自己发起会话.
                if (chatUsable && TextUtils.equals(accountId, entity.uid) && entity.getUserType() == 2) {
                    chatUsable = false;
                }

                holder.shareView.setVisibility(shareUsable ? View.VISIBLE : View.GONE);
                holder.goodLayout.setVisibility(likeUsable ? View.VISIBLE : View.GONE);
                holder.commentView.setVisibility(chatUsable ? View.VISIBLE : View.GONE);
                if (!shareUsable && !likeUsable && !chatUsable) {
                    holder.operationView.setVisibility(View.GONE);
                } else {
                    holder.operationView.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a template: user type 1 shows the action row, with chat only when a user
                // id exists. Examine states 0 and 2 to 6 hide the row. A loaded user's own entry
                // shows like and share on kind 1 and nothing on other kinds, another user's entry
                // shows all three, and an entry without user info hides the row.
                if (entity.getUserType() == 1) {
                    holder.operationView.setVisibility(View.VISIBLE);
                    //企信
                    if (!TextUtils.isEmpty(entity.getUserId())) {

                        holder.goodLayout.setVisibility(View.VISIBLE);
                        holder.commentView.setVisibility(View.VISIBLE);
                        holder.shareView.setVisibility(View.VISIBLE);
                    } else {
                        holder.goodLayout.setVisibility(View.VISIBLE);
                        holder.commentView.setVisibility(View.GONE);
                        holder.shareView.setVisibility(View.VISIBLE);
                    }
                } else if (entity.examine_state == 0
                        || entity.examine_state == 2
                        || entity.examine_state == 3
                        || entity.examine_state == 4
                        || entity.examine_state == 5
                        || entity.examine_state == 6) {
                    holder.operationView.setVisibility(View.GONE);
                } else {
                    //个人
                    if (entity.getUserInfo() != null) {
                        if (TextUtils.equals(entity.getUserId(), accountId)) {
                            //自己
                            if (listType == 1) {
                                holder.operationView.setVisibility(View.VISIBLE);
                                holder.goodLayout.setVisibility(View.VISIBLE);
                                holder.commentView.setVisibility(View.GONE);
                                holder.shareView.setVisibility(View.VISIBLE);
                            } else {
                                holder.operationView.setVisibility(View.GONE);
                                holder.goodLayout.setVisibility(View.GONE);
                                holder.commentView.setVisibility(View.GONE);
                                holder.shareView.setVisibility(View.GONE);
                            }
                        } else {
                            holder.operationView.setVisibility(View.VISIBLE);
                            holder.goodLayout.setVisibility(View.VISIBLE);
                            holder.commentView.setVisibility(View.VISIBLE);
                            holder.shareView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.operationView.setVisibility(View.GONE);
                    }
                }
            }
        }

        void openUserCard(ContactInfo contactInfo) {
            // The current user opens their own card. A user with a local card and a positive
            // contact id opens that card with request code 260. Anyone else opens the short-card
            // screen through the activity with code 259, carrying the user's id, company, title,
            // department and name.
            if (TextUtils.equals(contactInfo.getUserId(), ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId())) {
                ImIntents.openCardView(context, -1L, true);
            } else {
                if (ChatHelper.hasLocalCard(contactInfo.getUserId(), getActivity())) {
                    long contactId = ChatHelper.getContactIdByUserId(getActivity(), contactInfo.getUserId());
                    if (contactId > 0) {
                        //存在进行更新
                        ChatCallbackHolder.getInstance().getCallbacks().viewCardForResult(contactId, REQUEST_CODE_CLICK_SAVED_CONTACT_AVATAR);
                        return;
                    }
                }

                Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(context, Const.Enum_Jump_Intent.SHORT_CARD);
                intent.putExtra("EXTRA_USER_ID", contactInfo.getUserId());
                intent.putExtra("EXTRA_COMPANY_NAME", contactInfo.getCompany());
                intent.putExtra("EXTRA_TITLE", contactInfo.getTitle());
                intent.putExtra("EXTRA_DEPARTMENT", contactInfo.getDepartment());
                intent.putExtra("EXTRA_PERSONAL_NAME", contactInfo.name);
                intent.putExtra("EXTRA_DEPARTMENT", contactInfo.getDepartment());
                getActivity().startActivityForResult(intent, REQUEST_CODE_CLICK_USER_AVATAR);
            }
        }

        void bindCompanyInfo(CompanyInfo companyInfo, ViewHolder holder) {
            // Shows the company name, a verify icon when authed, and the default company avatar
            // until the logo loads. Null info blanks the name and shows only the default avatar.
            // Both status icons are hidden in every case.
            if (companyInfo != null) {
                String companyName = companyInfo.company_name;
                holder.nameView.setText(companyName);
                if (companyInfo.isCompanyAuthed()) {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify_logo, 0);
                }
                String avatarUrl = InfoFlowUtil.getMultimediaUrl(companyInfo.logo_url);
                // The avatar's tag under its own id is reset to an empty string before a new load
                // starts.
                holder.avatarView.setTag(holder.avatarView.getId(), "");
                holder.avatarView.setImageResource(R.drawable.company_avatar);
                //企信
                if (!TextUtils.isEmpty(avatarUrl)) {
                    InfoFlowPlainImageCallback avatarCallback = new InfoFlowPlainImageCallback(this);
                    infoFlowImageLoader.load(avatarUrl, null,
                            holder.avatarView, false, avatarCallback);
                }
            } else {
                holder.nameView.setText(null);
                holder.avatarView.setImageResource(R.drawable.company_avatar);
            }
            holder.companyStatusView.setVisibility(View.GONE);
            holder.zmxyStatusView.setVisibility(View.GONE);
        }

        void bindUserInfo(ContactInfo contactInfo, ViewHolder holder) {
            if (contactInfo != null) {
                String contactTitle = contactInfo.getTitle();
                String contactCompany = contactInfo.getCompany();
                String industry = contactInfo.industry;
                String contactName = contactInfo.getName();

                holder.nameView.setText(contactInfo.getName());
                int cardStatus = contactInfo.getCompanyStatus();
                int zmxyStatus = contactInfo.getZmxyStatus();

                // Company status 1 shows the company mark and zmxy status 1 shows the other mark.
                // Any other value hides them.
                boolean ecard = cardStatus == 1;
                holder.companyStatusView.setVisibility(ecard ? View.VISIBLE : View.GONE);
                holder.zmxyStatusView.setVisibility(zmxyStatus == 1
                        ? View.VISIBLE : View.GONE);
                boolean hasTitle = false;
                boolean showDivider = true;
                // Kinds 1 and 4 show title and company, with the divider only when both are
                // present. Example: a title with an empty company hides the company view and the
                // divider.
                if (listType == 1 || listType == 4) {
                    holder.companyTitleLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(contactTitle)) {
                        holder.titleView.setText(contactTitle);
                        holder.titleView.setVisibility(View.VISIBLE);
                        hasTitle = true;
                    } else {
                        holder.titleView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(contactCompany)) {
                        holder.companyView.setText(contactCompany);
                        holder.companyView.setVisibility(View.VISIBLE);
                    } else {
                        holder.companyView.setVisibility(View.GONE);
                        showDivider = false;
                    }
                    if (hasTitle && showDivider) {
                        holder.titleDividerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleDividerView.setVisibility(View.GONE);
                    }
                } else {
                    // Other kinds hide the title row. Kind 3 sets the activity title once a
                    // contact name is known.
                    holder.companyTitleLayout.setVisibility(View.GONE);
                    if (listType == 3 && contactName != null) {
                        getActivity().setTitle(getString(R.string.cc_info_1_2_about_requirement));
                    }
                }

                String avatarUrl = contactInfo.buildAvatarUrl();
                String localAavatarUrl = contactInfo.getAvatarLocalPath();
                if (!TextUtils.isEmpty(contactInfo.user_id)) {
                    // A file at Const.AVATAR_DIR plus the user id, when it exists, replaces the local
                    // avatar path.
                    File localFile = new File(Const.AVATAR_DIR + contactInfo.user_id);
                    if (localFile.exists()) {
                        localAavatarUrl = localFile.getAbsolutePath();
                    }
                }
                // The default avatar shows first. Either a remote URL or a local path starts a
                // load for this user id. With neither, a text avatar is drawn from the name's
                // index key, and with no name the default stays.
                holder.avatarView.setImageResource(R.drawable.noavatar);
                holder.avatarView.setTag(holder.avatarView.getId(), "");
                if (!TextUtils.isEmpty(avatarUrl)||!TextUtils.isEmpty(localAavatarUrl)){
                    RoundImageLoadCallback2 callback = new RoundImageLoadCallback2(this, contactName);
                    infoFlowImageLoader.load(avatarUrl, localAavatarUrl, contactInfo.user_id, holder.avatarView,
                            false, callback, 0);
                } else if (!TextUtils.isEmpty(contactName)) {
                     holder.avatarView.setTextAvatar(
                             ChatMediaUtils.getNameIndexKey(contactName),
                             contactName);
                }
            } else {
                // No user info yet: the row shows a blank name, the default avatar and no title
                // row or status marks until the loader calls back.
                holder.nameView.setText("");
                holder.avatarView.setImageResource(R.drawable.noavatar);
                holder.companyTitleLayout.setVisibility(View.GONE);
                holder.companyStatusView.setVisibility(View.GONE);
                holder.zmxyStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts unread like notifications for the list header.
     */
    class NewLikeLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only ids are projected, because only the row count is used. The selection keeps
            // notify rows with type 18, status 0 and data2 1, and updates arrive at most every
            // 1500 ms.
            String[] projections = { "_id" };
            Loader<Cursor> loader = new CursorLoader(getActivity(),
                    CardContract.Notify.CONTENT_URI, projections, "type=18 AND status=0 AND data2=1", null, null);
            ((CursorLoader) loader).setUpdateThrottle(1500L);

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor keeps the previous count, but the header is still redrawn.
            if (data != null) {
                likeCount = data.getCount();
            }
            updateLikeHeader();
        }

        /**
         * Holds no cursor, so there is nothing to release.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Row views found once in getView. A view missing from a layout stays null, which is why
     * examineView and deleteView are null-checked. The photo and link views are looked up again on
     * each bind.
     */
    class ViewHolder extends InfoFlowViewHolderLoader.ViewHolder {
        RoundRectImageView avatarView;
        TextView nameView;
        View companyStatusView;
        View zmxyStatusView;
        View companyTitleLayout;
        TextView titleView;
        TextView companyView;
        TextView publishTimeView;
        InfoFlowListImageView photosView;
        ImageView weblinkImageView;
        TextView weblinkTextView;
        TextView goodView;
        ShrinkTextView contentView;
        View commentView;
        View shareView;
        View goodLayout;
        View dividerBottomView;
        View titleDividerView;
        TextView deleteView;
        View operationView;
        TextView examineView;
        View examineLineView;
        View relatedInfoView;
        TextView relatedCompaniesView;
        TextView relatedUsersView;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Hosts implementing this receive the fragment's whole layout from onCreateView for kinds 3
     * and 4.
     */
    public interface HeaderViewHost {
        void onCreateView(View view);
    }

    /**
     * Host callbacks for row actions and other events. Within this class, onCreateAction (create
     * menu item and buttons) and onViewAction (empty account) are called directly.
     */
    public interface InfoFlowActionListener {
        void onEntityAction(int action, InfoFlowEntity entity);

        void onEntityViewAction(int action, InfoFlowEntity entity, View view);

        void onEntityUserAction(int action, InfoFlowEntity entity, ContactInfo contactInfo);

        void onLinkAction(int action, String text1, String text2, String text3);

        void onCreateAction(int id);

        void onViewAction(int id);

        void onHostRefresh();
    }
}
