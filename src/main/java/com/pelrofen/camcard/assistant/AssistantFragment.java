/*
 * Shows assistant messages as a stacked, swipeable card list and acts on taps on each card's close
 * button, action button and content panel. The open path depends on the message type and target
 * page: a web page, a company page, a login or exchange dialog, or a delegated handler. The
 * `messages` list is shared by reference with the adapter; onClick and the delayed delete runnable
 * change it, and loader 1 is started with MessageLoaderCallbacks in onResume and destroyed in
 * onPause. onCreate runs a one-time migration of an older message row into a claim-card message
 * and starts the fragment hidden; removeIfEmpty later hides or shows it by message count. A static
 * `instance` gives other code access to the currently attached fragment.
 */
package com.pelrofen.camcard.assistant;

import com.pelrofen.util.DownloadUrlUtil;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.connections.NewCardsActivity;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;
import com.pelrofen.camcard.mycard.view.MyCompanyListActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.connection.ConnectionItem;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.message.data.AssistantMessage;
import com.pelrofen.tsapp.sync.CardSyncHelper;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.webview.WebViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantFragment extends Fragment implements View.OnClickListener{

    /**
     * Null until the first onResume; onResume uses it to choose between initLoader and
     * restartLoader for loader 1.
     */
    private LoaderManager.LoaderCallbacks loaderCallbacks;
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever no fragment is attached.
     */
    static AssistantFragment instance;
    private RecyclerView recyclerView;

    /**
     * May return null when no fragment is attached, so callers must check the result.
     */
    public  static AssistantFragment getInstance() {
        return instance;
    }
    /**
     * The adapter holds this same list object, so every removal here must be followed by an
     * adapter notify call. Indexes used for removal come from AssistantMessage.getPos, which is
     * set at bind time.
     */
    ArrayList<AssistantMessage> messages = new ArrayList<AssistantMessage>();
    AssistantAdapter adapter;
    AssistantItemDecoration itemDecoration;
    /**
     * Created on the thread that constructs the fragment; it runs the delayed delete and
     * empty-state runnables and is also handed to the image loader.
     */
    Handler handler = new Handler();
    ImageLoader2 imageLoader = ImageLoader2.getInstance(handler);
    /**
     * Attached to the RecyclerView in onCreateView through an ItemTouchHelper.
     */
    ItemTouchHelper.Callback swipeCallback = new SwipeDeleteCallback(this);

    /**
     * 跳转到公司主页
     */
    boolean openCompany() {
        // Reads the data6 column of every data row with content_mimetype 4 on the user's own card
        // and treats each non-blank value as a company id. More than one id opens the company
        // list; exactly one goes straight to that company page. Returns false when no id is found,
        // so handleMessage can offer card creation instead.
        Activity activity = getActivity();
        long uid = Util.getMyCardId(activity);
        Uri contactUrl = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                uid);
        Cursor cursor = activity.getContentResolver().query(contactUrl,new String[]{"data6"} ,
                "content_mimetype = 4", null, null);

        ArrayList<String> companys = new ArrayList<String>();
        if(cursor != null){
            while(cursor.moveToNext()){
                String companyID = cursor.getString(0);
                if(companyID != null && companyID.trim().length()>0){
                    companys.add(companyID);
                }
            }
            cursor.close();
        }
        // For example, ids "a" and "b" open MyCompanyListActivity with both ids, while the single
        // id "a" calls gotoCompanyWithMode directly.
        if(companys.size()>0){
            Activity act = getActivity();
            if(companys.size()>1){
                Intent intent = new Intent(act,MyCompanyListActivity.class);
                intent.putStringArrayListExtra("INTENT_COMPANES", companys);
                act.startActivity(intent);
            }else if(companys.size()==1){
                MeProfileFragment.gotoCompanyWithMode((ActionBarActivity) act, companys.get(0), MeProfileFragment.MODE_GO_COMPANY.OTHER);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the fragment has no FragmentManager. commitAllowingStateLoss lets this run
     * after the activity state is saved without throwing.
     */
    void removeIfEmpty() {
        FragmentManager fm = getFragmentManager();
        if (messages.size() == 0 && fm != null) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.hide(this);
            trans.commitAllowingStateLoss();
        } else if (fm != null) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.show(this);
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Posts to the handler, so EmptyStateRunnable runs after the current main-loop message
     * finishes rather than immediately.
     */
    void refreshLater() {
        handler.post(new EmptyStateRunnable(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code handleMessage uses to start FastCreateMyCardActivity for target
        // page 16. On return the company page is tried again whatever the result code.
        if(requestCode == 1000){
            openCompany();
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        instance = this;
    }

    @Override
    public void onClick(View v) {
        // onBindViewHolder stores the message as the view's tag under the view's own id. A view
        // without that tag yields null and the click is ignored.
        int viewId = v.getId();
        final AssistantMessage msg = (AssistantMessage) v.getTag(viewId);
        Util.d("AssistantFragment", " onClick " + viewId + "  " + msg);
        if (msg == null) {
            return;
        }
        // 关掉系统通知栏
        cancelNotification(msg);
        // Close removes the card after the 300 ms delay in removeMessage and reports behaviour
        // code 120018.
        if (viewId == R.id.btn_assistatn_close) {
            closeMessage(msg);
            CloudUtil.sendMsgBehavior(getActivity(), 120018, msg.getMsgId(), msg.uuid, msg.getMsgType());
        } else if (viewId == R.id.btn_assistant_action || viewId == R.id.panel_content_assistant_msg) {
            int type = msg.getMsgType();
            JSONObject data = msg.getExtraData();
            // Only native messages tapped on the action button take the type switch; content-panel
            // taps and non-native messages go straight to handleMessage.
            if (viewId == R.id.btn_assistant_action && msg.isNativeMsg()) {
                switch (type) {
                    // Type 3 builds the shared card from the extra data and shows a pre-operation
                    // dialog that only requires login; SaveCardSuccessCallback continues once it
                    // succeeds. A failure to show the dialog is only logged.
                    case 3:
                        SharedCardInfo.CardInfoData shareCardData = new SharedCardInfo.CardInfoData(
                                data);
                        PreOperationDialogFragment wxDialog =
                                PreOperationDialogFragment.newInstance(
                                        new SaveCardSuccessCallback(
                                                this,
                                                v,
                                                msg,
                                                shareCardData));
                        wxDialog.setImActionId(3);
                        wxDialog.setActionId(9);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("EXTRA_ACTION_ONLY_LOGIN", true);
                        wxDialog.setArguments(bundle);
                        wxDialog.setAutoLoadMyCard(false);
                        wxDialog.setOnlyNeedLogin(true);
                        try {
                            wxDialog.show(getFragmentManager(),
                                    "AssistantFragment_preoperation");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Type 5 needs a network; without one a toast is shown and no dialog opens.
                    // ActionCallback runs after the pre-operation step.
                    case 5:
                        if (Util.isNetworkAvailable(getActivity())) {
                            PreOperationDialogFragment dialog = PreOperationDialogFragment
                                    .newInstance(new ActionCallback(this, v, msg));
                            dialog.setImActionId(3);
                            dialog.setActionId(4);
                            try {
                                dialog.show(getFragmentManager(), "AssistantFragment_preoperation");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.c_global_toast_network_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    // Type 4 reads the requester's uid from the exchange request and passes it to
                    // ExchangeSuccessCallback, which needs it to start the exchange.
                    case 4:
                        RequestExchangeCardMsg exchangeMsg = new RequestExchangeCardMsg(data);
                        Context context2 = getActivity();
                        String contactUid2 = exchangeMsg.uid;
                        if (Util.isNetworkAvailable(context2)) {
                            PreOperationDialogFragment dialog = PreOperationDialogFragment
                                    .newInstance(new ExchangeSuccessCallback(this, v, msg,
                                            context2, contactUid2));
                            dialog.setImActionId(3);
                            dialog.setActionId(4);
                            try {
                                dialog.show(getFragmentManager(), "AssistantFragment_preoperation");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context2.getApplicationContext(),
                                    R.string.c_global_toast_network_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    default:
                        handleMessage(msg, type, data, msg.getDBId());
                        break;
                }

            } else {
                handleMessage(msg, type, data, msg.getDBId());
            }
            // Type 1 messages stay even when disappearAfterClick is set. Otherwise the card is
            // removed at once (no delay) at its last bound position and deleted from the database.
            // This also runs right after a dialog was shown, before the dialog finishes.
            if (msg.disappearAfterClick() && type != 1) {
                int pos = msg.getPos();
                messages.remove(pos);
                adapter.notifyItemRemoved(pos);
                AssistantUtil.deleteAssistantMsgById(getActivity(), msg.getDBId());

                removeIfEmpty();
            }

            // 120017 reports an action-button tap and 120016 a content-panel tap.
            int actionCode = 0;
            if (viewId == R.id.btn_assistant_action) {
                actionCode = 120017;
            } else {
                actionCode = 120016;
            }
            CloudUtil.sendMsgBehavior(getActivity(), actionCode, msg.getMsgId(), msg.uuid, msg.getMsgType());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One-time migration guarded by the HAS_GET_OLD_UM03_MESSAGE preference. It reads only the
        // newest row with robot_sub_type=3 and data_is_download=1. If that row is unprocessed and
        // the user lacks my-card info or a my-card, it turns the cached vCard into a claim-card
        // message. The flag is written only when a row exists, so with no rows the query repeats
        // on every creation.
        Context mActivity = getActivity();

        SharedPreferences prefSP = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        boolean hasGetMessage = prefSP.getBoolean("HAS_GET_OLD_UM03_MESSAGE", false);
        if(!hasGetMessage){
            String[] projection = new String[]{"status", "status_process", "robot_msg_id"};
            ContentResolver cr = mActivity.getContentResolver();
            Cursor cursor = cr.query(Uri.parse(MessageContract.TYPE_URI_PREFIX + ""),
                    projection , "robot_sub_type=3 AND data_is_download=1", null , "time DESC");
            if(cursor !=null){
                if(cursor.getCount() >0){
                    if(cursor.moveToFirst()){
                        int status = cursor.getInt(0);
                        int process_status = cursor.getInt(1);
                        String uuid = cursor.getString(2);
                        boolean hasGetMyCardInfo = prefSP.getBoolean("EXTRA_HAS_MYCARD_INFO", false);
                        boolean hasMyCard = (Util.getMyCardId(mActivity) > 0);
                        // commit() writes synchronously, so the flag is stored before the vCard
                        // parsing, and a failure there does not cause a rerun.
                        prefSP.edit().putBoolean("HAS_GET_OLD_UM03_MESSAGE", true).commit();

                        if(process_status ==0 && status ==0 && (!hasGetMyCardInfo || !hasMyCard)){
                            String currentAccountId = ((BcrApplication) mActivity.getApplicationContext())
                                    .getCurrentAccount().getUid();
                            // The cached vCard lives under CardUpdateHelper.cacheDir followed by
                            // the current account's uid.
                            String lastFilePath = CardUpdateHelper.cacheDir+ currentAccountId;
                            File cacheFile = new File(lastFilePath);
                            File exchangeVcardFile = new File(cacheFile,"");
                            VCardEntry mExchangeCard = null;
                            if (cacheFile.exists()) {
                                FileInputStream stream = null;

                                try {
                                    if (exchangeVcardFile.exists()) {
                                        stream = new FileInputStream(exchangeVcardFile);
                                        // Only the first parsed entry is used; any exception
                                        // leaves mExchangeCard null, so no claim message is
                                        // inserted.
                                        mExchangeCard = (VCardEntry) VCard.parse(stream).get(0);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if( mExchangeCard !=null){
                                String companyName = null;
                                String titleName = null;
                                // Company and title come only from the first organization entry;
                                // both stay null when the card has no organization.
                                if (mExchangeCard.getOrganizationList() != null && !mExchangeCard.getOrganizationList().isEmpty()) {
                                    companyName = ((VCardEntry.OrganizationData) mExchangeCard.getOrganizationList().get(0)).companyName;
                                    titleName = ((VCardEntry.OrganizationData) mExchangeCard.getOrganizationList().get(0)).titleName;
                                }
                                AssistantUtil.insertClaimCardMsg(mActivity, uuid, null, mExchangeCard.getDisplayName(),
                                        companyName,
                                        titleName);
                            }
                        }
                    }
                }
                cursor.close();
            }
            // Runs whether or not a claim message was inserted, so all matching old rows are
            // removed after the first pass that reaches here.
            cr.delete(Uri.parse(MessageContract.TYPE_URI_PREFIX + ""),
                    "robot_sub_type=3 AND data_is_download=1",null);
        }
        // The fragment always starts hidden; removeIfEmpty shows it once messages are present.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.hide(this);
        trans.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_assistant_header, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Cards are arranged by StackLayoutManager; onBindViewHolder fades positions 1 and 2 to
        // match the stacking.
        StackLayoutManager manager = new StackLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        adapter = new AssistantAdapter(getActivity(), messages);
        recyclerView.setAdapter(adapter);
        itemDecoration = new AssistantItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setHasFixedSize(true);
        // Enables swipe handling through SwipeDeleteCallback on this list.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loader 1 is destroyed on every pause, which is why onResume restarts it with the kept
        // callbacks.
        LoaderManager.getInstance(this).destroyLoader(1);
    }
    @Override
    public void onResume() {
        super.onResume();

        // The first resume creates the callbacks and calls initLoader; later resumes call
        // restartLoader with the same callbacks because onPause destroyed the loader.
        if (loaderCallbacks == null) {
            loaderCallbacks = new MessageLoaderCallbacks(this);
            LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
        } else {
            LoaderManager.getInstance(this).restartLoader(1, null, loaderCallbacks);
        }
    }

    // 供同包的回调类调用私有方法
    static void startExchangeTask(AssistantFragment fragment, Context context, String uid,
            AssistantMessage msg, View v) {
        fragment.startExchangeTask(context, uid, msg, v);
    }

    void closeMessage(AssistantMessage msg) {
        removeMessage(msg, null);
    }

    /**
     * Type 6 counts as a system notice; onBindViewHolder checks type 6 before calling this.
     */
    boolean isSystemNotice(AssistantMessage msg) {
        return msg.getMsgType() == 6;
    }

    static void removeMessage(AssistantFragment fragment, AssistantMessage msg, String data) {
        fragment.removeMessage(msg, data);
    }

    /**
     * Public entry point that takes a database id. It handles the message, deletes the row when
     * disappearAfterClick is set (with no type 1 exception and without touching the on-screen
     * list), and reports 120016 as a content tap.
     */
    public void handleMessage(AssistantMessage msg, int id) {
        int type = msg.getMsgType();
        JSONObject data = msg.getExtraData();
        long dbId = id;
        handleMessage(msg, type, data, dbId);
        if (msg.disappearAfterClick()) {
            AssistantUtil.deleteAssistantMsgById(getActivity(), dbId);
        }
        CloudUtil
                .sendMsgBehavior(getActivity(), 120016, msg.getMsgId(), msg.uuid,
                        msg.getMsgType());
    }

    /**
     * The system notification id is the message's database id cast to int, so only messages that
     * showed a notification have one cancelled.
     */
    void cancelNotification(AssistantMessage msg) {
        if (msg.showSysNotify()) {
            NotificationManager mNm = (NotificationManager) getActivity().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            mNm.cancel((int) msg.getDBId());
        }
    }

    /**
     * Web messages open their URL. Otherwise target page 16 opens the user's company page, or
     * starts FastCreateMyCardActivity (EXTRA_FROM 88, request 1000) when there is none. Page 19
     * opens the enterprise info page for data's company_id, and any other page goes to
     * AssistantUtil.handleAssistantClick.
     */
    private void handleMessage(AssistantMessage msg, int type,
            JSONObject data, long id) {
        if (msg.isWebMsg()) {
            // 打开网页
            String url = msg.getWebUrl();
            WebViewActivity.start(getActivity(), url);
        } else {
            int targetPage = msg.getTargetPage();
            if (targetPage == 16) {
                if(!openCompany()){
                    Intent intent2 = new Intent(getActivity(),FastCreateMyCardActivity.class);
                    intent2.putExtra("EXTRA_FROM",88);
                    startActivityForResult(intent2,1000,null);
                }
            } else if (targetPage == 19) {
                // optString returns an empty string when company_id is absent, so the URL is still
                // built.
                String companyId = data.optString("company_id");
                String profileKey = CloudUtil.getProfileKey(getActivity());
                String newUrl = EnterpriseInfoApi.getInstance().buildRequestUrl(
                        companyId, profileKey, "assistantmsg", null);
                WebViewActivity.startWithLabel(getActivity(), newUrl, getString(R.string.cc650_view_company_info), true, false);
            } else {
                AssistantUtil.handleAssistantClick(getActivity(), type, targetPage, data);
            }
        }

    }

    /**
     * Greys out and disables the button using the fragment's context; onBindViewHolder re-enables
     * it on every bind.
     */
    static void disableActionButton(AssistantFragment fragment, Button button) {
        button.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.color_A0A0A0));
        button.setEnabled(false);
    }

    /**
     * CardExchangeTask runs asynchronously; ExchangeResultCallback receives the message, uid and
     * view to update the card when the exchange ends.
     */
    void startExchangeTask(Context context, String uid, AssistantMessage msg, View v) {
        new CardExchangeTask(context, uid, new ExchangeResultCallback(this, msg, uid, v, context), true)
                .execute(new String[0]);
    }

    /**
     * Converts shared card data into a JCardInfo and makes its front photo, back photo and avatar
     * local paths, downloading them when needed. It then saves the result as a new card with a
     * fresh cid and returns CardSyncHelper.saveCard's result.
     */
    public static long saveSharedCard(SharedCardInfo.CardInfoData data, Context context) {
        Context appContext = context.getApplicationContext();
        JCardInfo info = CardSyncHelper.fromSharedCard(data);
        String cardPhoto = info.getCardPhoto();
        if (!TextUtils.isEmpty(cardPhoto) && !new File(cardPhoto).exists()) {
            if (cardPhoto.startsWith("file://")) {
                cardPhoto = cardPhoto.replace("file://", "");
            } else {
                String photoUrl = DownloadUrlUtil.getDownloadUrl(appContext, info.getCardPhoto());
                cardPhoto = Const.cardImagesDir + IdGenerator.generateId();
                Util.d("AssistantFragment", "XXXXXX downloadOperatioImage cardphoto success: "
                        + DownloadUtil.download(photoUrl, cardPhoto));
            }
        }
        // Slot 0 of the photo array holds the path and slot 1 the angle as a string; an existing
        // array keeps its angle.
        String[] cardphoto = info.cardphoto;
        if (cardphoto != null) {
            cardphoto[0] = cardPhoto;
        } else {
            info.cardphoto = new String[]{cardPhoto, "" + info.getCardPhotoAngle()};
        }
        String backPhoto = info.getCardBackPhoto();
        if (!TextUtils.isEmpty(info.getCardBackPhoto())) {
            if (!TextUtils.isEmpty(backPhoto) && !new File(backPhoto).exists()) {
                String backPhotoUrl = DownloadUrlUtil.getDownloadUrl(appContext, info.getCardBackPhoto());
                backPhoto = Const.cardImagesDir + IdGenerator.generateId();
                DownloadUtil.download(backPhotoUrl, backPhoto);
            }
            String[] backphoto = info.backphoto;
            if (backphoto != null) {
                backphoto[0] = backPhoto;
            } else {
                info.backphoto = new String[]{backPhoto, "" + info.getCardBackPhotoAngle()};
            }
        }
        // When the avatar has a download URL, it is saved under AVATAR_DIR with the name
        // TianShuAPI.getFileName derives from it, and info.photo points to that path.
        String avatarUrl = DownloadUrlUtil.getDownloadUrl(appContext, info.getAvatar());
        if (!TextUtils.isEmpty(avatarUrl)) {
            String avatarName = TianShuAPI.getFileName(info.getAvatar());
            String avatarPath = PathConstants.AVATAR_DIR + avatarName;
            DownloadUtil.download(avatarUrl, avatarPath);
            info.photo = avatarPath;
        }
        // The fresh cid and the -1 id make CardSyncHelper save this as a new card rather than
        // overwrite one.
        info.cid = IdGenerator.generateId();
        return CardSyncHelper.saveCard(appContext, -1L, info, 0);
    }

    static void closeMessage(AssistantFragment fragment, AssistantMessage msg) {
        fragment.removeMessage(msg, null);
    }

    /**
     * The position is captured now, and DeleteMessageRunnable acts on it 300 ms later on the
     * handler.
     */
    void removeMessage(AssistantMessage msg, String data) {
        int pos = msg.getPos();
        handler.postDelayed(new DeleteMessageRunnable(this, pos, data, msg), 300L);

    }

    /**
     * The text avatar is always set first, so it shows until (or unless) the image loads through
     * BitmapSetCallback. A JSON error leaves the view as it was after the bind reset.
     */
    private void bindExchangeAvatar(RoundRectImageView headIconView, BaseJsonObj data) {
        try {
            RequestExchangeCardMsg msg = new RequestExchangeCardMsg(data.toJSONObject());
            BaseContactItem contact = new BaseContactItem(null);
            contact.profile_key = msg.profile_key;
            contact.user_id = msg.uid;
            String avatarUrl = NewCardsActivity.getAvatarUrl(getActivity(), contact);
            if (!TextUtils.isEmpty(avatarUrl)) {
                headIconView.setTextAvatar(ChatMediaUtils.getNameIndexKey(msg.from_name), msg.from_name);
                imageLoader.load(avatarUrl, contact.user_id, headIconView,
                        false, new BitmapSetCallback(this));
            }else {
                headIconView.setTextAvatar(ChatMediaUtils.getNameIndexKey(msg.from_name), msg.from_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The image loads only when a URL exists and hasAvatar() is not 2; otherwise only the text
     * avatar from the contact's name is shown.
     */
    void bindConnectionAvatar(Activity activity, BaseJsonObj data,
                              RoundRectImageView headIconView) {
        try {
            ConnectionItem contact = new ConnectionItem(data.toJSONObject());
            String name = contact.name;
            String avatarUrl = NewCardsActivity.getAvatarUrl(activity, contact);
            if (!TextUtils.isEmpty(avatarUrl) && contact.hasAvatar() != 2) {
                headIconView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
                imageLoader.load(avatarUrl, contact.getUser_id(),
                        headIconView, false, new ConnectionAvatarCallback(this, contact));
            }else {
                headIconView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the contact from the message's extra data, finds a local contact by user id, and also
     * looks up the local card named by the vcf id. The dialog gets the contact's details and the
     * vCard, and AssistantExchangeCallback handles its outcome; any failure is only logged.
     */
    void showExchangeDialog(AssistantMessage msg, View v) {
        JSONObject data = msg.getExtraData();
        ConnectionItem contact = new ConnectionItem(data);
        String uid = contact.user_id;
        String phone = contact.phone;
        String email = contact.email;
        String name = contact.name;
        try {
            long contactId = -1;
            if (!TextUtils.isEmpty(uid)) {
                contactId = ChatHelper.getContactIdByUserId(getActivity(), contact.getUser_id());
            }
            // The vCard text of the local card that the vcf id ("cid.vcf") names, if there is one.
            String syncCid = ChatHelper.parseSyncCid(contact.getVcfId());
            long vcfCardId = ChatHelper.getContactId(syncCid);
            String vcfContent = vcfCardId > 0 ? ContactSyncUtil.buildVCard(vcfCardId,
                    getActivity().getContentResolver(), syncCid) : null;
            // The vcf card is a fallback: with no uid, contactId stays -1, and a vcf card 42 with
            // non-empty vCard text makes it 42.
            if (contactId <= 0) {
                if (!TextUtils.isEmpty(vcfContent)) {
                    contactId = vcfCardId;
                }
            }

            ExchangeRequestDialog dialog = ExchangeRequestDialog.newInstance(uid, phone, email, uid,
                    vcfContent, name, null, contactId, contact.toJSONObject().toString(),
                    contact.type);
            dialog.setCallback(new AssistantExchangeCallback(this, v, msg, contact));
            dialog.show(getFragmentManager(), "RequestExchange");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fragment's own message list, so changes there show up after the fragment's notify
     * calls.
     */
    public class AssistantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<AssistantMessage> messages;

        private final LayoutInflater inflater;

        public AssistantAdapter(Context context, ArrayList<AssistantMessage> msgs) {
            this.messages = msgs;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AssistantViewHolder vholder = (AssistantViewHolder) holder;
            // The top card is opaque white (-1 is 0xFFFFFFFF), position 1 has alpha 0xaa and
            // position 2 alpha 0x66, and positions beyond 2 are opaque white again.
            int color = -1;
            if (position == 2) {
                color = 0x66ffffff;
            } else if (position == 1) {
                color = 0xaaffffff;
            }
            ((CardView) vholder.messagePanel).setCardBackgroundColor(color);

            final AssistantMessage msg = messages.get(position);
            // Tags are keyed by each view's own id so onClick can read them with
            // v.getTag(v.getId()).
            vholder.contentPanel.setTag(vholder.contentPanel.getId(), msg);
            vholder.contentPanel.setOnClickListener(AssistantFragment.this);
            vholder.descView.setText(msg.content.desc);
            vholder.titleView.setText(msg.content.title);

            // Without a title, the title view is hidden and the summary lines turn darker to take
            // its place.
            if (TextUtils.isEmpty(msg.content.title)) {
                vholder.titleView.setVisibility(View.GONE);
                vholder.summary1View.setTextColor(
                        ContextCompat.getColor(AssistantFragment.this.getContext(),
                                R.color.color_5F5F5F));
                vholder.summary2View.setTextColor(
                        ContextCompat.getColor(AssistantFragment.this.getContext(),
                                R.color.color_5F5F5F));
            } else {
                vholder.titleView.setVisibility(View.VISIBLE);
                vholder.summary1View.setTextColor(
                        ContextCompat.getColor(AssistantFragment.this.getContext(),
                                R.color.color_A0A0A0));
                vholder.summary2View.setTextColor(
                        ContextCompat.getColor(AssistantFragment.this.getContext(),
                                R.color.color_A0A0A0));
            }
            // With no summary lines, the title may wrap to three lines. Otherwise the title is one
            // line, and a lone first summary gets three lines without a title or two with one.
            if (TextUtils.isEmpty(msg.content.summary_l1)
                    && TextUtils.isEmpty(msg.content.summary_l2)) {
                vholder.titleView.setSingleLine(false);
                vholder.titleView.setMaxLines(3);

                vholder.summary1View.setText("");
                vholder.summary1View.setVisibility(View.GONE);
                vholder.summary2View.setText("");
                vholder.summary2View.setVisibility(View.GONE);
            } else {
                vholder.titleView.setSingleLine();
                vholder.summary1View.setText(msg.content.summary_l1);
                if (TextUtils.isEmpty(msg.content.summary_l1)) {
                    vholder.summary1View.setVisibility(View.GONE);
                } else {
                    vholder.summary1View.setVisibility(View.VISIBLE);
                }
                vholder.summary2View.setText(msg.content.summary_l2);
                if (TextUtils.isEmpty(msg.content.summary_l2)) {
                    vholder.summary1View.setSingleLine(false);
                    if (TextUtils.isEmpty(msg.content.title)) {
                        vholder.summary1View.setMaxLines(3);
                    } else {
                        vholder.summary1View.setMaxLines(2);
                    }
                    vholder.summary2View.setVisibility(View.GONE);
                } else {
                    vholder.summary1View.setSingleLine(true);
                    if (TextUtils.isEmpty(msg.content.title)) {
                        vholder.summary2View.setSingleLine(false);
                        vholder.summary2View.setMaxLines(2);
                    } else {
                        vholder.summary2View.setSingleLine(true);
                    }
                    vholder.summary2View.setVisibility(View.VISIBLE);
                }
            }

            // Reset on every bind because a recycled holder may carry a button that
            // disableActionButton turned off.
            vholder.actionButton.setEnabled(true);
            vholder.actionButton.setTextColor(
                    ContextCompat.getColor(AssistantFragment.this.getContext(),
                            R.color.color_1da9ff));
            vholder.actionButton
                    .setTag(vholder.actionButton.getId(), msg);
            vholder.actionButton.setOnClickListener(AssistantFragment.this);
            // Messages without their own action button text get the default view-request label.
            if (msg.showActionBtn()) {
                vholder.actionButton.setText(msg.getActionBtnText());
            } else {
                vholder.actionButton.setText(R.string.cc_info_1_0_view_req);
            }

            // Types 0, 1 and 2 show fixed icons. Type 6 shows a local icon file or the
            // notification icon. Types 3, 4 and 5 show a person avatar, and any other type shows
            // the notification icon and then loads icon_url into the head view.
            int msgType = msg.getMsgType();
            if (msgType == 0) {
                vholder.iconView.setImageResource(R.drawable.ic_assistance_cardupdate);
                vholder.iconView.setVisibility(View.VISIBLE);
                vholder.headIconView.setVisibility(View.GONE);
            } else if (msgType == 2) {
                vholder.iconView.setImageResource(R.drawable.ic_assistance_proofread);
                vholder.iconView.setVisibility(View.VISIBLE);
                vholder.headIconView.setVisibility(View.GONE);
            } else if (msgType == 1) {
                vholder.iconView.setImageResource(R.drawable.ic_assistance_similarcard);
                vholder.iconView.setVisibility(View.VISIBLE);
                vholder.headIconView.setVisibility(View.GONE);
            } else if (msgType == 6) {
                vholder.iconView.setVisibility(View.VISIBLE);
                vholder.headIconView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(msg.content.icon_url)) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // A sample size of 4 decodes a quarter of the width and height, for example a
                    // 400x400 image as 100x100.
                    opt.inSampleSize = 4;
                    vholder.iconView.setImageBitmap(
                            Util.loadBitmapRotated(msg.content.icon_url, msg.content.icon_angle,
                                    opt));
                } else {
                    vholder.iconView
                            .setImageResource(R.drawable.ic_assistance_systemnotification);
                }
            } else if (isSystemNotice(msg)) {
                vholder.iconView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(msg.content.icon_url)) {
                    vholder.iconView
                            .setImageResource(R.drawable.ic_assistance_systemnotification);
                } else {
                    imageLoader.load(msg.content.icon_url, null,
                            vholder.iconView, new DefaultIconImageCallback(this));
                }
                vholder.headIconView.setVisibility(View.GONE);
            } else {
                vholder.headIconView.setVisibility(View.VISIBLE);
                vholder.headIconView.setImageBitmap(null);

                vholder.iconView.setVisibility(View.GONE);
                if (msgType == 5) {
                    AssistantFragment fgt = AssistantFragment.this;
                    fgt.bindConnectionAvatar(fgt.getActivity(), msg.data, vholder.headIconView);
                } else if (msgType == 4) {
                    AssistantFragment fgt = AssistantFragment.this;
                    fgt.bindExchangeAvatar(vholder.headIconView,msg.data);
                } else if (msgType == 3) {
                    String name = msg.content.title;
                    vholder.headIconView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
                } else {
                    vholder.headIconView
                            .setImageResource(R.drawable.ic_assistance_systemnotification);
                    imageLoader.load(msg.content.icon_url, null,
                            vholder.headIconView, new BitmapOnlyImageCallback(this));
                }
            }
            // Recorded so onClick and removeMessage know the index. It goes stale if the list
            // shifts without this item being rebound.
            msg.setPos(position);
            vholder.closeButton.setTag(vholder.closeButton.getId(), msg);
            vholder.closeButton.setOnClickListener(AssistantFragment.this);

            // Reports an impression (120015) each time the top card is bound, so rebinds report
            // again.
            if (position == 0) {
                CloudUtil.sendMsgBehavior(getActivity(), 120015,
                        msg.getMsgId(), msg.uuid,
                        msg.getMsgType());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AssistantViewHolder holder = new AssistantViewHolder(
                    inflater.inflate(R.layout.assistant_msg_item, parent, false));
            return holder;
        }

    }
    /**
     * Looks up each child view once so binding does not repeat findViewById.
     */
    public static class AssistantViewHolder extends RecyclerView.ViewHolder {

        TextView descView;
        TextView titleView;
        TextView summary1View;
        TextView summary2View;
        ImageView iconView;
        RoundRectImageView headIconView;
        TextView closeButton;
        TextView actionButton;
        View messagePanel;
        View contentPanel;

        public AssistantViewHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.tv_assistant_desc);
            titleView = (TextView) itemView.findViewById(R.id.tv_assistant_title);
            summary1View = (TextView) itemView.findViewById(R.id.tv_assistant_summary1);
            summary2View = (TextView) itemView.findViewById(R.id.tv_assistant_summary2);
            iconView = (ImageView) itemView.findViewById(R.id.iv_assistant_icon);

           headIconView = (RoundRectImageView) itemView
                   .findViewById(R.id.iv_assistant_head_icon);
           closeButton = (TextView) itemView.findViewById(R.id.btn_assistatn_close);
           actionButton = (TextView) itemView.findViewById(R.id.btn_assistant_action);
           messagePanel = itemView.findViewById(R.id.panel_assistant_msg);
           contentPanel = itemView.findViewById(R.id.panel_content_assistant_msg);
        }

    }

}
