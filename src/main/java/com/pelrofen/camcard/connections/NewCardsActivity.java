/*
 * Shows a list of server recommendations and incoming card-exchange requests, parsed row by row
 * from a cursor supplied through a support loader, while a background thread fetches
 * recommendations and saves them through ConnectionUtils. The adapter turns each cursor row into a
 * ConnectionItem2, and its type and status choose the row's text, avatar source and action button.
 * A handler that holds the activity only weakly carries worker-thread results back to the main
 * thread: exchange errors, tip text, and the signal that loading has finished. The loginState
 * worked out in onResume decides whether taps start a login or open card details, and onDestroy
 * trims the stored recommendation rows.
 */
package com.pelrofen.camcard.connections;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardexchange.helper.CardExchangeHelper;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.connections.entity.ConnectionItem2;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.connection.ConnectionApi;
import com.pelrofen.tianshu.connection.ConnectionEntryInfo;
import com.pelrofen.tianshu.connection.ConnectionItem;
import com.pelrofen.tianshu.connection.ConnectionList;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.view.RoundRectImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.cloud.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCardsActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
                                               AdapterView.OnItemLongClickListener, ProgressCallback {
    /**
     * Compared in onResume against the recognize state divided by 10, so a quotient of exactly 100
     * hides the header tips.
     */
    private static final int PROFILE_MAX_LEVEL = 100;

    private static final String TAG = "NewCardsActivity";
    /**
     * One loader id is used for init, restart and destroy, so all three act on the same loader.
     */
    private static final int LOADER_ID = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them only when the
     * result is RESULT_OK.
     */
    private static final int REQUEST_CARD_EXCHANGE = 101;
    private static final int REQUEST_CONNECTION_DETAIL = 102;
    private static final int REQUEST_LOGIN = 103;

    private ListView listView = null;
    /**
     * These views are static so the static onCardsLoaded can reach them; onCreate reassigns them
     * for each new activity instance.
     */
    private static View emptyView;
    private static View loadingView;
    private static View headerTipsView;
    private static TextView tipsText;
    /**
     * Static for the same reason as the views above; onCardsLoaded reads its row count.
     */
    static ConnectionListAdapter adapter;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = null;

    private long stayTime = 0;
    private long resumeTime = 0;
    /**
     * Recomputed on every onResume as 0, 1 or 2: 0 sends taps to the verify-code login, 1 to the
     * account login, and 2 lets them through to card creation or row details.
     */
    int loginState = 0;
    /**
     * Set when a recommendation-row tap starts a login, so the REQUEST_LOGIN result skips event
     * 100751 for that login and then clears the flag.
     */
    private boolean itemClicked = false;

    private long createTime = 0;

    /**
     * Set by the loader thread once it finishes or gives up; until then an empty list shows the
     * loading view rather than the empty view. This class never sets it back to false.
     */
    private static boolean loaded;
    private ConnectionLoader loaderThread = null;

    /**
     * Created during field setup on the main thread, so its messages run there; worker threads
     * send messages 102 and 104 through it.
     */
    final ActivityHandler mHandler = new NewCardsActivity.ActivityHandler(this);
    com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader avatarLoader;

    private View.OnClickListener itemButtonListener = new CardItemClickListener(this);

    private static class ActivityHandler extends Handler {
        /**
         * The weak reference keeps queued or delayed messages from holding a finished activity;
         * messages that arrive after it is collected are dropped.
         */
        private final WeakReference<NewCardsActivity> activityRef;

        public ActivityHandler(NewCardsActivity activity) {
            activityRef = new WeakReference<NewCardsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewCardsActivity activity = activityRef.get();
            if (activity != null) {
                // Message 102 carries the return code from doExchangeRequest in arg1. Codes 113
                // and 112 each get their own toast, and any other code, including -1 for no
                // answer, gets the generic exchange error.
                if (msg.what == 102) {
                    int code = msg.arg1;
                    if (113 == code) {
                        Toast.makeText(activity, R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
                    } else if (code == 112) {
                        Toast.makeText(activity, R.string.cc_ecard_limit_exchange_self, Toast.LENGTH_SHORT).show();
                    } else {
                        CardExchangeHelper.showExchangeError(activity, false, true, true);
                    }
                } else if (msg.what == 103) {
                    // obj must be a Boolean; true picks the update variant of the tips string.
                    boolean needUpdate = ((Boolean) msg.obj).booleanValue();

                    if (needUpdate) {
                        tipsText.setText(R.string.cc_615_0103b_update);
                    } else {
                        tipsText.setText(R.string.cc_615_0103b);
                    }
                } else if (msg.what == 104) {
                    // Posted 1000 ms after the loader thread ends, so the choice between spinner
                    // and empty view is made once loaded is set.
                    onCardsLoaded();
                }
            }
        }
    }

    /**
     * Called when the list's rows change. An empty list shows the spinner until the background
     * load has finished, and the empty view after that.
     */
    static void onCardsLoaded() {
        int count = adapter.getCount();
        if (count == 0) {
            if (loaded) {
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a plain thread and never touches views; it reports back only by posting message 104
     * through mHandler.
     */
    private class ConnectionLoader implements Runnable {
        private Thread thread = null;

        public void start() {
            thread = new Thread(this);
            thread.start();
        }

        public void stop() {
            // Only interrupts the thread. run itself does not test the interrupt flag; the stopped
            // field is what it checks after the request.
            thread.interrupt();
        }

        @Override
        public void run() {
            Context context = getApplicationContext();

            // Read before the request, so the same value both picks the request mode and decides
            // whether the first-time flag is cleared afterwards.
            boolean firstTimeSearch = ConnectionUtils.isListFirstTime(context);
            ConnectionEntryInfo entryInfo = ConnectionUtils.loadCachedConnectionInfo(context);

            // Defaults to true when no cached entry info exists, so a first run still makes the
            // request.
            boolean displayOwner = true;
            if (entryInfo != null && entryInfo.data != null) {
                displayOwner = entryInfo.data.display;
            }

            // When offline, or when the cached info says not to display, loading is marked
            // finished without a request so the empty view can appear.
            if (!Util.isNetworkAvailable(context) || !displayOwner) {
                loaded = true;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(104), 1000);
                return;
            }

            // Logged-out users are skipped unless they are anonymous users, who still go on to the
            // request.
            if (Util.isNotLoggedIn(context) && !Util.isAnonymousUser(context)) {
                loaded = true;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(104), 1000);
                return;
            }

            ConnectionList list = null;
            // In the international version list stays null, so nothing is saved and the code falls
            // through to mark loading finished.
            if (!AppConfig.getInstance().isInternationalVersion()) {
                long st = System.currentTimeMillis();
                ConnectionApi api = ConnectionApi.getInstance();
                list = api.getRecommendList(firstTimeSearch);
                Util.d(TAG, "XXXXXX time request connection list is : " + (System.currentTimeMillis() - st));
            }

            // Only a first-time request stops here when the activity has stopped. In that case
            // loaded is not set, no message is posted, and the first-time flag stays set, so the
            // next load makes a first-time request again.
            if (firstTimeSearch && stopped) {
                Util.d("XXXXXX", "XXXXXX connection thread returns because of bad network and activity stop.");
                return;
            }

            // A null or empty result leaves stored items untouched and keeps the first-time flag
            // set, so a failed first load is retried as a first load.
            if (list != null && list.data != null && list.data.length > 0) {
                long st = System.currentTimeMillis();
                ConnectionUtils.saveConnectionItems(context, list.data);
                Util.d(TAG, "XXXXXX time save connection list is : " + (System.currentTimeMillis() - st));

                if (firstTimeSearch) {
                    ConnectionUtils.setListFirstTime(context, false);
                }
            }

            // Set before posting, so onCardsLoaded, which runs on the main thread a second later,
            // sees it.
            loaded = true;

            mHandler.sendMessageDelayed(mHandler.obtainMessage(104), 1000);
            Util.d(TAG, "time waiting for connection loading is : " + (System.currentTimeMillis() - createTime));
        }
    }

    @Override
    public void onClick(View v) {
        // Header tap: loginState 1 goes to account login; 0 goes to account login in the
        // international version and to verify-code login otherwise; 2 opens quick card creation.
        if (v.getId() == R.id.layout_header_tips) {
            if (loginState == 1) {
                // 112 is passed as the login source extra; a row tap passes 13 instead.
                startAccountLogin(112);
            } else if (loginState == 0) {
                AppConfig config = AppConfig.getInstance();
                if(config.isInternationalVersion()){
                    startAccountLogin(112);
                }else{
                    startVerifyCodeLogin();
                }
            } else {
              //"完善我的名片"
                LogAgent2.onEvent(100684);
                startActivity(new Intent(this, FastCreateMyCardActivity.class));
            }
        }
    }

    final void startVerifyCodeLogin() {
            // The result comes back as REQUEST_LOGIN, which reloads the list when it is RESULT_OK.
            startActivityForResult(new Intent(this, VerifyCodeLoginActivity.class), REQUEST_LOGIN);
    }

    private void loadConnections() {
        // The first call creates the callbacks and inits the loader; later calls, after a
        // successful login, restart it so a new cursor is loaded.
        if (loaderCallbacks == null) {
            loaderCallbacks = new NewCardsLoaderCallbacks(this);
            getSupportLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
        } else {
            getSupportLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks);
        }

        // Reset before the new thread starts, so that thread's stopped check reflects the current
        // visible period.
        stopped = false;
        loaderThread = new ConnectionLoader();
        loaderThread.start();
    }

    final void showExchangeFailedDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dlg_title);
        dialog.setMessage(R.string.c_exchange_failed);
        dialog.setPositiveButton(R.string.ok_button, null);
        dialog.create().show();
    }

    /**
     * Holds a row's child views so getView looks them up once per inflated row; the row view is
     * also kept in the inherited view field, which getView uses for the viewholder-id tag.
     */
    static class ViewHolder extends com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.ViewHolder {
        TextView nameText;
        TextView titleText;
        TextView companyText;
        RoundRectImageView avatarView;
        Button exchangeButton;
        View bottomLineView;
        View zmxyStatusView;
        View companyStatusView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Rows hold JSON content, and getEntry parses a fresh ConnectionItem2 on every call, so
     * getView, clicks and long clicks each rebuild the item from the current cursor.
     */
    class ConnectionListAdapter extends SimpleCursorAdapter {
        final NewCardsActivity activity = NewCardsActivity.this;
        private LayoutInflater inflater = null;
        private com.pelrofen.camcard.infoflow.cache.ImageLoader2 cardImageLoader = null;
        private LocalImageLoader imageLoader = null;
        /**
         * Stores the contact id for each vcf id, including 0 when no contact is found, so
         * scrolling does not repeat the lookup; entries last for the adapter's lifetime.
         */
        private HashMap<String, Long> vcfIdCache = new HashMap<String, Long>();
        /**
         * Defaults used until swapCursor reads the real indices from a cursor.
         */
        int typeColumn = 0;
        int timeColumn = 1;
        int contentColumn = 2;
        int statusColumn = 3;

        /**
         * onCreate passes empty from/to arrays, so the base class binds nothing and getView fills
         * every view itself.
         */
        public ConnectionListAdapter(Context context, int layout, Cursor c,
                                     String[] from, int[] to) {
            super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);

            inflater = LayoutInflater.from(mContext);
            cardImageLoader = com.pelrofen.camcard.infoflow.cache.ImageLoader2.getInstance(mHandler);
            imageLoader = LocalImageLoader.getInstance(mHandler);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // New rows inflate and cache their views; recycled rows reuse the holder and clear the
            // button tag so no stale item stays attached.
            if (view == null) {
                view = inflater.inflate(R.layout.item_connection_list, null);
                holder = new ViewHolder(view);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.titleText = (TextView) view.findViewById(R.id.tv_title);
                holder.companyText = (TextView) view.findViewById(R.id.tv_company);
                holder.avatarView = (RoundRectImageView) view.findViewById(R.id.iv_avatar);
                holder.exchangeButton = (Button) view.findViewById(R.id.btn_exchange);
                holder.bottomLineView = view.findViewById(R.id.bottom_line);
                holder.zmxyStatusView = view.findViewById(R.id.ic_zmxy_status);
                holder.companyStatusView = view.findViewById(R.id.ic_company_status);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.exchangeButton.setTag(null);
            }

            ConnectionItem2 item = getEntry(position);
            holder.nameText.setText(item.name);
            holder.zmxyStatusView.setVisibility(View.GONE);
            holder.companyStatusView.setVisibility(View.GONE);
            // Profile details load only for rows with a user id outside the international version;
            // otherwise the viewholder-id tag is cleared so a recycled row drops the previous
            // row's binding.
            if (!TextUtils.isEmpty(item.userId) && !AppConfig.getInstance().isInternationalVersion()) {
                avatarLoader.load(item, true, holder, item.userId, item.userId, new ContactInfoBinder(this));
            } else {
                holder.view.setTag(R.id.im_viewholder_id, null);
            }

            // Title and company are joined by two spaces, and trim removes the gap when one side
            // is empty: Manager and Acme give "Manager  Acme", while an empty title gives "Acme".
            StringBuilder titleBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(item.title)) {
                titleBuilder.append(item.title);
            }
            if (!TextUtils.isEmpty(item.company)) {
                titleBuilder.append("  ");
                titleBuilder.append(item.company);
            }
            holder.titleText.setText(titleBuilder.toString().trim());
            holder.companyText.setText(item.description);

            Button btn = holder.exchangeButton;
            btn.setTag(item);
            // Disabled by default; only statuses 1 and 4 enable it below.
            btn.setEnabled(false);
            btn.setVisibility(View.VISIBLE);

            // Status 1 enables the button, labelled send-card when the vcf id maps to a contact id
            // above 0 and save otherwise.
            if (item.status == 1) {
                long personID = 0;
                if (!TextUtils.isEmpty(item.connectionItem.vcf_id)) {
                    if (vcfIdCache.containsKey(item.connectionItem.vcf_id)) {
                        personID = vcfIdCache.get(item.connectionItem.vcf_id);
                    } else {
                        personID = ChatHelper.getContactId(ChatHelper.parseSyncCid(item.connectionItem.vcf_id));
                        vcfIdCache.put(item.connectionItem.vcf_id, personID);
                    }
                }

                btn.setText(personID > 0 ? R.string.c_im_btn_send_card : R.string.cc_62_save);
                btn.setBackgroundResource(R.drawable.btn_bg_blue_stoken);
                btn.setTextColor(getResources().getColor(R.color.btn_blue_stoken_color));
                btn.setEnabled(true);
            } else if (item.status == 2) {
                btn.setText(R.string.cc_61_request);
                btn.setBackgroundResource(android.R.color.transparent);
                btn.setTextColor(getResources().getColor(R.color.color_A0A0A0));
            } else if (item.status == 4) {
                btn.setText(R.string.c_text_exchange_agree);
                btn.setEnabled(true);
                btn.setBackgroundResource(R.drawable.btn_bg_blue);
                btn.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                btn.setText(R.string.cc_615_0103d_accepted);
                btn.setBackgroundResource(android.R.color.transparent);
                btn.setTextColor(getResources().getColor(R.color.color_A0A0A0));
            }

            // The text avatar is drawn first, so the row shows initials until an image load
            // replaces it; the empty tag resets the avatar's per-id tag for a recycled row.
            holder.avatarView.setTag(holder.avatarView.getId(), "");
            holder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(item.name), item.name);
            // Exchange requests (type 0) use the local avatar file when it exists; otherwise they
            // build a temporary contact from the profile key and user id and fetch the avatar by
            // URL.
            if (item.type == 0) {
                if (!TextUtils.isEmpty(item.avatarPath)) {
                    File file = new File(item.avatarPath);
                    if (file.exists()) {
                        imageLoader.load(item.avatarPath, 1, holder.avatarView, false, new AvatarBitmapListener(this));
                    } else {
                        BaseContactItem tempItem = new BaseContactItem(null);
                        tempItem.profile_key = item.profileKey;
                        tempItem.user_id = item.userId;

                        String url = NewCardsActivity.getAvatarUrl(getApplication(), tempItem);

                        if (!TextUtils.isEmpty(url)) {
                            cardImageLoader.load(url, tempItem.user_id, holder.avatarView, false, new AvatarClearCallback(this, item));
                        }
                    }
                }
            } else {
                // Recommendations fetch their avatar by URL unless no URL can be built or
                // hasAvatar() returns 2.
                String url = NewCardsActivity.getAvatarUrl(getApplication(), item.connectionItem);
                if (!TextUtils.isEmpty(url) && item.connectionItem.hasAvatar() != 2) {
                    // 得到请求头像的url，并请求
                    cardImageLoader.load(url, item.connectionItem.getUser_id(), holder.avatarView, false, new AvatarStatusCallback(this, item));
                }
            }

            ViewGroup.LayoutParams params = btn.getLayoutParams();
            // Status 3 sizes the button to its text; every other status uses the fixed
            // request-button height.
            if (item.status == 3) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.nearby_request_btn_height);
            }
            btn.setLayoutParams(params);

            // Only statuses 4 and 1 get the shared item-button listener; all others are made
            // unclickable.
            if (item.status == 4
                    || item.status == 1) {
                btn.setClickable(true);
                btn.setOnClickListener(itemButtonListener);
            } else {
                btn.setClickable(false);
            }

            // The first row hides its bottom divider.
            if (getCursor() != null && position == 0) {
                holder.bottomLineView.setVisibility(View.GONE);
            } else {
                holder.bottomLineView.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            // Indices are refreshed for each new cursor; getColumnIndex gives -1 for a missing
            // column, so the cursor must supply type, time, content and process_status.
            typeColumn = c.getColumnIndex("type");
            timeColumn = c.getColumnIndex("time");
            contentColumn = c.getColumnIndex("content");
            statusColumn = c.getColumnIndex("process_status");

            return super.swapCursor(c);
        }

        private ConnectionItem2 getEntry(int position) {
            Cursor c = getCursor();
            ConnectionItem2 item = new ConnectionItem2();

            // A null cursor or an out-of-range position returns an item with default fields, not
            // null.
            if (c != null && c.moveToPosition(position)) {
                int type = c.getInt(typeColumn);
                String content = c.getString(contentColumn);
                c.getLong(timeColumn);

                JSONObject json = null;
                try {
                    // Bad JSON is only logged; json stays null and is still passed to the entity
                    // constructors.
                    json = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Type 1000 rows are recommendations and become item type 1; every other row is
                // read as an exchange request and becomes type 0.
                if (type == 1000) {
                    item.type = 1;
                    ConnectionItem data = new ConnectionItem(json);
                    item.connectionItem = data;

                    item.name = data.name;
                    item.title = data.title;
                    item.company = data.company;
                    item.description = data.description;
                    item.status = data.status;
                    item.userId = data.user_id;
                } else {
                    item.type = 0;
                    RequestExchangeCardMsg data = new RequestExchangeCardMsg(json);
                    item.userId = data.uid;
                    item.requestMsg = data;

                    item.name = data.from_name;
                    item.title = data.from_position;
                    item.company = data.from_company;
                    item.description = data.msg;
                    item.profileKey = data.profile_key;
                    // Prefers the avatar file named by user id and falls back to "avatar" under
                    // the profile-key directory; the fallback path is kept even when that file is
                    // missing, and getView checks it again.
                    item.avatarPath = Const.AVATAR_DIR + data.uid;
                    if (!(new File(item.avatarPath)).exists()) {
                        item.avatarPath = Const.PROFILE_DIR + data.profile_key + File.separator + "avatar";
                    }

                    // process_status 1 maps to status 3 and any other value to 4, matching the
                    // accepted and agree button states in getView.
                    item.processStatus = c.getInt(statusColumn);
                    if (item.processStatus == 1) {
                        item.status = 3;
                    } else {
                        item.status = 4;
                    }

                    // Runs on every read of a request row, so drawing, tapping or long-pressing it
                    // cancels that user's exchange notification.
                    CardExchangeUtil.cancelNotification(NewCardsActivity.this, item.userId);
                }
            }

            return item;
        }
    }

    /**
     * Builds the PHOTO download URL from the public profile domain when logged out and from the
     * account's API domain when logged in. With a user id, the folder is CamCard_Profile and the
     * file is mycard.vcf; otherwise the folder is CamCard and the file is source_vcf_id, with .vcf
     * added if absent. Returns null without a profile key. Example: user id u and key k give
     * domain +
     * /download_person_field?person_id=k&folder_name=CamCard_Profile&file_name=mycard.vcf&field=PHOTO.
     */
    public static String getAvatarUrl(Context context, BaseContactItem item) {
        String domain = Util.isNotLoggedIn(context) ? AppUrls.getProfileApiDomain() : TianShuAPI.getUserInfo().getSAPI();
        String subDir = item.source_vcf_id;
        String fileName = "CamCard";
        String profileKey;
        if (!TextUtils.isEmpty(item.user_id)) {
            profileKey = item.profile_key;
            fileName = "CamCard_Profile";
            subDir = "mycard.vcf";
        } else if (!TextUtils.isEmpty(item.profile_key)) {
            profileKey = item.profile_key;
        } else {
            profileKey = null;
        }

        if (TextUtils.isEmpty(profileKey)) {
            return null;
        }

        if (!subDir.endsWith(".vcf")) {
            subDir += ".vcf";
        }

        String url = domain + "/download_person_field?person_id=" + item.profile_key
                     + "&folder_name=" + fileName + "&file_name=" + subDir + "&field=PHOTO";
        Util.d(TAG, "url=" + url);
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_newcards);

        // Stored in the static fields read by onCardsLoaded, so they point at this instance's
        // views.
        emptyView = findViewById(R.id.layout_emptyview);
        loadingView = findViewById(R.id.layout_loading);
        headerTipsView = findViewById(R.id.layout_header_tips);
        headerTipsView.setOnClickListener(this);

        tipsText = (TextView) headerTipsView.findViewById(R.id.tv_tips);
        tipsText.setText(R.string.cc_615_0103b);

        listView = (ListView) findViewById(R.id.lv_newcards_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Starts with no cursor, so getEntry returns default items until a cursor is swapped in.
        adapter = new ConnectionListAdapter(this, R.layout.item_connection_list,
                                            null, new String[] {}, new int[] {});
        listView.setAdapter(adapter);

        // Start point for the load-time log line written by the loader thread.
        createTime = System.currentTimeMillis();
        loadConnections();

        avatarLoader = com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.getInstance(mHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CARD_EXCHANGE) {
                startActivity(new Intent(this, FastCreateMyCardActivity.class));
            } else if (requestCode == REQUEST_CONNECTION_DETAIL) {
                if (data != null) {
                    String userID = data.getStringExtra("INTENT_CONNECTION_ITEM_ID");
                    boolean isExchanged = data.getBooleanExtra("INTENT_CONNECTION_ITEM_IS_EXCHANGED", false);

                    if (!TextUtils.isEmpty(userID)) {
                        if (isExchanged) {
                            // An exchanged result writes status 3; otherwise status 2 is written
                            // only when the stored status is not already 3, so an accepted
                            // connection is never moved back to requested.
                            ConnectionUtils.updateConnectionStatus(NewCardsActivity.this, userID, null, 3);
                        } else if (ConnectionUtils.getConnectionStatus(this, userID) != 3) {
                            ConnectionUtils.updateConnectionStatus(NewCardsActivity.this, userID, null, 2);
                        }
                    }
                }
            } else if (requestCode == REQUEST_LOGIN) {
                // Event 100751 is logged only for logins started from the header, not from a row
                // tap.
                if (!itemClicked) {
                    LogAgent2.onEvent(100751);
                }
                itemClicked = false;
                // Reloads both the cursor and the server fetch after the login.
                loadConnections();
            }
        }
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(LOADER_ID);

        // The processed-row delete runs before the query below, so the 500-row trim counts only
        // the rows that remain.
        Context context = getApplicationContext();

        // 删除已处理的推荐记录，并只保留最近的500条
        context.getContentResolver().delete(
            CardContract.Notify.CONTENT_URI,
            "type=1000 AND data3 IN ( 3,2)",
            null);

        // Finds the time of the 501st newest row of type 1000 or 10 and deletes rows strictly
        // older than it; rows that share that time stay. With 500 or fewer such rows the query
        // returns nothing and nothing more is deleted.
        String[] projection = {"time"};
        Cursor c = context.getContentResolver().query(
            CardContract.Notify.CONTENT_URI,
            projection,
            "type=1000 OR type=10",
            null,
            "time DESC LIMIT 1 OFFSET 500");

        if (c != null) {
            if (c.moveToFirst()) {
                String selection = "(type=1000 OR type=10) AND time<" + c.getLong(0);

                context.getContentResolver().delete(CardContract.Notify.CONTENT_URI, selection, null);
            }

            c.close();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Unprocessed requests (processStatus 0) open a short card built from the request data.
        // Processed requests open the saved contact, and nothing happens when no contact has that
        // user id.
        ConnectionItem2 item = adapter.getEntry(position);

        if (item.type == 0) {
            if (item.processStatus == 0) {
                Intent intent = new Intent(this, CardViewFragment.Activity.class);
                intent.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);

                ContactInfo info = new ContactInfo();
                info.setAvatar(item.avatarPath);
                info.setName(item.name);
                info.setOrganization(item.company, null, item.title);
                info.setUserId(item.userId);
                info.setProfileKey(item.profileKey);

                intent.putExtra("EXTRA_USER_ID", item.userId);
                intent.putExtra("EXTRA_COMPANY_NAME", item.company);
                intent.putExtra("EXTRA_TITLE", item.title);
                intent.putExtra("EXTRA_PERSONAL_NAME", item.name);
                intent.putExtra("EXTRA_AVATAR_PATH", item.avatarPath);

                // Status 4 is converted to the exchange status code passed to the card view as
                // RELATION_TYPE.
                int ecardstatuscode = CardExchangeUtil.convertExchangeStatus(item.status);
                intent.putExtra("RELATION_TYPE", ecardstatuscode);

                intent.putExtra("EXTRA_FROM_SOURCE", 0);
                intent.putExtra("EXTRA_CONTACTINFO", info);

                startActivity(intent);
            } else {
                long contactId = ChatHelper.getContactIdByUserId(this, item.userId);
                if (contactId > 0) {
                    Intent intent = new Intent(this, CardViewFragment.Activity.class);
                    intent.putExtra("contact_id", contactId);
                    startActivity(intent);
                }
            }
        } else if (item.type == 1) {
            // Recommendation rows need loginState 2; in the other states the tap starts a login
            // and marks itemClicked.
            itemClicked = true;
            if (loginState == 1) {
                startAccountLogin(13);
            } else if (loginState == 0) {
                startVerifyCodeLogin();
            } else {
                int ecardstatuscode = CardExchangeUtil.convertExchangeStatus(item.status);

                // Exchange status 3 opens the local contact when one exists for the user id;
                // otherwise it falls through to the short card view.
                if (ecardstatuscode == 3) {
                    long personID = ChatHelper.getContactIdByUserId(this, item.userId);
                    if (personID > 0) {
                        Intent intent = new Intent(this, CardViewFragment.Activity.class);
                        intent.putExtra("contact_id", personID);
                        startActivity(intent);
                        return;
                    }
                }

                Intent intent = new Intent(this, CardViewFragment.Activity.class);
                intent.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);

                if (!TextUtils.isEmpty(item.userId)) {
                    intent.putExtra("EXTRA_USER_ID", item.userId);
                    intent.putExtra("EXTRA_COMPANY_NAME", item.company);
                    intent.putExtra("EXTRA_TITLE", item.title);
                    intent.putExtra("EXTRA_PERSONAL_NAME", item.name);
                }

                intent.putExtra("EXTRA_DATA", item.connectionItem);
                intent.putExtra("RELATION_TYPE", ecardstatuscode);
                intent.putExtra("EXTRA_FROM_SOURCE", 2);

                // Started for a result so the detail screen can send the exchange state back
                // through REQUEST_CONNECTION_DETAIL.
                startActivityForResult(intent, REQUEST_CONNECTION_DETAIL);
            }
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
        // The item is parsed now and captured by the confirm listener, so a deletion acts on the
        // row as it was when long-pressed.
        final ConnectionItem2 item = adapter.getEntry(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_delete_title);
        builder.setMessage(R.string.c_text_delete_message);
        builder.setPositiveButton(R.string.card_delete, new ConfirmClickListener(this, item));
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.create().show();

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Writes status 3 for majorKey and passes changeID through as the third argument to
     * ConnectionUtils.
     */
    public void updateExchangeStatus(String changeID,String majorKey){
        ConnectionUtils.updateConnectionStatus(this, majorKey, changeID,
                3);
    }

    void deleteItem(ConnectionItem2 item) {
        // Request rows remove the stored exchange request and its profile directory;
        // recommendation rows delete their notify rows by connection id; any other type deletes
        // nothing.
        if (item.type == 0) {
            ChatHelper.deleteExchangeRequest(this, item.userId);
            CardUpdateHelper.deletePath(Const.PROFILE_DIR + item.requestMsg.profile_key);
        } else if (item.type == 1) {
            String[] selectionArgs = {item.connectionItem.id};
            getContentResolver().delete(CardContract.Notify.CONTENT_URI, "data2=? AND type=1000", selectionArgs);
        }

    }

    void sendExchangeRequest(ConnectionItem2 item) {
        // Runs the exchange off the main thread, starting a new thread for each call.
        Thread thread = new Thread(new ThreadPriorityTask(this, item));
        thread.start();
    }

    // 在后台线程中向服务器发送交换请求
    void doExchangeRequest(ConnectionItem2 item) {
        // Runs off the main thread, so any feedback goes through mHandler rather than touching
        // views.
        Context context = getApplicationContext();
        ConnectionItem connection = item.connectionItem;
        String userId = connection.user_id;
        String email = connection.email;
        String phone = connection.phone;
        String uid = ChatHelper.getUserId();
        ContactInfo myInfo = CloudUtil.buildContactInfo(context, Util.getMyCardId(context));
        String sourceUserId = connection.source_user_id;
        // The source is the source user id when present, otherwise the source device id; a
        // source_vcf_id of abc with source u1 gives abc_u1.
        String source = TextUtils.isEmpty(sourceUserId) ? connection.source_device_id : sourceUserId;
        String sourceVcfId = connection.source_vcf_id + "_" + source;
        // The recipient's phone from the card holder, as the exchange dialog sends it.
        String phoneNumber = ChatMediaUtils.resolveContactPhone(context, connection.getVcfId(), userId);
        Stoken result = BlockedIMApi.requestExchange(myInfo.getName(), uid, userId, phone, email,
                myInfo.getCompany(), myInfo.getTitle(), connection.getName(), phoneNumber, sourceVcfId,
                connection.type, connection.id, connection.source_device_id,
                connection.person_id, null, connection.getCompany(), connection.getTitle());
        // No answer (a request that could not be built) takes the generic error path.
        int ret = result != null ? result.ret : -1;
        // On success the recommendation is marked requested (status 2), accepted through
        // ConnectionApi, and its assistant entries are removed by person id.
        if (ret == 0) {
            ConnectionUtils.updateConnectionStatus(getApplicationContext(), item.connectionItem.id, null, 2);
            ConnectionApi.getInstance().acceptRecommendation(item.connectionItem.id);
            AssistantUtil.deleteByData1(this, item.connectionItem.person_id);
        } else {
            // The return code travels in arg1 to the handler's 102 branch.
            mHandler.sendMessage(mHandler.obtainMessage(102, ret, 0));
        }
    }

    void agreeExchange(ConnectionItem2 item) {
        // Runs CardExchangeTask for the requester's user id, and the listener receives the item so
        // it can act on the outcome.
        new CardExchangeTask(this, item.userId, new ChatResultListener(this, item)).execute(new String[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistered on every pause to pair with the register in onResume, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().unregister(this);

        ChatHelper.updateNotifyStatus(this, 0, 1, 10);
        ConnectionEntryInfo info = ConnectionUtils.loadCachedConnectionInfo(this);

        if (info != null) {
            // The cached entry info keeps its count and has its second value set to 0 before it is
            // saved back.
            info.update(info.getCount(), 0);
            ConnectionUtils.saveConnectionInfo(this, info);
        }

    }

    @Override
    protected void onResume() {
        // Registered before super.onResume; because updateBtnNotification is a sticky subscriber,
        // it receives any stored BaseContactItem event at registration.
        EventBus.getDefault().register(this);

        resumeTime = System.currentTimeMillis();
        if (Util.isNotLoggedIn(this)) {
            LogAgent2.onEvent(100746);
        }

        // An account state of -1 or 0 with no saved account name counts as no current account.
        int accountType = ((BcrApplication) getApplication()).getCurrentAccount().getState();
        String savedAuthToken = PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_ACCOUNT_NAME", null);

        // Examples: state 1 with no saved name gives 2; state 2 gives 1; state 0 with a saved name
        // gives 1; state -1 with no saved name gives 1 when a last account is stored and 0
        // otherwise.
        if ((accountType != -1 && accountType != 0) || savedAuthToken != null) {
            if (accountType != 2
                && ((accountType != -1 && accountType != 0) || savedAuthToken == null)) {
                loginState = 2;
            } else {
                loginState = 1;
            }
        } else if (!TextUtils.isEmpty(Util.getLastAccount())) {
            loginState = 1;
        } else {
            loginState = 0;
        }

        super.onResume();


        if (!Util.isNetworkAvailable(this)) {
          //"网络连接异常"
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
        }

        // Starts the channel service whenever the IM policy reports offline.
        if (!CCIMPolicy.isOnline()) {
            GroupHeadUtil.startChannelService(this);
        }

        long last_completed = Util.getMyCardId(this);
        int level = Util.getRecognizeState(last_completed, this);

        Util.d(TAG, "onResume cloud check stateDB/10: " + level / 10);

        // Integer division by 10: a state of 1003 gives 100 and hides the tips, and 995 gives 99
        // and shows them; a logged-in user with a quotient of 300 also hides them.
        if ((!Util.isNotLoggedIn(this) && (Util.getRecognizeState(last_completed, this) / 10 == 300))
            || ((level / 10) == PROFILE_MAX_LEVEL)) {
            // 如果最新的stateDB=100，隐藏云端提示
            headerTipsView.setVisibility(View.GONE);
        } else {
            headerTipsView.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.cc_615_0103b);
        }

    }

    @Override
    protected void onStop() {
        // Milliseconds since the last onResume, cast to int for the event value.
        stayTime = (System.currentTimeMillis() - resumeTime);
        LogAgent2.onEventValue(100745, (int) stayTime);

        // Makes a first-time loader thread that finishes after this point exit without setting
        // loaded or posting message 104.
        stopped = true;

        if (loaderThread != null) {
            loaderThread.stop();
        }

        super.onStop();
    }

    void startAccountLogin(int enterVersion) {
        Intent intent = new Intent(this, LoginAccountActivity.class);
        // Tells the login screen where it was opened from: 112 from the header, 13 from a row.
        intent.putExtra("LoginAccountFragment.Login_from",
                        enterVersion);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Set in onStop and cleared in loadConnections; the loader thread reads it only after a
     * first-time request.
     */
    private boolean stopped = false;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateBtnNotification(BaseContactItem contactItem) {
        if (contactItem == null) {
            return;
        }
        String id = contactItem.id;
        // id and majorKey hold the same value, and the first status write happens before the id is
        // checked for emptiness.
        String majorKey = id;
        if (ConnectionUtils.getConnectionStatus(this, id) != 3) {
            ConnectionUtils.updateConnectionStatus(this, majorKey, null, 2);
        }
        if (!TextUtils.isEmpty(contactItem.id)) {
            Thread autoStoreThread = new Thread(new ConnectTask(this, contactItem.id));
            autoStoreThread.start();
            // The status is read again after the thread starts, and an accepted status 3 is again
            // left in place.
            int reState =  ConnectionUtils.getConnectionStatus(this, id);
            if (reState != 3) {
                ConnectionUtils.updateConnectionStatus(this, majorKey, null, 2);
            }
        }

        //删除助手对应通知
        AssistantUtil.deleteByData1(this, contactItem.person_id);
    }

    /**
     * 处理踢下线的情况
     */
    boolean kickoffShown = false;

    @Override
    public void onProgress(String action, int progress) {
        // Only the IM action with progress 1 shows the dialog; kickoffShown is set before showing,
        // so later calls do nothing while it stays true.
        if (TextUtils.equals(action, "IM") && progress == 1 && !kickoffShown) {
            //踢下线，弹出提示对话框
            kickoffShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.c_im_kickoff_dialog_title);
            builder.setMessage(R.string.cc_630_kicked_off);

            builder.setPositiveButton(R.string.ok_button, new ConfirmClickListener2(this));

            builder.setNegativeButton(R.string.cancle_button, new FinishClickListener(this));

            builder.setOnDismissListener(new DialogDismissListener(this));
            builder.create().show();
        }
    }
}
