/*
 * Shows one assistant message passed in the launching Intent as a serialized AssistantEntity: its
 * title, text, an optional picture and an optional action. onCreate fills the views and reports a
 * landing-page feedback event. It then either shows the cached picture at once or downloads it on
 * a worker thread that afterwards signals handler. A click on the action button, or on the text
 * when there is a url but no button label, sends feedback and then dispatches on subType. The
 * targets are the camera, a home tab, a card, a chat, the user's own profile, contact import or a
 * web page. The entity field is set once in onCreate and read by every later callback.
 */
package com.pelrofen.camcard.message.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardholder.ImportPhoneContactsActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.message.entity.AssistantEntity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.MyCardQrCodeActivity;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.util.PermissionRequester;

import app.util.AppUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantMessageDeatailActivity extends ActionBarActivity implements View.OnClickListener {
    private ImageView imageView;
    private TextView contentView;
    private Button actionButton;
    /**
     * Listeners are attached only after this is found non-null in onCreate, so onClick reads it
     * without a check.
     */
    AssistantEntity assistantEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_detail_layout);
        imageView = findViewById(R.id.assistant_imageview);
        contentView = findViewById(R.id.assistant_content_textview);
        actionButton = findViewById(R.id.assistant_btn);

        assistantEntity = (AssistantEntity) getIntent().getSerializableExtra("AssistantMessageDeatailActivity.intent_assistant_entity");
        // Without the entity there is nothing to show, so the screen closes before any listener,
        // feedback or download is set up.
        if (assistantEntity == null) {
            finish();
            return;
        }
        Util.d("AssistantMessageDeatailActivity", "mAssistantEntity.takeToken=" + assistantEntity.takeToken);
        setTitle(assistantEntity.title);
        contentView.setText(assistantEntity.content);
        // A non-empty urlLabel makes the button the click target. Otherwise the button is hidden
        // and the text itself becomes clickable, but only when url is set. Both routes reach the
        // same branch of onClick.
        if (TextUtils.isEmpty(assistantEntity.urlLabel)) {
            actionButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(assistantEntity.url)) {
                contentView.setOnClickListener(this);
            }

        } else {
            actionButton.setOnClickListener(this);
            actionButton.setText(assistantEntity.urlLabel);
        }
        // For subType 1 this feedback goes out on opening, not only on a click. It is skipped when
        // robotMsgId is empty.
        if (assistantEntity.subType == 1) {
            if (!TextUtils.isEmpty(assistantEntity.robotMsgId)) {
                RobotMessageUtil.sendFeedbackAsync(this, assistantEntity.robotMsgId);
            }
        }
        // Sent on every open that gets this far, tagged as a landing-page view; onClick sends the
        // matching "Finish" event.
        ColorResolver.uploadFeedback(getApplication(), new MsgFeedbackEntity(assistantEntity.robotMsgId, "MM01", "LandingPage"));

        if (TextUtils.isEmpty(assistantEntity.msgPicUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            // The picture is cached under ImageLoader2.CACHE_DIR with a file name taken from its
            // url. An empty name leaves no cache path, so the image view is hidden.
            String picName = TianShuAPI.getFileName(assistantEntity.msgPicUrl);
            if (TextUtils.isEmpty(picName)) {
                imageView.setVisibility(View.GONE);
            } else {
                // A cached file is decoded right here on the UI thread. Otherwise the download
                // runs on a new thread, and display is triggered later through handler.
                if (new File(ImageLoader2.CACHE_DIR + picName).exists()) {
                    //本地已经存在了，直接展示
                    setPreviewBitmap(ImageLoader2.CACHE_DIR + picName);
                } else {
                    //先去取url咯
                    new Thread(new PicDownloadTask(assistantEntity.msgPicUrl)).start();
                }
            }
        }

    }

    /**
     * Downloads the message picture into the image cache, then sends message 1 to handler instead
     * of touching views from its background thread. As an inner class it reads the outer
     * assistantEntity.
     */
    class PicDownloadTask implements Runnable {
        String picUrl;

        public PicDownloadTask(String picUrl) {
            this.picUrl = picUrl;
        }

        @Override
        public void run() {
            // Recomputes the cache file name from the entity's msgPicUrl, the same url given to
            // the constructor, so the file lands at the path onCreate checked.
            String picName = TianShuAPI.getFileName(assistantEntity.msgPicUrl);
            DownloadUtil.download(picUrl, ImageLoader2.CACHE_DIR + picName);
            // Sent after download returns, whatever its outcome; what message 1 triggers is
            // decided by PictureHandler.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created during construction, before onCreate runs, so it exists by the time any
     * PicDownloadTask finishes; PictureHandler is given this activity.
     */
    Handler handler = new PictureHandler(this);

    /**
     * 显示bitmap到控件上
     */
    void setPreviewBitmap(String filePath) {
        // Decodes the file at full size and scales it so its longer side fills the content width
        // between the window margins. It then shows the result centred in imageView. A decode
        // exception, an OutOfMemoryError or a null decode result returns early and leaves
        // imageView unchanged.
        Util.d("AssistantMessageDeatailActivity", "setBitmap2ImageView");
        Bitmap bm = null;
        int w;
        int h;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();

            // 获取这个图片的宽和高
            bm = BitmapFactory.decodeFile(filePath, option);
            h = option.outHeight;
            w = option.outWidth;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            return;
        }

        if (bm == null) {
            return;
        }

        // 以高或者是宽作为基准
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 计算缩放参数
        int image_box_w = dm.widthPixels -2*getResources().getDimensionPixelOffset(R.dimen.window_margin);
        float sw = 0.0f;
        float sh = 0.0f;
        int my_w, my_h;

        LinearLayout.LayoutParams params = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The longer side is fitted to the box width and one factor is used for both axes, so the
        // aspect ratio is kept. Landscape 2000x1000 in a 1016 box gives my_w 1016, my_h 508 and a
        // scale of 508/1000 = 0.508. Portrait or square 600x1200 gives my_w 1016*600/1200 = 508,
        // my_h 1016 and a scale of 1016/1200, about 0.847.
        if (w > h) {
            my_w = image_box_w;
            my_h = (int) ((float) (image_box_w * h) / w);

            params = new LinearLayout.LayoutParams(my_w, my_h);

            sw = (float) my_h / h;
            sh = (float) my_h / h;
        } else {
            my_w = (int) ((float) (image_box_w * w) / h);
            my_h = image_box_w;

            params = new LinearLayout.LayoutParams(my_w, my_h);

            sw = (float) my_h / h;
            sh = (float) my_h / h;
        }

        Bitmap bm_scale = null;
        // 获取图片并缩放
        Matrix matrix = new Matrix();
        matrix.postScale(sw, sh); // 长和宽放大缩小的比例
        // Filtering is on, and the whole source is scaled, giving a bitmap of about my_w by my_h.
        bm_scale = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        try {
            // createBitmap can hand back the source itself, for instance when the scale is exactly
            // 1. The source is therefore recycled only when a separate bitmap was produced;
            // recycling the bitmap about to be displayed would break drawing.
            if (bm_scale != bm) {
                bm.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gravity value 1 is CENTER_HORIZONTAL, centring the image within its LinearLayout parent.
        params.gravity = 1;

        params.topMargin = getResources().getDimensionPixelSize(R.dimen.window_margin);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.window_margin);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.window_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.window_margin);


        // Explicit params size the view to the scaled bitmap plus equal margins on all four sides.
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageBitmap(bm_scale);

    }

    @Override
    public void onClick(View v) {
        // Button and text clicks are handled alike, and any other view id does nothing. Each
        // handled click first sends the click feedback and a "Finish" event. It then starts a
        // MessageTask on a new thread for a non-empty msgId and acts by subType. A subType matched
        // by no branch stops after the feedback.
        int id = v.getId();
        Util.d("AssistantMessageDeatailActivity", "onClick");
        if (id == R.id.assistant_btn || id == R.id.assistant_content_textview) {
            RobotMessageUtil.sendFeedbackAsync(this, assistantEntity.robotMsgId);
            ColorResolver.uploadFeedback(getApplication(), new MsgFeedbackEntity(assistantEntity.robotMsgId, "MM01", "Finish"));
            if(!TextUtils.isEmpty(assistantEntity.msgId)){
                new Thread(new MyCardQrCodeActivity.MessageTask(assistantEntity.msgId, getApplication())).start();
            }
            Util.d("AssistantMessageDeatailActivity", "mAssistantEntity.subType=" + assistantEntity.subType);
            if (assistantEntity.subType == 8) {//点击后跳到固定url
                String url = assistantEntity.url;
                // With takeToken, the user's token and language code are appended as a new query,
                // so a url U becomes U?token=T&l=C. The log line below prints the stored url
                // without them.
                if (assistantEntity.takeToken) {
                    url = assistantEntity.url
                            + "?token="
                            + TianShuAPI.getUserInfo().getToken() + "&l="
                            + Util.getLanguageCode();
                }
                Util.d("AssistantMessageDeatailActivity", "url=" + assistantEntity.url);
                // inSide 1 opens the url inside the app through PermissionRequester.openUrl. Any
                // other value asks the user to pick an external app from a chooser.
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
                openCardCapture();
            } else if (assistantEntity.subType == 2) {       //点击后跳到名片交换中心
                // subTypes 2 and 6 go back to the home activity. CLEAR_TOP plus
                // intent_switch_2_fragment selects the exchange tab (2) or the card holder tab
                // with group 1 (6). This screen then finishes.
                Intent intent = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("intent_switch_2_fragment", R.id.fragment_exchange);
                startActivity(intent);
                finish();
            } else if (assistantEntity.subType == 7) {      //点击后跳到名片夹某个名片详情
                // extra must be JSON holding vcf_id. Bad JSON or a missing key is caught,
                // contactId stays -1 and nothing opens, as also happens when no contact matches
                // the id.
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
                // For subType 4, the extra's user_id is mapped to a local contact, and the chat
                // opens only when that contact exists (id > 0), with ChatHelper's session id as
                // the last argument. When not logged in, a dialog fragment from
                // AppUtils.createFragment(1, 1) is shown instead.
                if (ChatHelper.isLoggedIn()) {
                    String extraContent = assistantEntity.extra;
                    if (extraContent != null) {
                        try {
                            JSONObject extraJo = new JSONObject(extraContent);
                            String userId = extraJo.getString("user_id");
                            if (!TextUtils.isEmpty(userId)) {
                                long contactId = ChatHelper.getContactIdByUserId(
                                        getApplicationContext(), userId);
                                if (contactId > 0) {
                                    ContactInfo contactInfo = CloudUtil
                                            .buildContactInfo(getApplicationContext(),
                                                    contactId);
                                    contactInfo.setUserId(userId);
                                    long unreadTime = ChatHelper
                                            .getSessionId(getApplicationContext(), userId);
                                    CloudUtil.startChatDetail(
                                            getApplicationContext(),
                                            contactInfo,
                                            0,
                                            unreadTime);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    DialogFragment fragment = (DialogFragment) AppUtils.createFragment(1, 1);
                    fragment.show(getSupportFragmentManager(),"AssistantMessageDeatailActivity_PreOperationDialogFragment");

                }
            } else if (assistantEntity.subType == 6) {       //点击后跳到名片夹商务中心
                Intent intent = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("intent_switch_2_fragment", R.id.fragment_cardholder);
                intent.putExtra("intent_switch_2_group", 1);
                startActivity(intent);
                finish();
            } else if (assistantEntity.subType == 3) {    //点击后跳到名片管理个人中心
                // Opens the profile of the user's own card when one exists (id > 0). Otherwise it
                // starts card creation with EXTRA_FROM -1.
                long myCardId = Util.getMyCardId(getApplicationContext());
                if (myCardId > 0) {
                    Intent intent = new Intent(this, ProfileDetailInfoFragment.Activity.class);
                    intent.putExtra("contact_id", myCardId);
                    startActivity(intent);
                } else {
                    //创建自己的卡片
                    Intent intent = new Intent(this, FastCreateMyCardActivity.class);
                    intent.putExtra("EXTRA_FROM", -1);

                    startActivity(intent);
                }

            } else if (assistantEntity.subType == 9) {    //跳转到联系人导入
                AppUtils.startActivityOf(this, ImportPhoneContactsActivity.class);
            }
        }

    }

    /**
     * Returns without doing anything when the application reports capture as limited for this
     * activity. Otherwise it logs trace event 1078 and opens BcrCaptureActivity.
     */
    public void openCardCapture() {
        if (((BcrApplication) getApplication()).isCaptureLimited(this)) {
            return;
        }
        LogAgent2.trace(1078);
        startActivity(new Intent(this,
                BcrCaptureActivity.class));
    }
}
