/*
 * Shows an assistant message as a web page in a WebViewFragment, with an optional jump button
 * below it. onCreate picks content_url, falling back to url, optionally adds the user's token and
 * loads the page. It also sets status 1 on the matching message row and wires the button only when
 * urlLabel is set. onClick sends feedback, then either opens url in-app or dispatches on subType.
 * The camera branch requests the permission, and onRequestPermissionsResult completes it under
 * request code 123. onResume cancels notification id 3000 each time the screen comes to the front.
 */
package com.pelrofen.camcard.message.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardholder.ImportPhoneContactsActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.connections.NewCardsActivity;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.entity.AssistantEntity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.MyCardQrCodeActivity;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.webview.WebViewFragment;
import com.pelrofen.isshare.ColorResolver;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantMessageDeatailActivityV2 extends ActionBarActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Read from the launching Intent in onCreate and used by onClick without a further check.
     */
    AssistantEntity assistantEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_message_detail_layout2);
        assistantEntity = (AssistantEntity) this.getIntent()
                .getSerializableExtra(
                        "AssistantMessageDeatailActivityV2.intent_assistant_entity");

        // content_url is the page shown; when it is empty, url is loaded instead, so an empty
        // content_url with url U loads U.
        String content_url = assistantEntity.content_url;
        if (TextUtils.isEmpty(content_url)) {
            content_url = assistantEntity.url;
        }
        String webUrl = content_url;
        // With takeToken the token is added as parameter "token" through Util.appendUrlParam. The
        // log line prints the url as it was before this step.
        if (assistantEntity.takeToken) {
            webUrl = Util.appendUrlParam(content_url, "token",
                    TianShuAPI.getUserInfo().getToken());
        }
        Util.info("AssistantMessageDeatailActivityV2", "onCreate webUrl = " + content_url);
        WebViewFragment mWebFragment = new WebViewFragment();
        mWebFragment.initPage(webUrl, null,
                false, true, false, false);
        // replace puts the web fragment into frame_content_container under a fixed tag. commit
        // schedules the transaction, so the fragment is attached after onCreate returns.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content_container, mWebFragment, "AssistantMessageDeatailActivityV2_web");
        transaction.commit();

        Button jumBtn = findViewById(R.id.btn_assistant_jump);
        // Only a non-empty urlLabel makes the button visible and clickable. Otherwise this screen
        // sets no click listener at all.
        if (!TextUtils.isEmpty(assistantEntity.urlLabel)) {
            jumBtn.setVisibility(View.VISIBLE);
            jumBtn.setText(assistantEntity.urlLabel);
            jumBtn.setOnClickListener(this);
        } else {
            jumBtn.setVisibility(View.GONE);
        }
        // Each time the screen is created, sets status to 1 on message rows of type 0 whose
        // robot_msg_id equals the entity's msgId (not its robotMsgId).
        if (assistantEntity != null) {
            String robotMsgId = assistantEntity.msgId;
            ContentValues values = new ContentValues();
            values.put("status", 1);
            getContentResolver().update(
                    MessageContract.CONTENT_URI, values,
                    "type=? AND robot_msg_id=?",
                    new String[]{"0", robotMsgId});
        }
    }

    @Override
    public void onClick(View v) {
        // Only the jump button is handled.
        if (v.getId() == R.id.btn_assistant_jump) {
            // Every click first sends the click feedback and a "Finish" event carrying msgNum. It
            // also starts a MessageTask on a new thread for a non-empty msgId, all before any
            // navigation.
            RobotMessageUtil.sendFeedbackAsync(this, assistantEntity.robotMsgId);
            ColorResolver.uploadFeedback(getApplication(), new MsgFeedbackEntity(assistantEntity.robotMsgId, "MM01", "Finish", assistantEntity.msgNum));
            if (!TextUtils.isEmpty(assistantEntity.msgId)) {
                new Thread(new MyCardQrCodeActivity.MessageTask(assistantEntity.msgId, getApplication())).start();
            }
            // A non-empty url wins over every subType except 8: subType 5 with url set opens the
            // url in-app rather than the camera. The subType branches run only when url is empty
            // or subType is 8.
            if (!TextUtils.isEmpty(assistantEntity.url) && assistantEntity.subType != 8) {
                PermissionRequester.openUrl(this, assistantEntity.url, true);
            } else {
                Util.d("AssistantMessageDeatailActivityV2", "mAssistantEntity.subType=" + assistantEntity.subType);
                if (assistantEntity.subType == 8) {//点击后跳到固定url
                    String url = assistantEntity.url;
                    if (assistantEntity.takeToken) {
                        // Both parameters go through appendUrlParam, the token first and then the
                        // language code as "l".
                        url = Util.appendUrlParam(assistantEntity.url, "token",
                                TianShuAPI.getUserInfo().getToken());
                        url = Util.appendUrlParam(url, "l", Util.getLanguageCode());
                    }
                    Util.d("AssistantMessageDeatailActivityV2", "url=" + assistantEntity.url);
                    // inSide 1 keeps the page inside the app; any other value offers an external
                    // app through a chooser.
                    if (assistantEntity.inSide == 1) {
                        PermissionRequester.openUrl(this, url, true);
                    } else {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(Intent.createChooser(
                                intent,
                                getString(R.string.whichApplication)));
                    }
                } else if (assistantEntity.subType == 5) {       //点击后唤起拍照拍名片
                    boolean needCameraPermission = Util.checkCamera(this);
                    // A true result from Util.checkCamera leads to a CAMERA request with code 123,
                    // and onRequestPermissionsResult handles its outcome.
                    if (needCameraPermission) {
                        PermissionRequester.requestPermission(this,
                                Manifest.permission.CAMERA,
                                123,
                                false,
                                getString(R.string.cc659_open_camera_permission_warning));
                    }
                } else if (assistantEntity.subType == 2) {       //点击后跳到名片交换中心
                    // subTypes 2 and 12 both open the home activity's exchange tab, and 6 its card
                    // holder tab with group 1. Each one finishes this screen.
                    Intent intent = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("intent_switch_2_fragment", R.id.fragment_exchange);
                    startActivity(intent);
                    finish();
                } else if (assistantEntity.subType == 6) {       //点击后跳到名片夹商务中心
                    Intent intent = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("intent_switch_2_fragment", R.id.fragment_cardholder);
                    intent.putExtra("intent_switch_2_group", 1);
                    startActivity(intent);
                    finish();
                } else if (assistantEntity.subType == 3) {    //点击后跳到名片管理个人中心
                    // Opens the own card's profile when its id is above 0. Otherwise it starts
                    // card creation with EXTRA_FROM 2.
                    long myCardId = Util.getMyCardId(getApplicationContext());
                    if (myCardId > 0) {
                        Intent intent = new Intent(this, ProfileDetailInfoFragment.Activity.class);
                        intent.putExtra("contact_id", myCardId);
                        startActivity(intent);
                    } else {
                        //创建自己的卡片
                        Intent intent = new Intent(this, FastCreateMyCardActivity.class);
                        intent.putExtra("EXTRA_FROM", 2);
                        startActivity(intent);
                    }

                } else if (assistantEntity.subType == 9) {    //跳转到联系人导入
                    AppUtils.startActivityOf(this, ImportPhoneContactsActivity.class);
                } else if (assistantEntity.subType == 7) {      //点击后跳到名片夹某个名片详情
                    // extra must be JSON holding vcf_id. Bad JSON or a missing key is caught,
                    // contactId stays -1 and nothing opens.
                    String extraContent = assistantEntity.extra;
                    long contactId = -1;
                    if (extraContent != null) {
                        try {
                            JSONObject extraJo = new JSONObject(extraContent);
                            String vcfId = extraJo.getString("vcf_id");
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
                } else if (assistantEntity.subType == 4) {        //点击后跳到跟某个人的聊天界面（单聊）
                    // Chat opens only when logged in; otherwise this branch does nothing. Both
                    // user_id and user_name must be in extra, because getString throws for a
                    // missing key and the catch then skips the chat. A user with no local card
                    // still gets a chat through a bare ContactInfo holding only name and id.
                    if (ChatHelper.isLoggedIn()) {
                        String extraContent = assistantEntity.extra;
                        if (extraContent != null) {
                            try {
                                JSONObject extraJo = new JSONObject(extraContent);
                                String userId = extraJo.getString("user_id");
                                String userName = extraJo.getString("user_name");
                                if (!TextUtils.isEmpty(userId)) {
                                    long contactId = ChatHelper.getContactIdByUserId(
                                            this, userId);
                                    ContactInfo contactInfo;
                                    if (contactId > 0) {
                                        contactInfo = CloudUtil
                                                .buildContactInfo(this,
                                                        contactId);
                                    } else {
                                        // 没有名片时直接聊天
                                        contactInfo = new ContactInfo();
                                        contactInfo.setName(userName);
                                    }
                                    contactInfo.setUserId(userId);
                                    long unreadTime = ChatHelper
                                            .getSessionId(this, userId);
                                    CloudUtil.startChatDetail(
                                            this,
                                            contactInfo,
                                            0,
                                            unreadTime);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (assistantEntity.subType == 11) {
                    // subType 11 opens NewCardsActivity with no extras.
                    AppUtils.startActivityOf(this, NewCardsActivity.class);
                } else if (assistantEntity.subType == 12) {
                    // 跳转到名片交换中心
                    Intent intent = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("intent_switch_2_fragment", R.id.fragment_exchange);
                    startActivity(intent);
                    finish();
                } else if (assistantEntity.subType == 13) {
                    // 跳转到我的资料
                    long myCardId = Util.getMyCardId(getApplicationContext());
                    // A card that isMyCardComplete rejects (both flags false) leads to
                    // FastCreateMyCardActivity with no extras. A complete card leads to its
                    // profile page.
                    if (!Util.isMyCardComplete(this, myCardId, false, false)) {
                        AppUtils.startActivityOf(this, FastCreateMyCardActivity.class);
                    } else {
                        Intent intent = new Intent(this, ProfileDetailInfoFragment.Activity.class);
                        intent.putExtra("contact_id", myCardId);
                        startActivity(intent);
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is handled here; every other code goes to super. For 123, the
        // first returned CAMERA entry that checkSelfPermission now reports granted sends the user
        // to the home card holder tab with ACTION_CAPTURE, and this screen finishes. A denial, an
        // empty result or no CAMERA entry leaves the user on this screen. The live permission
        // state is checked, not grantResults.
        switch (requestCode) {
            case 123: {
                // 摄像提权
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)) {
                            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(AssistantMessageDeatailActivityV2.this, ((BcrApplication) getApplication()).getHomeActivityClass());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("intent_switch_2_fragment", R.id.fragment_cardholder);
                                intent.setAction("com.pelrofen.camcard.ACTION_CAPTURE");
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                    }
                }
            }
            // Ends case 123 so it does not fall through into default.
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Runs on every resume, including the first show and each return from another screen,
        // cancelling this app's notification with id 3000.
        notificationManager.cancel(3000);
    }

}
