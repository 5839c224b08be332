/*
 * Lists the system notices of types 17, 1043, 1044, 1045 and 1047 stored in the
 * CardContract.Notify table and routes taps on them. A CursorLoader is started in onResume and
 * destroyed in onPause, and it hands its rows to loadNotifications. That method turns each row
 * into a MessageRecord with a typed payload, keeps them in the notifications list that
 * NotificationAdapter draws, and closes the screen when none are left. onCreate and onStop both
 * report unread rows of those types through markAsRead and then update their status. A row tap
 * opens a screen that depends on its type, the bottom panel of a 1047 row opens its scheme URL,
 * and a long press offers deletion.
 */
package com.pelrofen.camcard.chat;



import com.pelrofen.tianshu.TianShuAPI;
import android.app.AlertDialog;
import android.app.Application;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.data.MessageRecord;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.camcard.infoflow.InfoFlowDetailInfoActivity;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.camcard.infoflow.view.LableTextView;
import com.pelrofen.camcard.infoflow.view.LinkUtils;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.tianshu.message.data.CompanyUpdateMessage;
import com.pelrofen.tianshu.message.data.DeepSearchMessage;
import com.pelrofen.tianshu.message.data.NotifyPrivateMsgSenderMessage;
import com.pelrofen.tianshu.message.data.PlainTextMessage;
import com.pelrofen.webview.WebViewActivity;
import app.cloud.ShareHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SystemNotificationActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    ListView listView;
    NotificationAdapter adapter;
    /**
     * The adapter holds this list itself. loadNotifications clears and refills it in place and
     * then notifies the adapter, so assigning a new list here would leave the adapter showing the
     * old one.
     */
    List<MessageRecord> notifications = new ArrayList<MessageRecord>();
    /**
     * Null until the first onResume. onResume uses it to choose between starting and restarting
     * loader 1, and onPause uses it to tell whether there is a loader to destroy.
     */
    NotificationLoaderCallbacks loaderCallbacks = null;
    /**
     * Set in onCreate and used to load the thumbnails of type 17 rows.
     */
    private LocalImageLoader imageLoader = null;
    /**
     * Stays true until a load meets at least one 1043 or 1044 row. That load's sequences are then
     * handed to SetPriorityRunnable, and no later load does it again.
     */
    private boolean firstLoad = true;

    /**
     * Draws MessageRecord rows in two layouts: a titled card for 1043, 1044, 1045 and 1047, and an
     * info-flow card for every other type. Views are reused through ItemViewHolder tags.
     */
    class NotificationAdapter extends ArrayAdapter<MessageRecord> {
        /** The screen the list shows in, for the row listeners. */
        final SystemNotificationActivity activity = SystemNotificationActivity.this;
        LayoutInflater inflater = getLayoutInflater();
        /**
         * Colors the substituted keyword in 1043 and 1044 texts. It is built once per adapter from
         * color_blue_1.
         */
        private ForegroundColorSpan highlightSpan;

        public NotificationAdapter(Context context, int resource,
                                   List<MessageRecord> objects) {
            super(context, resource, objects);
            highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_blue_1));
        }

        /**
         * Formats the resource with content and colors the text that replaced the first %s in the
         * raw template. For example, template "Found %s" with content "Acme" gives "Found Acme"
         * with characters 6 to 10 colored. The offset matches while that %s is the first format
         * mark in the template; a template with no literal %s gets no color.
         */
        private SpannableString buildHighlightedText(int msgId, String content){
            String str = getString(msgId, content);
            SpannableString contentText = new SpannableString(str);
            String myStr = getString(msgId);
            int start = myStr.indexOf("%s");
            if(start >= 0){
                int end = start + content.length();
                // Exclusive-inclusive means text inserted right after the keyword would take the
                // color too, while text inserted before it would not.
                contentText.setSpan(highlightSpan, start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            return contentText;
        }

        @Override
        public int getItemViewType(int position) {
            MessageRecord item = getItem(position);
            int type = item.type;
            if(type == 1047){
                return 1;
            }
            if(type == 1043 || type == 1044 || type == 1045){
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts, matching the 0 and 1 returned by getItemViewType.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MessageRecord item = getItem(position);
            ItemViewHolder h = null;
            // A fresh row is inflated in the layout for its type, and its views are cached in an
            // ItemViewHolder stored as the tag. A recycled row reads that tag back as it is.
            if (convertView == null) {
                MessageRecord msg = getItem(position);
                int type = msg.type;
                boolean isTitle = false;
                if(type == 1047 || type == 1043 || type == 1044 || type == 1045){
                    isTitle = true;
                }
                // The titled layout fills only time, title, content and bottom panel. The other
                // holder fields stay null, which is how the contentView check below tells the two
                // layouts apart.
                if(isTitle){
                    convertView = inflater.inflate(R.layout.item_system_notification_qxb_search_result, parent, false);
                    h = new ItemViewHolder(convertView);
                    h.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                    h.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                    h.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    h.bottomPanel = convertView.findViewById(R.id.ll_bottom_click_panel);
                }else {
                    // The info-flow layout fills every holder field except contentView.
                    convertView = inflater.inflate(R.layout.item_system_notification, parent, false);
                    h = new ItemViewHolder(convertView);
                    h.imageContainer = convertView.findViewById(R.id.rl_image);
                    h.linkContainer = convertView.findViewById(R.id.rl_link);
                    h.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
                    h.textView = (LableTextView) convertView.findViewById(R.id.tv_text);
                    TextView ivNum = (TextView)convertView.findViewById(R.id.tv_image_num);
                    h.linkImageView = (ImageView) convertView.findViewById(R.id.iv_link_image);
                    h.linkTextView = (TextView) convertView.findViewById(R.id.tv_link_text);
                    h.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                    h.likeTextView = (LableTextView) convertView.findViewById(R.id.tv_like_text_content);
                    h.bottomPanel = convertView.findViewById(R.id.ll_bottom);
                    h.titleView = (TextView) convertView.findViewById(R.id.tv_examine_result);
                    h.searchResultView = (LableTextView) convertView.findViewById(R.id.tv_search_result);
                    h.view = convertView;
                }
                convertView.setTag(h);
            } else {

                h = (ItemViewHolder) convertView.getTag();
            }
            long time = item.timestamp;
            int type = item.type;
            Object data = item.payload;
            h.timeView.setText(ChatHelper.formatTime(getResources(), time, false));
            if (h.contentView != null) {
                // A reused 1047 row keeps its panel listener, its text's link handling (movement
                // method, click listener, focus) and a title or text it hid; only 1047 sets them
                // again, other notices show both and their taps go to the row. Dropping a listener
                // makes the view clickable, so each is made unclickable again.
                h.bottomPanel.setOnClickListener(null);
                h.bottomPanel.setClickable(false);
                h.contentView.setOnClickListener(null);
                h.contentView.setMovementMethod(null);
                h.contentView.setClickable(false);
                h.titleView.setVisibility(View.VISIBLE);
                h.contentView.setVisibility(View.VISIBLE);
            }
            // Rows come only from the five types in the loader's where clause, and each type is
            // handled by one case.
            switch (type) {
                case 17:
                    h.imageContainer.setVisibility(View.VISIBLE);
                    h.imageContainer.setVisibility(View.VISIBLE);
                    h.bottomPanel.setVisibility(View.VISIBLE);
                    h.searchResultView.setVisibility(View.GONE);
                    h.titleView.setText(R.string.cc_670_infoflow_exmaine_failed);
                    // Type 17 carries an InfoFlowEntity parsed from the content column. Its title
                    // always uses the cc_670_infoflow_exmaine_failed string.
                    InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) data;
                    String[] images = infoFlowEntity.getImageUrls();
                    // A post with images shows its text as a three-line label in the image
                    // container. A post without images switches to the link container.
                    if(images!=null && images.length > 0){
                        h.linkContainer.setVisibility(View.GONE);
                        h.imageContainer.setVisibility(View.VISIBLE);
                        h.textView.setMaxLines(3);
                        h.textView.setLines(3);
                        // The entity's own type description is used first. When it is empty, the
                        // name InfoFlowUtil gives for its content type is used instead.
                        String typeName = infoFlowEntity.getTypeDesc();
                        if(TextUtils.isEmpty(typeName)){
                            typeName = InfoFlowUtil.getInfoTypeName(getContext(), infoFlowEntity.getContentType());
                        }
                        h.textView.setLabel(typeName, infoFlowEntity.getContent());
                    }else{
                        h.linkContainer.setVisibility(View.VISIBLE);
                        h.imageContainer.setVisibility(View.GONE);
                        h.linkTextView.setText(infoFlowEntity.getWeblinkContent());
                        String contentTypeStr = InfoFlowUtil.getInfoTypeName(getContext(), infoFlowEntity.getContentType());
                        // The label row is hidden only when both the type name and the content are
                        // empty.
                        if(TextUtils.isEmpty(contentTypeStr) && TextUtils.isEmpty(infoFlowEntity.getContent())){
                            h.likeTextView.setVisibility(View.GONE);
                        }else {
                            h.likeTextView.setVisibility(View.VISIBLE);
                            h.likeTextView.setLabel(contentTypeStr, infoFlowEntity.getContent());
                        }
                        // With web link content, the link row loads a thumbnail from the thumb dir
                        // and the label shrinks to one line. Without it, both containers are
                        // hidden and the labelled text moves to searchResultView.
                        if(infoFlowEntity.getWeblinkContent() != null){
                            h.linkImageView.setVisibility(View.VISIBLE);
                            h.linkTextView.setVisibility(View.VISIBLE);
                            h.likeTextView.setLines(1);
                            h.likeTextView.setMaxLines(1);
                            imageLoader.load(Const.imThumbDir + infoFlowEntity.getWeblinkImageUrl(),
                                    1, h.linkImageView, false,
                                    new LinkImageCallback(this));
                        }else{
                            h.imageContainer.setVisibility(View.GONE);
                            h.linkContainer.setVisibility(View.GONE);
                            h.bottomPanel.setVisibility(View.VISIBLE);
                            h.searchResultView.setVisibility(View.VISIBLE);
                            h.searchResultView.setLabel(contentTypeStr, infoFlowEntity.getContent());
                        }
                    }

                    if (infoFlowEntity.getImageUrls() != null && infoFlowEntity.getImageUrls().length > 0) {
                        String originUrl = infoFlowEntity.getImageUrls()[0];
                        String showImageUrl;
                        if (originUrl.startsWith("file://")) {
                            String gmtPath = originUrl.replace("file://", "");
                            File mGMTFile = new File(gmtPath);
                            showImageUrl = Const.imThumbDir + mGMTFile.getName();
                        } else {
                            showImageUrl = Const.imThumbDir + originUrl;
                        }
                        imageLoader.load(showImageUrl, 1,
                                h.imageView, false, new ImageFailedCallback(this));
                    }
                    break;

                case 1043: {
                    DeepSearchMessage searchMessage = (DeepSearchMessage)data;
                    h.titleView.setText(R.string.cc_661_company_query);
                    // The 1043 payload carries Num, Id and Keyword, read from data2 to data4. Num
                    // 0 shows the no-result text with no bottom panel. Any other count, negatives
                    // included, shows the result text with the panel.
                    int resultNum = searchMessage.Num;
                    if(resultNum == 0){
                        h.contentView.setText(buildHighlightedText(R.string.cc_661_deep_search_no_result_notification, searchMessage.Keyword));
                        h.bottomPanel.setVisibility(View.GONE);
                    }else if(resultNum == 1){
                        h.bottomPanel.setVisibility(View.VISIBLE);
                        h.contentView.setText(buildHighlightedText(R.string.cc_661_deep_search_result_return, searchMessage.Keyword));
                    }else {
                        h.bottomPanel.setVisibility(View.VISIBLE);
                        h.contentView.setText(buildHighlightedText(R.string.cc_661_deep_search_result_return, searchMessage.Keyword));
                    }
                    break;
                }
                case 1044:{
                    CompanyUpdateMessage message = (CompanyUpdateMessage)data;
                    h.titleView.setText(R.string.cc_661_company_query);
                    // The 1044 payload carries Id and Name. The name is highlighted, and the panel
                    // is always hidden.
                    h.contentView.setText(buildHighlightedText(R.string.cc_661_company_info_has_updated, message.Name));
                    h.bottomPanel.setVisibility(View.GONE);
                    break;
                }
                case 1045: {
                    NotifyPrivateMsgSenderMessage npm = (NotifyPrivateMsgSenderMessage)data;
                    String companyName = npm.Company_name;
                    String department = npm.Department;
                    String title = npm.Title;
                    // isReplied chooses between the replied and the not-interested wording, which
                    // becomes the third format argument.
                    String statusText = npm.isReplied() ? getString(R.string.cc_cm_16_notify_private_msg_sender_notification_status_replied) :
                            getString(R.string.cc_cm_16_notify_private_msg_sender_notification_not_interested);
                    // Builds "department title" joined by a space, so department "Sales" and title
                    // "Lead" give "Sales Lead". An empty department leaves just the title.
                    StringBuilder intentBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(department)) {
                        intentBuilder.append(department).append(" ");
                    }
                    intentBuilder.append(title);
                    h.titleView.setText(R.string.cc_cm_16_private_msg);
                    h.contentView.setText(getString(R.string.cc_cm_16_notify_private_msg_sender_notification_content,
                            companyName, intentBuilder.toString(), statusText));
                    h.bottomPanel.setVisibility(View.VISIBLE);
                    break;
                }
                case 1047:{
                    PlainTextMessage message = (PlainTextMessage)data;
                    // A null payload, or an empty title or content, hides that view, so a 1047 row
                    // can show only one of the two or neither.
                    if(message != null && !TextUtils.isEmpty(message.title)){
                        h.titleView.setText(message.title);
                        h.titleView.setVisibility(View.VISIBLE);
                    }else{
                        h.titleView.setVisibility(View.GONE);
                    }
                    if(message != null && !TextUtils.isEmpty(message.content)){
                        h.contentView.setText(message.content);
                        h.contentView.setVisibility(View.VISIBLE);
                    }else{
                        h.contentView.setVisibility(View.GONE);
                    }
                    // Only a 1047 with a scheme URL gets a clickable panel, and that panel carries
                    // its message as tag for onClick. This is the only place a panel listener is
                    // set.
                    if(!TextUtils.isEmpty(message.scheme_url)){
                        h.bottomPanel.setVisibility(View.VISIBLE);
                        h.bottomPanel.setOnClickListener(SystemNotificationActivity.this);
                        h.bottomPanel.setTag(message);
                    }else{
                        h.bottomPanel.setVisibility(View.GONE);
                    }
                    String schemeUrl = message.scheme_url;
                    // Links in the content become tappable, and LinkClickCallback is given the
                    // message's scheme URL.
                    LinkUtils.linkify(h.contentView,
                            new LinkClickCallback(this, schemeUrl),
                            null, null);
                    break;
                }

            }


            return convertView;
        }

    }

    /**
     * Feeds loader 1 with notify rows. Each finished load is copied into MessageRecords, so no one
     * keeps the cursor and reset has nothing to drop.
     */
    class NotificationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri uri = CardContract.Notify.CONTENT_URI;
            // loadNotifications reads these columns by index: 0 time, 1 type, 2 content, 3 data1,
            // 4 to 6 data2 to data4, and 7 _id.
            String projection[] = new String[]{"time", "type", "content", "data1",
            "data2", "data3", "data4", "_id"};
            // Lists the same five types as systemTypes in onCreate and onStop. A new notice type
            // has to be added in all three places as well as in the adapter and in
            // loadNotifications.
            String where = "type IN(17,1044,1043,1045,1047)";
            CursorLoader loader = new CursorLoader(SystemNotificationActivity.this, uri, projection, where, null, null);
            // Content changes reload the cursor at most once every 1500 ms.
            loader.setUpdateThrottle(1500);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            loadNotifications(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    }

    /**
     * Only the bottom panel of a 1047 row with a scheme URL is given this listener, so its tag is
     * a PlainTextMessage.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.ll_bottom_click_panel){
            PlainTextMessage item = (PlainTextMessage) view.getTag();
            if(!TextUtils.isEmpty(item.scheme_url)){
                String url = item.scheme_url;
                // URLs that DownloadUtil.isHttpUrl accepts open in WebViewActivity with its more
                // menu. Any other URL goes to the application when it implements ShareHandler, and
                // nothing happens otherwise.
                if(DownloadUtil.isHttpUrl(url)){
                    WebViewActivity.startWithMoreMenu(this, url, true);
                }else {
                    String schemeUrl = item.scheme_url;
                    Application application = getApplication();
                    if(application instanceof ShareHandler){
                        ShareHandler shareHandler = (ShareHandler)application;
                        shareHandler.share(this, schemeUrl);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification_fragment);
        listView = (ListView) findViewById(R.id.lv_notification_list);
        // Resource 0 is passed because getView inflates its own layouts.
        adapter = new NotificationAdapter(this, 0, notifications);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // new Handler() binds to the thread running onCreate, which is the main thread.
        this.imageLoader = LocalImageLoader.getInstance(new Handler());
        int[] systemTypes = new int[]{17, 1044, 1043, 1045, 1047};
        // Opening the screen marks unread notices of the five types as read. onStop repeats this,
        // which also covers notices that arrive while the screen is open.
        clearUnreadNotifications(systemTypes);
        ChatHelper.updateNotifyStatus(this, 0, 1, systemTypes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MessageRecord item = (MessageRecord) parent.getItemAtPosition(position);
        int type = item.type;
        // Each type opens its own target. Type 17 opens the info-flow detail screen with the
        // entity as an extra. Type 1044 opens the company URL, and 1043 depends on Num. Type 1045
        // opens the private message group, and 1047 opens a web view when the scheme URL is not
        // empty.
        if(type == 17){
            InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity) item.payload;
            Intent intent = new Intent(this, InfoFlowDetailInfoActivity.class);
            intent.putExtra("EXTRA_INFO_FLOW_ENTITY", entity);
            startActivity(intent);
        }else if(type == 1044){
            CompanyUpdateMessage notifyMsg = (CompanyUpdateMessage) item.payload;
            // The URL is built from the notice's Id, the current user's profile key and the
            // "online_search_msg" argument, and is opened through the chat callbacks.
            String url = EnterpriseInfoApi.getInstance().buildRequestUrl(notifyMsg.Id, TianShuAPI.getUserInfo().getProfileKey(), "online_search_msg", null);
            ChatCallbackHolder.getInstance().getCallbacks().openUrl(this, url);
        }else if(type == 1043){
            DeepSearchMessage notifyMsg = (DeepSearchMessage) item.payload;
            if(notifyMsg.Num == 1){//直接打开托搜结果
                String url = EnterpriseInfoApi.getInstance().buildRequestUrl(notifyMsg.Id, TianShuAPI.getUserInfo().getProfileKey(), "online_search_msg", null);
                ChatCallbackHolder.getInstance().getCallbacks().openUrl(this, url);
            }else if(notifyMsg.Num > 1){
                String url = EnterpriseInfoApi.getInstance().buildRequestUrl(notifyMsg.Id, TianShuAPI.getUserInfo().getProfileKey(), "online_search_msg", null);
                ChatCallbackHolder.getInstance().getCallbacks().searchCompany(this, notifyMsg.Keyword);
            }
        }else if(type == 1045){
            NotifyPrivateMsgSenderMessage npm = (NotifyPrivateMsgSenderMessage) item.payload;
            ChatCallbackHolder.getInstance().getCallbacks().openPrivateMessage(this, npm.Msg_group_id);
        }else if(type == 1047){
            PlainTextMessage message = (PlainTextMessage) item.payload;
            if(!TextUtils.isEmpty(message.scheme_url)){
                // Unlike the bottom panel in onClick, a row tap always uses WebViewActivity,
                // whatever the URL looks like.
                WebViewActivity.start(this, message.scheme_url);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        MessageRecord item = (MessageRecord) parent.getItemAtPosition(position);
        // sequence is the row's _id, read from column 7 in loadNotifications. DeleteItemListener
        // receives it when the user confirms.
        long sequence = item.sequence;
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.c_im_chat_more_delete)
                .setMessage(R.string.cc_670_msg_delete);
        dlgBuilder.setPositiveButton(R.string.ok_button, new DeleteItemListener(this, sequence))
                .setNegativeButton(R.string.cancle_button, null)
                .create().show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A loader exists only after onResume has made the callbacks. Destroying it here stops
        // updates while the screen is hidden.
        if (loaderCallbacks != null) {
            getLoaderManager().destroyLoader(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume creates loader 1. Later resumes restart it because onPause destroyed
        // it, and the restart re-reads the table.
        if (loaderCallbacks == null) {
            loaderCallbacks = new NotificationLoaderCallbacks();
            getLoaderManager().initLoader(1, null, loaderCallbacks);
        } else {
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        int[] systemTypes = new int[]{17, 1044, 1043, 1045, 1047};
        clearUnreadNotifications(systemTypes);
        ChatHelper.updateNotifyStatus(this, 0, 1, systemTypes);
    }

    /**
     * Collects the data1 values of unread (status 0) rows of the given types and passes them to
     * markAsRead in one call. It does not change the table itself; the callers follow it with
     * ChatHelper.updateNotifyStatus.
     */
    private void clearUnreadNotifications(int[] types) {
        Uri uri = CardContract.Notify.CONTENT_URI;
        List<String> readSequences = null;
        StringBuffer typeBuilder = new StringBuffer();
        // Joins the types with commas and drops the trailing comma, so {17, 1044} gives "17,1044"
        // and the query reads type IN(17,1044) AND status=0.
        for(int i = 0; i < types.length; ++i){
            typeBuilder.append(types[i]).append(",");
        }
        if(typeBuilder.length() > 0){
            typeBuilder.deleteCharAt(typeBuilder.length() - 1);
        }
        String where = new StringBuilder("type IN(").append(typeBuilder.toString()).append(") AND ").append("status").append("=").append(0).toString();
        Cursor cursor = this.getContentResolver().query(uri, new String[]{"data1"}, where, null, null);
        if (cursor != null) {
            readSequences = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String data1 = cursor.getString(0);
                readSequences.add(data1);
            }
            cursor.close();
        }
        // No call is made when the cursor is null or no row matched.
        if (readSequences != null && !readSequences.isEmpty()) {
            ChatCallbackHolder.getInstance().getCallbacks().markAsRead(readSequences);
        }
    }

    /**
     * Rebuilds the shared list from the cursor on each finished load and then refreshes the
     * adapter. A null cursor changes nothing.
     */
    private void loadNotifications(Cursor cursor) {
        List<String> systemNotificationSequences = null;
        if (cursor != null) {
            notifications.clear();
            // The sequence list is built only while firstLoad holds. A first load with no 1043 or
            // 1044 row leaves firstLoad true, so the next load collects again.
            if (firstLoad) {
                systemNotificationSequences = new ArrayList<String>();
            }
            while (cursor.moveToNext()) {
                long time = cursor.getLong(0);
                String content = cursor.getString(2);
                String sequence = cursor.getString(3);
                int type = cursor.getInt(1);
                // Column 7 is _id, which becomes record.sequence, the id the long-press delete
                // uses. The data1 string in sequence is only collected for SetPriorityRunnable.
                long publishTime = cursor.getLong(7);
                try {
                    // Types 17, 1045 and 1047 parse their payload from the content JSON. Types
                    // 1043 and 1044 build it from data2 to data4, and only these two add their
                    // data1 to the sequence list.
                    if (type == 17) {
                        MessageRecord record = new MessageRecord();
                        record.sequence = publishTime;
                        record.timestamp = time;
                        JSONObject jsonObject = new JSONObject(content);
                        record.payload = new InfoFlowList.InfoFlowEntity(jsonObject);
                        record.type = type;
                        notifications.add(record);
                    }else if(type == 1043){
                        MessageRecord record = new MessageRecord();
                        record.timestamp = time;
                        record.sequence = publishTime;
                        DeepSearchMessage searchMessage = new DeepSearchMessage(null);
                        searchMessage.Num = cursor.getInt(4);
                        searchMessage.Id = cursor.getString(5);
                        searchMessage.Keyword = cursor.getString(6);
                        record.payload = searchMessage;
                        record.type = type;
                        if (firstLoad) {
                            systemNotificationSequences.add(sequence);
                        }
                        notifications.add(record);
                    } else if (type == 1044){
                        MessageRecord record = new MessageRecord();
                        record.timestamp = time;
                        record.sequence = publishTime;
                        CompanyUpdateMessage updateMessage = new CompanyUpdateMessage(null);
                        updateMessage.Id = cursor.getString(4);
                        updateMessage.Name = cursor.getString(5);
                        record.payload = updateMessage;
                        record.type = type;
                        if (firstLoad) {
                            systemNotificationSequences.add(sequence);
                        }
                        notifications.add(record);
                    } else if (type == 1045) {
                        MessageRecord record = new MessageRecord();
                        record.sequence = publishTime;
                        record.timestamp = time;
                        JSONObject jsonObject = new JSONObject(content);
                        record.payload = new NotifyPrivateMsgSenderMessage(jsonObject);
                        record.type = type;
                        notifications.add(record);
                    }  else if(type == 1047){
                        MessageRecord record = new MessageRecord();
                        record.sequence = publishTime;
                        record.timestamp = time;
                        JSONObject jsonObject = new JSONObject(content);
                        record.payload = new PlainTextMessage(jsonObject);
                        record.type = type;
                        notifications.add(record);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty result closes the screen, but the adapter is still refreshed before it
            // goes.
            if(notifications.size() == 0){
                finish();
            }
            adapter.notifyDataSetChanged();
            // Position getCount() is one past the last row, which asks the list to jump to its
            // end.
            listView.setSelection(adapter.getCount());
        }
        if (systemNotificationSequences != null
                && systemNotificationSequences.size() > 0) {
            String[] sequenceArray = systemNotificationSequences
                    .toArray(new String[systemNotificationSequences.size()]);
            // firstLoad is cleared before the thread starts, so SetPriorityRunnable is started at
            // most once per activity instance, and it runs off the main thread.
            if (firstLoad) {
                firstLoad = false;
                new Thread(new SetPriorityRunnable(this, sequenceArray))
                        .start();
            }
        }
    }

    /**
     * Which fields are set depends on the layout getView inflated. contentView is non-null only
     * for the titled layout, and getView uses that to decide whether to reset the panel and text
     * state.
     */
    class ItemViewHolder extends InfoFlowViewHolderLoader.ViewHolder{
        public View imageContainer;
        public View linkContainer;
        public ImageView imageView;
        public LableTextView textView;
        public ImageView linkImageView;
        public TextView linkTextView;
        public TextView timeView;
        public LableTextView likeTextView;
        public View bottomPanel;
        public TextView titleView;
        public LableTextView searchResultView;
        public TextView contentView;

        public ItemViewHolder(View view) {
            super(view);
        }
    }
}
