/*
 * Shows the list of assistant messages that the message content provider returns for type "0",
 * newest first, and opens the right screen when one is tapped. A CursorLoader started in onStart
 * and destroyed in onStop fills mEntities through buildEntities, and AssistantAdapter renders that
 * same list. A tap looks the row up again by its row id, sends a "View" feedback, marks the
 * message read if needed, parses the JSON kept in data6, and dispatches on the robot sub type. A
 * long press looks the row up again and asks before deleting it through DeleteMsgListener.
 */
package com.pelrofen.camcard.message.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardholder.ImportPhoneContactsActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.entity.AssistantEntity;
import com.pelrofen.camcard.mycard.BindNewAccountActivity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.message.data.OperationMessage;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.webview.WebViewActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and long-click listener for the list, so both handlers read mEntities by
 * the position the ListView reports.
 */
public class AssistantActivty extends ActionBarActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView mListView;
    /**
     * Wraps mEntities directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private AssistantAdapter mAdapter;
    /**
     * Assigned in the AssistantAdapter constructor rather than in onCreate, so it is null until
     * the adapter has been built.
     */
    ImageLoader2 imageLoader;
    /**
     * Shared by the adapter, the click handlers and the loader callbacks; its order is the cursor
     * order, time descending, and list positions index straight into it.
     */
    ArrayList<AssistantEntity> mEntities = new ArrayList<AssistantEntity>();
    /**
     * Set to true after the first build of the list, so the "List" feedback batch is sent at most
     * once per activity instance even though the loader reloads on every start.
     */
    boolean mIsAllFeed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise the list view lookup returns null.
        setContentView(R.layout.activity_systemchat);
        mListView = (ListView) findViewById(R.id.systemchat_listView);
        mAdapter = new AssistantAdapter(this, R.layout.item_assistant_listview,
                mEntities);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onDestroy() {
        Util.d("AssistantActivty", "onDestroy");
        super.onDestroy();
    }

    class AssistantAdapter extends ArrayAdapter<AssistantEntity> {
        public AssistantAdapter(Context context, int resource,
                                List<AssistantEntity> objects) {
            super(context, resource, objects);
            // Builds the loader with a Handler made on the thread that creates the adapter, which
            // is the UI thread in onCreate.
            imageLoader = ImageLoader2.getInstance(new Handler());
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Inflates and caches the four child views only for a new row; recycled rows reuse the
            // ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.item_assistant_listview, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.item_systemchat_title);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.item_systemchat_content);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.item_systemchat_time);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.assistant_imageview);
                convertView.setTag(holder);
            }

            // Picks a rounded background by position so the list looks like one grouped card: a
            // single row gets the plain white selector; otherwise the first row gets the top, the
            // last the bottom and the rest the centre shape. With three rows, positions 0, 1 and 2
            // get top, center and bottom.
            if (getCount() == 1) {
                convertView
                        .setBackgroundResource(R.drawable.list_selector_white);
            } else if (position == 0) {
                convertView
                        .setBackgroundResource(R.drawable.list_selector_white_top);
            } else if (position == getCount() - 1) {
                convertView
                        .setBackgroundResource(R.drawable.list_selector_white_bottom);
            } else {
                convertView
                        .setBackgroundResource(R.drawable.list_selector_white_center);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            AssistantEntity entity = getItem(position);
            holder.titleView.setText(entity.title);
            holder.contentView.setText(entity.content);
            holder.timeView.setText(NoteUtil.formatDate(entity.time));

            // The title row is hidden for an empty or null title so the content text moves up; it
            // is set visible again otherwise because the view may be recycled from a hidden row.
            if (TextUtils.isEmpty(entity.title)) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
            }

            // Resets the icon to the robot drawable before any load, so a recycled row never keeps
            // the previous message's picture; a non-empty pictureUrl then replaces it
            // asynchronously.
            holder.iconView.setImageResource(R.drawable.im_robot_service);
            if (!TextUtils.isEmpty(entity.pictureUrl)) {
                imageLoader.load(entity.pictureUrl, null, holder.iconView,
                        new ActivityImageCallback(this));
            }

            return convertView;
        }

    }

    /**
     * Keeps the looked-up child views of one row, attached as the row's tag so getView finds them
     * without searching again.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public ImageView iconView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Looks the row up again in the provider by row id, because the loader's entities do not
        // carry the url, sub type or JSON payload needed here.
        AssistantEntity assistantEntity = mEntities.get(position);
        Uri uri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, assistantEntity.rowId);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        AssistantEntity mAssistantEntity = null;
        if (cursor != null) {
            int _id = cursor.getColumnIndex("_id");
            int data3 = cursor.getColumnIndex("data3");
            int data1 = cursor.getColumnIndex("data1");
            int data4 = cursor.getColumnIndex("data4");
            int msgId = cursor.getColumnIndex("msg_id");
            int time = cursor.getColumnIndex("time");
            int dataIndex = cursor.getColumnIndex("data6");
            int robotMsgIdIndex = cursor.getColumnIndex("robot_msg_id");
            int subTypeIndex = cursor.getColumnIndex("robot_sub_type");
            int data2Index = cursor.getColumnIndex("data2");
            int read_time = cursor.getColumnIndex("user_read_time");

            // Only the first row is read; if the query is empty nothing happens and the cursor is
            // just closed.
            if (cursor.moveToNext()) {

                mAssistantEntity = new AssistantEntity();
                mAssistantEntity.rowId = cursor.getLong(_id);
                mAssistantEntity.msgId = cursor.getString(msgId);
                mAssistantEntity.robotMsgId = cursor.getString(robotMsgIdIndex);
                mAssistantEntity.title = cursor.getString(data3);
                mAssistantEntity.content = cursor.getString(data1);

                String pictureUrl = cursor.getString(data4);
                if (pictureUrl != null) {
                    // The stored picture address is URL-encoded, so it is decoded before use,
                    // matching buildEntities and the long-press handler.
                    mAssistantEntity.pictureUrl = URLDecoder.decode(pictureUrl);
                }
                mAssistantEntity.subType = cursor.getInt(subTypeIndex);
                mAssistantEntity.url = cursor.getString(data2Index);
                mAssistantEntity.time = cursor.getLong(time);
                // Sends a "View" feedback event only for messages that carry a robot message id.
                if (!TextUtils.isEmpty(mAssistantEntity.robotMsgId)) {
                    MsgFeedbackEntity entity = new MsgFeedbackEntity(mAssistantEntity.robotMsgId, "MM01", "View");
                    ColorResolver.sendFeedback(getApplication(), entity);

                }

                long read = cursor.getLong(read_time);
                String msgId2 = mAssistantEntity.msgId;
                // Starts MarkReadTask on a new thread only when the message has a server id and
                // its user read time is below 1, that is never read, so tapping an already read
                // message does not repeat the work.
                if (!TextUtils.isEmpty(msgId2) && read < 1) {
                    Thread t = new Thread(new MarkReadTask(this, msgId2, mAssistantEntity.rowId));
                    t.start();
                }

                String allData = cursor.getString(dataIndex);
                try {
                    Util.d("AssistantActivty", "all=" + allData);
                    // Parses the JSON in data6; the try block below covers this parse and the
                    // whole dispatch, so any exception in either is only logged and the tap opens
                    // nothing.
                    JSONObject jsonObject = new JSONObject(allData);
                    OperationMessage mOperationMessage = new OperationMessage(jsonObject);
                    mAssistantEntity.inSide = mOperationMessage.is_inside;
                    mAssistantEntity.urlLabel = mOperationMessage.url_label;
                    mAssistantEntity.extra = mOperationMessage.extra;
                    // is_take_register equal to 1 means the user's token and language are appended
                    // to the link for sub type 8.
                    mAssistantEntity.takeToken = mOperationMessage.is_take_register == 1 ? true : false;
                    if (!TextUtils.isEmpty(mOperationMessage.msg_img)) {
                        mAssistantEntity.msgPicUrl = mOperationMessage.msg_img;
                    }
                    // A has_middle_page of 0 opens the target directly by sub type; any other
                    // value shows AssistantMessageDeatailActivity with the full entity instead.
                    if (mOperationMessage.has_middle_page == 0) {
                        Util.d("AssistantActivty", "mAssistantEntity.subType=" + mAssistantEntity.subType);
                        if (mAssistantEntity.subType == 8) {
                            String url = mAssistantEntity.url;
                            if (mAssistantEntity.takeToken) {
                                String token = TianShuAPI.getUserInfo().getToken();
                                String lang = Util.getLanguageCode();
                                // Builds the link by plain string joining: a stored url U with
                                // token T and language L becomes U?token=T&l=L.
                                url = mAssistantEntity.url + "?token="
                                        + token + "&l=" + lang;
                            }
                            // is_inside equal to 1 opens the link in the app's web view; any other
                            // value hands it to an app the user picks from the system chooser.
                            if (mAssistantEntity.inSide == 1) {
                                WebViewActivity.startWithMoreMenu(this, url, true);
                            } else {
                                Intent it = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                startActivity(Intent.createChooser(it,
                                        getString(R.string.whichApplication)));
                            }
                        } else if (mAssistantEntity.subType == 5) {
                            startCaptureCard();
                        } else if (mAssistantEntity.subType == 2) {
                            Intent intent = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                            // CLEAR_TOP brings an existing home activity forward and drops the
                            // screens above it; the extra tells it which tab to show.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("intent_switch_2_fragment", R.id.fragment_exchange);
                            startActivity(intent);
                        } else if (mAssistantEntity.subType == 7) {
                            String vcfId = null;
                            // contactId stays -1 when extra is null, the JSON has no vcf_id, or no
                            // local contact matches, and only a positive id opens the card view.
                            long contactId = -1;
                            String extra = mAssistantEntity.extra;
                            if (null != extra) {
                                try {
                                    JSONObject exJson = new JSONObject(extra);
                                    vcfId = exJson.getString("vcf_id");
                                    contactId = CardUpdateHelper.getContactIdByVcfId(this, vcfId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (contactId > 0) {
                                Intent intent = new Intent(this, CardViewFragment.Activity.class);
                                intent.putExtra("contact_id", contactId);
                                startActivity(intent);
                            }
                        } else if (mAssistantEntity.subType == 4) {
                            // Chat can open only when chat is logged in; otherwise a dialog
                            // fragment from ChatCallbackHolder is shown instead of the
                            // conversation.
                            if (ChatHelper.isLoggedIn()) {
                                String userId = null;
                                long contactId = -1;
                                String extra = mAssistantEntity.extra;
                                if (null != extra) {
                                    try {
                                        JSONObject exJson = new JSONObject(extra);
                                        userId = exJson.getString("user_id");
                                        // Opens the chat only if user_id is non-empty and maps to
                                        // a local contact with a positive id; the contact info is
                                        // built from that contact and tagged with the user id
                                        // before the session is started.
                                        if (!TextUtils.isEmpty(userId)) {
                                            contactId = ChatHelper.getContactIdByUserId(getApplicationContext(), userId);
                                            if (contactId > 0) {
                                                ContactInfo cache = CloudUtil.buildContactInfo(getApplicationContext(), contactId);
                                                cache.setUserId(userId);
                                                long sequence = ChatHelper.getSessionId(getApplicationContext(), userId);
                                                CloudUtil.startChatDetail(getApplicationContext(), cache, 0, sequence);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                DialogFragment pd = (DialogFragment) ChatCallbackHolder
                                        .getInstance()
                                        .getCallbacks()
                                        .createFragment(1, 1);
                                pd.show(getSupportFragmentManager(), "AssistantActivty_PreOperationDialogFragment");
                            }
                        } else if (mAssistantEntity.subType == 6) {
                            Intent intent = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("intent_switch_2_fragment", R.id.fragment_cardholder);
                            // Besides switching to the card holder tab, this sub type also asks
                            // the home screen for group 1.
                            intent.putExtra("intent_switch_2_group", 1);
                            startActivity(intent);
                        } else if (mAssistantEntity.subType == 3) {
                            Intent intent = new Intent(this, ProfileDetailInfoFragment.Activity.class);
                            // A contact id of -1 is passed to the profile detail screen.
                            intent.putExtra("contact_id", -1);
                            startActivity(intent);
                        } else if (mAssistantEntity.subType == 1) {
                            // nothing to open for this type
                        } else if (mAssistantEntity.subType == 9) {
                            Intent intent = new Intent(this, ImportPhoneContactsActivity.class);
                            startActivity(intent);

                        } else if (mAssistantEntity.subType == 10) {
                            Intent intent = new Intent(this, BindNewAccountActivity.class);
                            intent.putExtra("intent_type", 0);
                            // The bind screen gets type 0, an empty bind list and the enterprise
                            // flag.
                            intent.putExtra("intent_bindList", new ArrayList<>());
                            intent.putExtra("intent_is_from_enterprise", true);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(this, AssistantMessageDeatailActivity.class);
                        // The entity passed here already carries the fields parsed from the JSON
                        // above, so the detail screen does not need to query the provider.
                        intent.putExtra("AssistantMessageDeatailActivity.intent_assistant_entity", mAssistantEntity);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Util.d("AssistantActivty", "parser json error e=" + e);
                }
            }
            // Closed on every path through a non-null cursor, because exceptions inside the parse
            // and dispatch are caught above.
            cursor.close();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        AssistantEntity assistantEntity = mEntities.get(position);
        Uri uri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, assistantEntity.rowId);
        // Looks the row up again by row id to get the ids the delete listener needs.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int _id = cursor.getColumnIndex("_id");
            int data3 = cursor.getColumnIndex("data3");
            int data1 = cursor.getColumnIndex("data1");
            int data4 = cursor.getColumnIndex("data4");
            int msgId = cursor.getColumnIndex("msg_id");
            int time = cursor.getColumnIndex("time");
            int dataIndex = cursor.getColumnIndex("data6");
            int robotMsgIdIndex = cursor.getColumnIndex("robot_msg_id");
            int subTypeIndex = cursor.getColumnIndex("robot_sub_type");
            int data2Index = cursor.getColumnIndex("data2");
            if (cursor.moveToNext()) {
                long rowId = cursor.getLong(_id);
                String msgId2 = cursor.getString(msgId);
                String robotMsgId = cursor.getString(robotMsgIdIndex);
                String title = cursor.getString(data3);
                String content = cursor.getString(data1);
                String pictureUrl = cursor.getString(data4);
                if (pictureUrl != null) {
                    pictureUrl = URLDecoder.decode(pictureUrl);
                }
                int subType = cursor.getInt(subTypeIndex);
                String url = cursor.getString(data2Index);
                long timeInt = cursor.getLong(time);
                String allData = cursor.getString(dataIndex);
                // Any parse failure is only logged; the delete dialog below is still shown.
                try {
                    JSONObject jsonObject = new JSONObject(allData);
                    OperationMessage mOperationMessage = new OperationMessage(jsonObject);
                    int inSide = mOperationMessage.is_inside;
                    String urlLabel = mOperationMessage.url_label;
                    String extra = mOperationMessage.extra;
                    String imgUrl = null;
                    if (!TextUtils.isEmpty(mOperationMessage.msg_img)) {
                        imgUrl = mOperationMessage.msg_img;
                    }
                } catch (Exception e) {
                    Util.d("AssistantActivty", "parser json error e=" + e);
                }

                Util.d("AssistantActivty", "rowId=" + rowId);


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.confirm_delete_title);
                builder.setMessage(R.string.c_text_delete_message);
                // DeleteMsgListener receives the robot message id, the row id and the server
                // message id; cancel just closes the dialog.
                builder.setPositiveButton(R.string.card_delete,
                        new DeleteMsgListener(this, robotMsgId, rowId, msgId2))
                        .setNegativeButton(R.string.button_cancel, null)
                        .create().show();


            }
            cursor.close();
        }
        // Returning true consumes the long press, so the ListView does not also deliver a normal
        // click for the same touch.
        return true;
    }

    @Override
    protected void onResume() {
        Util.d("AssistantActivty", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoaderManager.LoaderCallbacks<Cursor> callback = new EntityLoaderCallbacks();
        // Loader id 1 is started on every start and destroyed on every stop, so the list is loaded
        // fresh each time the screen comes back into view.
        getSupportLoaderManager().initLoader(1, null, callback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the loader is destroyed, all messages of type "0" are marked through MessageUtil
        // with the "0" type code.
        getSupportLoaderManager().destroyLoader(1);
        MessageUtil.markStatusByType(this, "0");

    }

    class EntityLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the type-"0" message uri; a null projection returns every column, which
            // buildEntities needs because it reads msg_id, data4, robot_msg_id, robot_sub_type and
            // status.
            Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "0");
            String[] projection = new String[]{
                    "_id",
                    "time",
                    "data1",
                    "data2",
                    "data3"};
            String selection = null;
            String sortOrder = "time DESC";
            return new CursorLoader(AssistantActivty.this, uri,
                    null, selection, null, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Clears and rebuilds the list on each delivery so it always matches the latest
            // cursor, then notifies the adapter because it wraps this same list.
            mEntities.clear();
            mEntities.addAll(buildEntities(cursor));
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Turns each cursor row into an AssistantEntity and collects a "List" feedback for every row
     * whose status is 0; it returns null when the cursor is null.
     */
    ArrayList<AssistantEntity> buildEntities(Cursor cursor) {
        List<MsgFeedbackEntity> feedbackList = new ArrayList<>();
        ArrayList<AssistantEntity> entities = null;
        if (cursor != null) {
            entities = new ArrayList<AssistantEntity>();

            int _id = cursor.getColumnIndex("_id");
            int data3 = cursor.getColumnIndex("data3");
            int data1 = cursor.getColumnIndex("data1");
            int data4 = cursor.getColumnIndex("data4");
            int msgId = cursor.getColumnIndex("msg_id");

            int robotMsgId = cursor.getColumnIndex("robot_msg_id");
            int subType = cursor.getColumnIndex("robot_sub_type");

            int time = cursor.getColumnIndex("time");
            int status = cursor.getColumnIndex("status");
            // Walks rows with moveToNext from the cursor's current position, so on a fresh cursor
            // it starts at the first row.
            while (cursor.moveToNext()) {
                AssistantEntity mAssistantEntity = new AssistantEntity();
                mAssistantEntity.rowId = cursor.getLong(_id);
                mAssistantEntity.msgId = cursor.getString(msgId);
                mAssistantEntity.robotMsgId = cursor.getString(robotMsgId);
                mAssistantEntity.title = cursor.getString(data3);
                mAssistantEntity.content = cursor.getString(data1);


                String pictureUrl = cursor.getString(data4);
                int statusValue = cursor.getInt(status);
                if (pictureUrl != null) {
                    mAssistantEntity.pictureUrl = URLDecoder.decode(pictureUrl);
                }
                mAssistantEntity.time = cursor.getLong(time);
                // Only rows with status 0 get a "List" feedback; with three rows of status 0, 1
                // and 0, two feedback entries are queued.
                if (statusValue == 0) {
                    MsgFeedbackEntity entity = new MsgFeedbackEntity(mAssistantEntity.robotMsgId, "MM01", "List");
                    feedbackList.add(entity);
                }
                entities.add(mAssistantEntity);
            }
            Util.d("AssistantActivty", "list=" + entities.size());
        }
        Util.d("AssistantActivty", "mIsAllFeed=" + mIsAllFeed);
        // The feedback batch goes to SendFeedbackTask on a new thread only on the first build;
        // later builds still collect the list but never send it.
        if (!mIsAllFeed) {
            mIsAllFeed = true;
            Thread t = new Thread(new SendFeedbackTask(getApplication(), feedbackList));
            t.start();
        }
        return entities;
    }


    public void startCaptureCard() {
        BcrApplication bcrApplication = (BcrApplication) getApplication();
        // Opens capture only when the application says capturing is not limited; otherwise the tap
        // does nothing here and no event is logged.
        if (!bcrApplication.isCaptureLimited(this)) {
            com.pelrofen.log.LogAgent2.logEvent(1078);
            Intent gotoCapture = new Intent(this, BcrCaptureActivity.class);
            startActivity(gotoCapture);
        }
    }
}
