/*
 * Shows the assistant's messages from the message content provider as a scrolling list and turns
 * taps and long presses on them into actions. A loader started in onStart and destroyed in onStop
 * queries the rows of messageType(). buildEntities turns that cursor into entities with grouping
 * view types, and these refill the list the adapter was built with. A tap reads the full row again
 * by its row id, parses its stored JSON according to its version, marks it read, and then either
 * opens a detail page or runs the action its sub type selects. A long press asks before deleting,
 * and a launch with apn_page "2" opens a pushed entity at once.
 */
package com.pelrofen.camcard.message.activity;

import androidx.loader.app.LoaderManager;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.AppConfig;
import app.cloud.ShareHandler;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardholder.ImportPhoneContactsActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.entity.AssistantEntity;
import com.pelrofen.camcard.mycard.BindNewAccountActivity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.message.data.OperationMessage;
import com.pelrofen.tianshu.message.data.OperationMessageV2;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.PermissionRequester;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own adapter's click and long-click callbacks. messageType, newMarkReadTask,
 * newClearListener and buildEntities are package-private and not final, so a subclass in this
 * package can override them to reuse the screen for another message type.
 */
public class AssistantActivity2 extends ActionBarActivity implements AssistantAdapter.OnItemClickListener, AssistantAdapter.OnItemLongClickListener {
    /**
     * Request code for the login screen started from a sub type 3 tap. onActivityResult opens my
     * card only when this code comes back with RESULT_OK.
     */
    private static final int RESULT_ACCOUNT_REGIST = 0x12c;
    private static final String TAG="AssistantActivity2";
    RecyclerView recyclerView;
    AssistantAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Handed to the adapter at creation. onLoadFinished refills it in place, and both click
     * handlers index it by adapter position, so it must stay in step with what the adapter last
     * showed.
     */
    ArrayList<AssistantEntity> entities= new ArrayList<>();
    /**
     * Starts false and is set true by the first buildEntities call, so the list feedback and sync
     * thread starts at most once for each activity instance.
     */
    boolean isAllFeed=false;
    /**
     * Set to 0, 1 or 2 from the account state and the saved account name each time a sub type 3
     * message is tapped, then used to choose a login screen or my card.
     */
    int loginState=0;
    /**
     * Survives stop and start, so only the first load finished scrolls to the bottom; later
     * reloads leave the scroll position alone.
     */
    private boolean firstLoad=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_assistant);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AssistantAdapter(entities);
        recyclerView.setAdapter(adapter);
        // The adapter reports clicks through public listener fields, so both must be set before a
        // user can tap a row.
        adapter.itemClickListener=this;
        adapter.itemLongClickListener=this;
        // Launch from a push: with apn_page "2" the intent carries a serialized AssistantEntity
        // under the V2 detail key.
        if(getIntent().getExtras()!=null){
            String apn_page=getIntent().getExtras().getString("apn_page");
            if("2".equals(apn_page)){
                AssistantEntity assistantEntity=(AssistantEntity)getIntent().getSerializableExtra("AssistantMessageDeatailActivityV2.intent_assistant_entity");
                String url_label=assistantEntity.content_url;
                String url=assistantEntity.url;
                // content_url is filled from the middle-page content in onItemClick. When it is
                // empty the link itself is tried first, before falling back to the detail page.
                if (TextUtils.isEmpty(url_label)) {
                    // When takeToken is set, the user token and the language code are added to the
                    // url as the "token" and "l" parameters. Otherwise the url is used unchanged.
                    if (assistantEntity.takeToken) {
                        url = Util.appendUrlParam(url, "token", TianShuAPI.getUserInfo().getToken());
                        url = Util.appendUrlParam(url, "l", Util.getLanguageCode());
                    }
                    Util.info(TAG,"url===="+assistantEntity.url);
                    // A url accepted by DownloadUtil.isCamcardWebUrl goes to the application's
                    // ShareHandler, if the application implements one. The return then skips the
                    // detail page but leaves the list screen open.
                    if (DownloadUtil.isCamcardWebUrl(url)) {
                        Application application=this.getApplication();
                        if(application instanceof ShareHandler){
                            ((ShareHandler)application).share(this,url);
                        }
                        return;
                    }
                }
                // Reached when content_url is not empty or the url is not accepted as a web url;
                // the same entity is passed on to the V2 detail page.
                Intent intent = new Intent(this, AssistantMessageDeatailActivityV2.class);
                intent.putExtra("AssistantMessageDeatailActivityV2.intent_assistant_entity", assistantEntity);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager=(NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
        // Cancels notification id 2000 every time the list comes to the front.
        notificationManager.cancel(2000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AssistantLoaderCallbacks loaderCallbacks = new AssistantLoaderCallbacks();

        // Loader id 1 is destroyed in onStop, so each start creates a new loader that queries
        // again and delivers a fresh cursor to onLoadFinished.
        getSupportLoaderManager().initLoader(1, null, loaderCallbacks);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportLoaderManager().destroyLoader(1);
        // After the loader is torn down, the messages of this screen's type are marked through
        // MessageUtil, using the same type string the loader queried.
        MessageUtil.markStatusByType(this, messageType());
    }
    /**
     * The message type this list reads, marks and clears: "0" for the assistant, "8" for its news
     * list (AssistantNewsActivity).
     */
    String messageType() {
        return "0";
    }

    Runnable newMarkReadTask(String msgId, long rowId) {
        // Factory hook for the background task that marks one message read, given its msg_id and
        // provider row id.
        return new MarkReadTask(this, msgId, rowId);
    }

    DialogInterface.OnClickListener newClearListener(String key, String title, String cardUpdateId, String altKey, long rowId) {
        // Factory hook for the delete dialog's confirm listener; onItemLongClick fills its
        // arguments from the tapped row.
        return new ClearMsgListener(this, key, title, cardUpdateId, altKey, rowId);
    }

    /** 开始拍名片 */
    public void startCardCapture() {
        BcrApplication application = (BcrApplication) getApplication();
        // When the application reports capture as limited nothing happens; otherwise an event is
        // logged before the capture screen opens.
        if (!application.isCaptureLimited(this)) {
            LogAgent2.onEvent(1078);
            Intent captureIntent = new Intent(this, BcrCaptureActivity.class);
            startActivity(captureIntent);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Only rowId is taken from the list entity. All other fields are read again from the
        // provider row, which also holds the JSON payload.
        AssistantEntity assistantEntity = entities.get(position);

        Uri mUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI,
                assistantEntity.rowId);
        // A null projection returns every column of the row, including data6, data8 and
        // user_read_time, which the list query does not order by or depend on.
        Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
        if (cursor != null) {
            int indexId = cursor.getColumnIndex("_id");
            int indexTitle = cursor.getColumnIndex("data3");
            int indexContent = cursor.getColumnIndex("data1");
            int indexPic = cursor.getColumnIndex("data4");
            int indexMsgId = cursor.getColumnIndex("msg_id");
            int indexTime = cursor.getColumnIndex("time");
            int indexData6 = cursor.getColumnIndex("data6");
            int indexRobotMsgId = cursor.getColumnIndex("robot_msg_id");
            int indexRobotType = cursor.getColumnIndex("robot_sub_type");
            int indexUrl = cursor.getColumnIndex("data2");
            int indexUserReadTime = cursor.getColumnIndex("user_read_time");
            int indexMsgNum = cursor.getColumnIndex("data10");
            int indexDATA8 = cursor.getColumnIndex("data8");
            // At most the first row of the result is read; if the row id matches nothing, the tap
            // does nothing and the cursor is just closed.
            if (cursor.moveToNext()) {
                AssistantEntity entity=new AssistantEntity();
                entity.rowId = cursor.getLong(indexId);
                entity.msgId = cursor.getString(indexMsgId);
                entity.robotMsgId = cursor.getString(indexRobotMsgId);
                entity.title = cursor.getString(indexTitle);
                entity.content = cursor.getString(indexContent);
                String picUri = cursor.getString(indexPic);
                if (picUri != null) {
                    // The picture address is stored URL-encoded and is decoded with the
                    // single-argument URLDecoder.decode.
                    entity.pictureUrl = URLDecoder.decode(picUri);
                }
                entity.subType=cursor.getInt(indexRobotType);
                entity.url = cursor.getString(indexUrl);
                entity.time = cursor.getLong(indexTime);
                entity.msgNum = cursor.getString(indexMsgNum);

                // A "View" feedback with code MM01 and the data10 number is sent only for robot
                // messages, that is, those with a non-empty robot_msg_id.
                if (!TextUtils.isEmpty(entity.robotMsgId)){
                    final MsgFeedbackEntity feedbackEntity = new MsgFeedbackEntity(entity.robotMsgId, "MM01",
                            "View", entity.msgNum);
                    ColorResolver.sendFeedback(getApplication(), feedbackEntity);
                }

                long user_read_time = cursor.getLong(indexUserReadTime);
                String msgId = entity.msgId;
                // A message is marked read only when it has a msg_id and user_read_time is below
                // 1. The task runs on a new thread, off the UI thread.
                if (TextUtils.isEmpty(msgId)) {
                } else if (user_read_time < 1) {
                    long rowId = entity.rowId;
                    new Thread(newMarkReadTask(msgId, rowId)).start();
                }

                // data6 holds the whole JSON payload and data8 its version. Versions below 2 are
                // parsed as OperationMessage, and all others as OperationMessageV2.
                String all = cursor.getString(indexData6);
                int version=cursor.getInt(indexDATA8);

                try {
                    Util.info(TAG,"all="+all);
                    if(version<2) {
                        OperationMessage message = new OperationMessage(new JSONObject(all));
                        entity.inSide = message.is_inside;

                        entity.urlLabel = message.url_label;
                        entity.extra = message.extra;

                        entity.takeToken = message.is_take_register==1;
                        entity.hasMiddlePage=message.has_middle_page;
                        if(!TextUtils.isEmpty(message.msg_img)){
                            entity.msgPicUrl=message.msg_img;
                        }
                        // In both formats a non-empty scheme_url takes priority over the plain url
                        // for the link that is opened.
                        if (!TextUtils.isEmpty(message.scheme_url)) {
                            entity.url = message.scheme_url;
                        } else {
                            entity.url = message.url;
                        }
                    }else{
                        OperationMessageV2 message=new OperationMessageV2(new JSONObject(all));
                        entity.hasMiddlePage=message.is_middle_page;
                        // middle_page_info and url_info may be absent. The fields they feed then
                        // keep their defaults, and url keeps the value read from data2.
                        if(message.middle_page_info!=null){
                            entity.urlLabel=message.middle_page_info.btn_name;
                            entity.content_url=message.middle_page_info.content;
                        }
                        if(message.url_info!=null){
                            entity.inSide=message.url_info.is_inside;
                            entity.takeToken= message.url_info.is_take_register==1;
                            if (!TextUtils.isEmpty(message.url_info.scheme_url)) {
                                entity.url = message.url_info.scheme_url;
                            } else {
                                entity.url = message.url_info.url;
                            }
                        }
                        entity.extra=message.extra;
                    }
                    Util.info(TAG,"xxxxxxxxxxxxxx entity.hasMiddlePage="+entity.hasMiddlePage);
                    // hasMiddlePage 0 runs the action for the sub type at once. Any other value
                    // opens a detail page, which presents the middle page.
                    if(entity.hasMiddlePage==0){
                        NotificationManager notificationManager=(NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
                        // Notification id 3000 is cleared only on this direct-action path.
                        notificationManager.cancel(3000);
                        Util.info(TAG,"mAssistantEntity.subType="+entity.subType);
                        // A non-empty url is opened before subType is checked, except for subType
                        // 8, so the other subType branches run only when url is empty.
                        if (!TextUtils.isEmpty(entity.url) && entity.subType != 8) {
                            PermissionRequester.openUrl(AssistantActivity2.this, entity.url, true);
                        } else if (entity.subType == 8) {
                            String url = entity.url;
                            // Sub type 8 adds the token and language code the same way the push
                            // launch does. inSide 1 opens the link in the app through
                            // PermissionRequester; any other value offers a system chooser for
                            // ACTION_VIEW.
                            if (entity.takeToken) {
                                url = Util.appendUrlParam(entity.url, "token", TianShuAPI.getUserInfo().getToken());
                                url = Util.appendUrlParam(url, "l", Util.getLanguageCode());
                            }
                            Util.info(TAG,"url===="+entity.url);
                            if(entity.inSide==1){
                                PermissionRequester.openUrl(AssistantActivity2.this, url, true);
                            }else{
                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(Intent.createChooser(webIntent,getString(R.string.whichApplication)));

                            }
                        } else if (entity.subType == 5) {
                            startCardCapture();
                        } else if (entity.subType == 2) {
                            // Sub type 2 brings the main activity forward with CLEAR_TOP and asks
                            // it to switch to the exchange fragment.
                            Intent intentReceived = new Intent(this, ((BcrApplication) getApplication()).getMainActivityClass());
                            intentReceived.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentReceived.putExtra("intent_switch_2_fragment", R.id.fragment_exchange);
                            startActivity(intentReceived);
                        } else if (entity.subType == 7) {
                            // Sub type 7 reads vcf_id from the extra JSON and maps it to a local
                            // contact. A JSON error leaves contractId at -1, and an unknown id
                            // also fails the check, so no card view opens in either case.
                            String json = entity.extra;
                            long contractId = -1;
                            if (json != null) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(json);
                                    String vcfId = jsonObject.getString("vcf_id");
                                    contractId = CardUpdateHelper.getContactIdByVcfId(this, vcfId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (contractId > 0) {
                                    Intent intent = new Intent(this, CardViewFragment.Activity.class);
                                    intent.putExtra("contact_id", contractId);
                                    startActivity(intent);
                                }
                            }
                        } else if (entity.subType == 4) {
                            // Sub type 4 needs a chat login. user_id and user_name come from the
                            // extra JSON, and a user with no local contact gets a bare ContactInfo
                            // holding only the name and user id.
                            if (ChatHelper.isLoggedIn()) {
                                String json = entity.extra;
                                if (json != null) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(json);
                                        String userId = jsonObject.getString("user_id");
                                        String userName = jsonObject.getString("user_name");
                                        if (!TextUtils.isEmpty(userId)) {
                                            long contactId = ChatHelper.getContactIdByUserId(this, userId);
                                            ContactInfo contactInfo;
                                            if (contactId > 0) {
                                                contactInfo = CloudUtil.buildContactInfo(this, contactId);
                                            } else {
                                                contactInfo = new ContactInfo();
                                                contactInfo.setName(userName);
                                            }
                                            contactInfo.setUserId(userId);
                                            CloudUtil.startChatDetail(this, contactInfo, 0, ChatHelper.getSessionId(this, userId));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Without a chat login, a dialog fragment from the registered chat
                                // callbacks is shown instead of the chat.
                                DialogFragment layoutCallback = (DialogFragment) ChatCallbackHolder.getInstance().getCallbacks().createFragment(1, 1);
                                layoutCallback.show(getSupportFragmentManager(), "AssistantActivity2_PreOperationDialogFragment");
                            }
                        } else if (entity.subType == 6) {
                            // Sub type 6 switches the main activity to the cardholder fragment and
                            // passes group 1 in the intent.
                            Intent it = new Intent(this, ((BcrApplication) getApplication()).getMainActivityClass());
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it.putExtra("intent_switch_2_fragment", R.id.fragment_cardholder);
                            it.putExtra("intent_switch_2_group", 1);
                            startActivity(it);
                        } else if (entity.subType == 3) {
                            BcrApplication application = (BcrApplication) getApplication();
                            // For example, status 0 with no saved KEY_ACCOUNT_NAME gives
                            // loginState 0, status 2 gives 1, status 0 with a saved name gives 1,
                            // and any other status, such as 1, gives 2.
                            int status = application.getCurrentAccount().getState();
                            String account = PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_ACCOUNT_NAME", null);
                            if ((status == -1 || status == 0) && account == null) {
                                loginState=0;
                            } else if (status == 2 || (status == -1 || status == 0) && account != null) {
                                loginState=1;
                            } else {
                                loginState=2;
                            }
                            // The international build always takes the login screen, whatever
                            // loginState is. Otherwise 0 leads to verify-code login and 2 opens my
                            // card directly.
                            if (loginState == 1 || AppConfig.getInstance().isInternationalVersion()) {
                                LogAgent2.onEvent(100341);
                                Intent i = new Intent(this, LoginAccountActivity.class);
                                i.putExtra("intent_from_pre_operation_dialog", true);
                                i.putExtra("LoginAccountFragment.Login_from", 201);
                                i.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
                                // Started for a result so a successful login can continue to
                                // openMyCard in onActivityResult.
                                startActivityForResult(i, RESULT_ACCOUNT_REGIST);
                            } else if (loginState == 0) {
                                LogAgent2.onEvent(100340);
                                Intent i = new Intent(this, VerifyCodeLoginActivity.class);
                                i.putExtra("intent_from_pre_operation_dialog", true);
                                startActivity(i);
                            } else {
                                openMyCard();
                            }
                        } else if (entity.subType == 1) {
                            // do nothing
                        } else if (entity.subType == 9) {
                            Intent i = new Intent(this, ImportPhoneContactsActivity.class);
                            startActivity(i);
                        } else if (entity.subType==10){
                            Intent intent = new Intent(this, BindNewAccountActivity.class);
                            intent.putExtra("intent_type", 0);
                            // 传入空list
                            intent.putExtra("intent_bindList", new ArrayList<>());
                            intent.putExtra("intent_is_from_enterprise", true);
                            startActivity(intent);
                        }
                    }else{
                        // The detail page is chosen by payload version, and each page takes the
                        // entity under its own extra key.
                        if(version<2) {
                            Intent intent = new Intent(this, AssistantMessageDeatailActivity.class);
                            intent.putExtra("AssistantMessageDeatailActivity.intent_assistant_entity", entity);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(this, AssistantMessageDeatailActivityV2.class);
                            intent.putExtra("AssistantMessageDeatailActivityV2.intent_assistant_entity", entity);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Util.info(TAG, "parser json error e=" + e);
                }
            }
            // Closed on every path once the query returned a cursor, whether or not a row was
            // found.
            cursor.close();
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // As with a tap, only rowId comes from the list entity, and the row is read again from the
        // provider.
        AssistantEntity assistantEntity = entities.get(position);

        Uri mUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI,
                assistantEntity.rowId);
        Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
        if (cursor != null) {
            int indexId = cursor.getColumnIndex("_id");
            int indexTitle = cursor.getColumnIndex("data3");
            int indexContent = cursor.getColumnIndex("data1");
            int indexPic = cursor.getColumnIndex("data4");
            int indexMsgId = cursor.getColumnIndex("msg_id");
            int indexTime = cursor.getColumnIndex("time");
            int indexData6 = cursor.getColumnIndex("data6");
            int indexRobotMsgId = cursor.getColumnIndex("robot_msg_id");
            int indexRobotType = cursor.getColumnIndex("robot_sub_type");
            int indexUrl = cursor.getColumnIndex("data2");
            int indexDATA9 = cursor.getColumnIndex("data9");
            int indexDATA8 = cursor.getColumnIndex("data8");
            if (cursor.moveToNext()) {
                long rowId = cursor.getLong(indexId);
                String msgId = cursor.getString(indexMsgId);
                String robotMsgId = cursor.getString(indexRobotMsgId);
                    String title = cursor.getString(indexTitle);
                    String content = cursor.getString(indexContent);
                    String pictureUrl = cursor.getString(indexPic);
                if (pictureUrl != null) {
                    pictureUrl = URLDecoder.decode(pictureUrl);
                }
                int subType=cursor.getInt(indexRobotType);
                String url = cursor.getString(indexUrl);
                long time = cursor.getLong(indexTime);
                // data9 is the group key the list groups by, and it is what the delete listener
                // receives as its key.
                String columns=cursor.getString(indexDATA9);
                String all=cursor.getString(indexData6);
                try{
                    int version=cursor.getInt(indexDATA8);
                    Util.info(TAG, "all="+all);
                    if(version<2){
                        OperationMessage message=new OperationMessage(new JSONObject(all));
                        int inSide=message.is_inside;
                        String urlLabel=message.url_label;
                        String extra=message.extra;
                        boolean takeToken=message.is_take_register==1;
                        int hasMiddlePage=message.has_middle_page;
                        if(!TextUtils.isEmpty(message.msg_img)){
                            String msgPicUrl=message.msg_img;
                        }
                    }else{
                        OperationMessageV2 message=new OperationMessageV2(new JSONObject(all));
                        int hasMiddlePage=message.is_middle_page;
                        if(message.middle_page_info!=null){
                            String urlLabel=message.middle_page_info.btn_name;
                            String contentUrl=message.middle_page_info.content;
                        }
                        if(message.url_info!=null){
                            int inSide=message.url_info.is_inside;
                            boolean takeToken=message.url_info.is_take_register==1;
                            String schemeUrl=message.url_info.scheme_url;
                        }
                        String extra=message.extra;
                    }
                }catch (Exception e) {
                    // A JSON error here is only logged, and the delete dialog below is shown
                    // regardless.
                    Util.info(TAG,"parser json error e="+e);
                }
                Util.info(TAG,"rowId="+rowId);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.confirm_delete_title);
                builder.setMessage(R.string.c_text_delete_message);
                // Confirm runs the clear listener with data9 as the key, no title, msg_id as
                // cardUpdateId, robot_msg_id as altKey and the row id. Cancel has no listener and
                // just closes the dialog.
                AppUtils.showDialogTwoButtons(builder, R.string.card_delete,
                        newClearListener(columns, null, msgId, robotMsgId, rowId), R.string.button_cancel, null);
            }
            cursor.close();
        }
    }

    /**
     * Opens the profile detail when a card of my own exists (id above 0); otherwise starts quick
     * card creation with EXTRA_FROM 2.
     */
    private void openMyCard() {
        long userId = Util.getMyCardId(getApplicationContext());
        if (userId > 0) {
            AppUtils.startActivityOf(this, ProfileDetailInfoFragment.Activity.class);
        } else {
            Intent intent = new Intent(this, FastCreateMyCardActivity.class);
            intent.putExtra("EXTRA_FROM", 2);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen started for sub type 3 continues to my
        // card.
        if (resultCode == RESULT_OK && requestCode == RESULT_ACCOUNT_REGIST) {
            openMyCard();
        }
    }

    /**
     * An inner class, so it reads the activity's entities, adapter, firstLoad and messageType()
     * directly.
     */
    class AssistantLoaderCallbacks implements LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            StringBuilder uriBuilder = new StringBuilder();
            // The content URI is the type prefix followed by messageType(), which is "0" for this
            // class.
            uriBuilder.append(MessageContract.TYPE_URI_PREFIX).append(messageType());
            Uri uri = Uri.parse(uriBuilder.toString());
            String[] PROJECTION =

                    new String[]{
                            "_id",
                            "time",
                            "data1",
                            "data2",
                            "data3",
                            "data8"};
            // Rows are ordered by time and then data9. buildEntities compares each row's data9
            // only with the row just before it, so only rows that end up adjacent in this order
            // form a group.
            String order = "time ASC,data9 ASC";
            // A null projection returns all columns, which buildEntities needs. The selection
            // keeps only rows whose data8 version is above 1, so every row here goes through the
            // grouped branch.
            return new CursorLoader(AssistantActivity2.this, uri,
                    null,
                    "data8 IS NOT NULL AND data8>1",
                    null, order);

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Cursor cursor = data;
            // The shared list is replaced in place and the adapter is then notified, so positions
            // used by the click handlers match the new rows.
            entities.clear();
            entities.addAll(buildEntities(cursor));
            adapter.notifyDataSetChanged();
            if(firstLoad){
                firstLoad=false;
                // With time ascending, the last position is the newest message. On an empty list
                // the position passed is -1.
                recyclerView.scrollToPosition((adapter.entities!=null?adapter.entities.size():0)-1);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
    /**
     * Builds one entity per cursor row, setting viewType from the version and data9 group, and
     * collects feedback for rows with status 0. It returns null when the cursor is null, but the
     * one-time sync step still runs with empty lists.
     */
    ArrayList<AssistantEntity> buildEntities(Cursor cursor){
        List<MsgFeedbackEntity> msgFeedbackEntities = new ArrayList<>();
        List<String> msgIds=new ArrayList<>();
        ArrayList<AssistantEntity> list = null;
        if (cursor != null) {
            list = new ArrayList<>();
            int indexId = cursor.getColumnIndex("_id");
            int indexTitle = cursor.getColumnIndex("data3");
            int indexContent = cursor.getColumnIndex("data1");
            int indexPic = cursor.getColumnIndex("data4");
            int indexMsgId = cursor.getColumnIndex("msg_id");
            int indexRobotMsgId = cursor.getColumnIndex("robot_msg_id");
            int indexRobotType = cursor.getColumnIndex("robot_sub_type");
            int indexTime =cursor.getColumnIndex("time");
            int indexMsgNum = cursor.getColumnIndex("data10");
            int indexStatus = cursor.getColumnIndex("status");
            int indexDATA8 = cursor.getColumnIndex("data8");
            int indexDATA9 = cursor.getColumnIndex("data9");
            String lastGroupKey=null;
            AssistantEntity lastEntity=null;
            while (cursor.moveToNext()) {
                AssistantEntity entity=new AssistantEntity();
                entity.rowId = cursor.getLong(indexId);
                entity.msgId = cursor.getString(indexMsgId);
                entity.robotMsgId = cursor.getString(indexRobotMsgId);
                entity.title = cursor.getString(indexTitle);
                entity.content = cursor.getString(indexContent);
                entity.msgNum = cursor.getString(indexMsgNum);
                String picUri = cursor.getString(indexPic);
                int status = cursor.getInt(indexStatus);
                if (picUri != null) {
                    entity.pictureUrl = URLDecoder.decode(picUri);
                }
                entity.time = cursor.getLong(indexTime);
                entity.version=cursor.getInt(indexDATA8);
                String groupKey=cursor.getString(indexDATA9);
                // A new group starts here, so the previous item closes its group
                if(entity.version<2) {
                    entity.viewType = 1;
                    if(lastEntity!=null){
                        if(lastEntity.viewType==2){
                            lastEntity.viewType=5;
                        }else if(lastEntity.viewType==3){
                            lastEntity.viewType=4;
                        }
                    }
                }else{
                    if (!TextUtils.equals(lastGroupKey, groupKey)) {
                        entity.viewType = 2;
                        if(lastEntity!=null){
                            if(lastEntity.viewType==2){
                                lastEntity.viewType=5;
                            }else if(lastEntity.viewType==3){
                                lastEntity.viewType=4;
                            }
                        }
                    } else {
                        entity.viewType = 3;
                    }
                }
                // Rows with status 0 get a "List" feedback entry and have their msg_id queued for
                // the sync task.
                if(status==0){
                    msgFeedbackEntities.add(new MsgFeedbackEntity(entity.robotMsgId,"MM01",
                            "List",entity.msgNum));
                    msgIds.add(entity.msgId);
                }
                list.add(entity);
                lastEntity=entity;
                lastGroupKey = groupKey;
            }
            // After the loop, the last row still has to close its own group, using the same 2 to 5
            // and 3 to 4 rule.
            if(lastEntity!=null){
                if(lastEntity.viewType==2){
                    lastEntity.viewType=5;
                }else if(lastEntity.viewType==3){
                    lastEntity.viewType=4;
                }
            }
            Util.info(TAG,"list="+list.size());
        }
        AppUtils.logBuilderFlag(AppUtils.newBuilderOf("mIsAllFeed="),isAllFeed,TAG);
        // Only the first build starts SyncMessagesTask, on a new thread, with the status 0
        // feedback and ids collected above. Later builds skip it, even if they find more rows with
        // status 0.
        if (!isAllFeed) {
            isAllFeed = true;
            Runnable runnable = new SyncMessagesTask(this,msgFeedbackEntities,msgIds);
            new Thread(runnable).start();
        }
        return list;
    }
}
