/*
 * Launches a share into one target app chosen by the AppType extra and relays the outcome back.
 * onCreate reads the extras and builds the request for that target: QQ through Tencent, a Facebook
 * ShareDialog, the Twitter composer, a KakaoLink feed, or an SMS or email chooser. It then starts
 * that request. onActivityResult receives results by request code and either calls the static
 * shareCallback (direct share) or sets an activity result tagged with extra_app_type, then
 * finishes. The whole extras bundle is kept because the QQ calls take it as their share
 * parameters.
 */
package com.pelrofen.isshare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelrofen.BCRLite.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：直接分享的入口页面
 */
public class EntryActivity extends Activity
{

    /**
     * Assigned by ISShare.share2 just before this activity is started. Because it is static it
     * outlives the activity instance, and a later share2 call replaces it. It is set to null after
     * a Twitter or Facebook direct-share result is delivered, so it fires once.
     */
    public static ISShare.ShareCallback shareCallback;
    /**
     * Taken from the direct_share extra. It decides whether a result goes to shareCallback or back
     * as this activity's result.
     */
    protected boolean directShare = false;
    protected String appType = null;
    protected SharedData sharedData;
    /**
     * The whole intent extras, passed unchanged to the Tencent calls as their share parameters.
     */
    protected Bundle extras = null;
    /**
     * Non-null only after the Facebook branch of onCreate runs. onActivityResult uses that to
     * decide whether the Facebook handling applies.
     */
    private CallbackManager callbackManager;
    /**
     * Result code reported to the caller. Only the Twitter branch of onActivityResult assigns it;
     * every other path reports whatever value it currently holds, starting at 0.
     */
    int resultCode = 0;


    /**
     * Receives results from the launched share UIs and always ends in finish(). When
     * callbackManager is set the Facebook handling runs first. After that, the request code
     * selects QQ (10103), QQ file (10106) or Twitter (10002).
     */
    @Override
    protected void onActivityResult(final int RequestCode, final int ResultCode, final Intent data)
    {
        super.onActivityResult(RequestCode, ResultCode, data);
        Intent intentData = data;
        if (intentData == null)
        {
            // A null result is swapped for an empty intent so the branches below can add
            // extra_app_type without null checks.
            intentData = new Intent();
        }

        if (callbackManager != null)
        {
            // For a direct share the result goes to the static callback, with Facebook's alias as
            // the app type. Otherwise the result is fed to the Facebook callback manager and
            // returned as an activity result.
            if (directShare)
            {
                if (shareCallback != null)
                {
                    shareCallback.onResult(resultCode, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", getResources().getString(R.string.isshare_share_to_facebook));
                    shareCallback = null;
                }
            } else
            {
                callbackManager.onActivityResult(RequestCode, ResultCode, intentData);
                intentData.putExtra("extra_app_type", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
                setResult(resultCode, intentData);
            }
            finish();
        }
        // Each QQ request code is passed to the matching ShareActionWrapper action so the Tencent
        // SDK can deliver its result. The result intent is then tagged with that QQ target.
        if (RequestCode == 10103)
        { // QQ

            ShareActionWrapper.QQShareAction.onActivityResult(RequestCode, ResultCode, intentData);
            intentData.putExtra("extra_app_type", "com.tencent.mobileqq.activity.JumpActivity");
            setResult(resultCode, intentData);

        } else if (RequestCode == 10106)
        { // QQ file
            ShareActionWrapper.QQComputerShareAction.onActivityResult(RequestCode, ResultCode, intentData);
            intentData.putExtra("extra_app_type", "com.tencent.mobileqq.activity.qfileJumpActivity");
            setResult(resultCode, intentData);

        } else if (RequestCode == 10002)
        { //twitter
            // 换算 Twitter 返回的结果码
            if (ResultCode == RESULT_CANCELED)
            {
                // Mapping applied to the composer's code: RESULT_CANCELED becomes RESULT_OK,
                // RESULT_OK becomes RESULT_FIRST_USER, and anything else becomes RESULT_CANCELED.
                // For example, a returned -1 (RESULT_OK) is reported as 1.
                resultCode = Activity.RESULT_OK;
            } else if (ResultCode == RESULT_OK)
            {
                resultCode = Activity.RESULT_FIRST_USER;
            } else
            {
                resultCode = Activity.RESULT_CANCELED;
            }

            // For a direct share the mapped code is reported once through shareCallback, which is
            // then cleared. Otherwise it goes back as this activity's result, tagged with the
            // Twitter package.
            if (directShare)
            {
                if (shareCallback != null)
                {
                    shareCallback.onResult(resultCode, "com.twitter.android", getResources().getString(R.string.isshare_share_to_twitter));
                    shareCallback = null;
                }
            } else
            {
                intentData.putExtra("extra_app_type", "com.twitter.android");
                setResult(resultCode, intentData);
            }
        }

        // Reached for every request code, including ones not listed above, so the activity closes
        // after any returned result.
        finish();
    }

    /**
     * Dispatches on the AppType extra. Without extras it returns and launches nothing. Every
     * branch except QQ reads SharedData from extra_shared_data, and an AppType not listed falls to
     * default and starts nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() == null)
        {
            return;
        }

        extras = getIntent().getExtras();
        directShare = extras.getBoolean("direct_share", false);
        appType = extras.getString("AppType");

        Tencent qqCompat = null;
        // A Tencent instance is created only for the three QQ targets, using the key that
        // ISShare.init loaded. Every other target leaves qqCompat null.
        if ("com.tencent.mobileqq.activity.JumpActivity".equals(appType) || "cooperation.qqfav.widget.QfavJumpActivity".equals(appType) || "com.tencent.mobileqq.activity.qfileJumpActivity".equals(appType))
        {
            qqCompat = Tencent.createInstance(ISShare.qqAppKey, getApplicationContext());
        }

        System.out.println("EntryActivity xxx mAppID=" + appType);


        switch (appType)
        {
            // Each QQ target gets its own listener class, and shareViaTencent picks the matching
            // Tencent call.
            case "com.tencent.mobileqq.activity.JumpActivity":
                shareViaTencent("com.tencent.mobileqq.activity.JumpActivity", new QQShareCallback(EntryActivity.this), qqCompat);
                break;

            case "cooperation.qqfav.widget.QfavJumpActivity":
                shareViaTencent("cooperation.qqfav.widget.QfavJumpActivity", new QQShareFinishCallback(EntryActivity.this), qqCompat);
                break;

            case "com.tencent.mobileqq.activity.qfileJumpActivity":
                shareViaTencent("com.tencent.mobileqq.activity.qfileJumpActivity", new QQShareSilentCallback(EntryActivity.this), qqCompat);
                break;

            case "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias":
                // Setting callbackManager here is what makes onActivityResult take the Facebook
                // path when the dialog returns.
                callbackManager = new CallbackManagerImpl();
                sharedData = (SharedData) getIntent().getSerializableExtra("extra_shared_data");
                ShareDialog shareDialog;

                // Title, description and URL come straight from SharedData. The thumbnail is
                // attached as the image URL only when it is non-empty.
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentTitle(sharedData.title).setContentDescription(sharedData.description).setContentUrl(Uri.parse(sharedData.url));

                if (!TextUtils.isEmpty(sharedData.thumb))
                {
                    builder.setImageUrl(Uri.parse(sharedData.thumb));
                }
                ShareLinkContent content = builder.build();
                shareDialog = new ShareDialog(this);
                if (callbackManager != null)
                {
                    shareDialog.registerCallback(callbackManager, new FacebookShareCallback(this));
                }
                try
                {
                    // An exception while showing the dialog is logged and swallowed, and the
                    // activity stays open with nothing shown.
                    ShareDialog.show(this, content);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


                break;

            case "com.twitter.android":
            // Both the Twitter package name and its composer activity name take this path.
            case "com.twitter.android.composer.ComposerActivity":

                sharedData = (SharedData) getIntent().getSerializableExtra("extra_shared_data");
                TweetComposer.Builder builderp = null;
                try
                {
                    // A malformed URL is logged and the builder keeps only the text. The thumbnail
                    // step below still runs.
                    builderp = new TweetComposer.Builder(this);
                    builderp.text(sharedData.description);
                    if (!TextUtils.isEmpty(sharedData.url)) {
                        System.out.println("EntryActivity twitterShare  url = "+sharedData.url);
                        builderp.url(new URL(sharedData.url));
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                Uri imageUri = null;
                if (!TextUtils.isEmpty(sharedData.thumb)) {
                    // Above API 23 (M) the thumbnail is shared as a content URI from this app's
                    // FileProvider instead of a file URI. The authority is the package name plus
                    // .fileprovider.provider, and it must match the provider declared for the app.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider.provider", new File(sharedData.thumb));
                    } else {
                        imageUri = Uri.fromFile(new File(sharedData.thumb));
                    }

                    if (imageUri != null)
                    builderp.image(imageUri);
                }

                Intent intent = builderp.createIntent();

                // 7.0以上需授予 thumb 的 imageUri 读取权限
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // setFlags replaces every flag the composer builder set with the single read
                    // grant, so the receiving app can open imageUri.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // Request code 10002 brings the result back to the Twitter branch of
                // onActivityResult.
                startActivityForResult(intent, 10002);
                break;

            case "com.kakao.talk.activity.SplashConnectActivity":
            case "com.kakao.talk.activity.MemoChatConnectActivity":
            case "com.kakao.talk.activity.FileConnectionActivity":
                sharedData = (SharedData) getIntent().getSerializableExtra("extra_shared_data");

                // Builds a KakaoLink feed. The content carries the title, an empty image URL and
                // the description, and the content and its one button (with an empty label) both
                // link to sharedData.url for web and mobile web. The outcome comes back through
                // KakaoShareCallback, not onActivityResult.
                String messageTitle = sharedData.title;
                LinkObject.Builder contentbuilder = LinkObject.newBuilder();
                contentbuilder.setWebUrl(sharedData.url);
                contentbuilder.setMobileWebUrl(sharedData.url);

                LinkObject linkContent = contentbuilder.build();
                ContentObject.Builder builderkakao = ContentObject.newBuilder(messageTitle, "", linkContent);
                builderkakao.setDescrption(sharedData.description);
                ContentObject paramkakao = builderkakao.build();
                FeedTemplate.Builder templateBuilder = FeedTemplate.newBuilder(paramkakao);
                LinkObject.Builder buttonLinkBuilder = LinkObject.newBuilder();
                buttonLinkBuilder.setWebUrl(sharedData.url);
                buttonLinkBuilder.setMobileWebUrl(sharedData.url);
                LinkObject buttonLink = buttonLinkBuilder.build();
                templateBuilder.addButton(new ButtonObject("", buttonLink));
                FeedTemplate template = templateBuilder.build();
                KakaoLinkService.getInstance().sendDefault(this, template, new KakaoShareCallback(this));


                break;

            case "sms":

                sharedData = (SharedData) getIntent().getSerializableExtra("extra_shared_data");
                String smsBody = sharedData.description;

                // smsto with an empty recipient opens a blank new message. The body is added as
                // sms_body only when the description is non-null.
                Uri uri = Uri.fromParts("smsto", "", null);
                Intent smsSenderIntent = new Intent(Intent.ACTION_SENDTO, uri);
                if (smsBody != null)
                {
                    smsSenderIntent.putExtra("sms_body", smsBody);
                }

                // On API 19+ the intent is pinned to the default SMS app. Activities handling
                // smsto are scanned for one in that package, and if none matches the intent stays
                // unpinned.
                if (Build.VERSION.SDK_INT >= 19)
                {
                    String defaultSmsPackageName = null;
                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                    }
                    ComponentName component = null;
                    if (defaultSmsPackageName != null)
                    {
                        for (ResolveInfo i : getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null)), 0))
                        {
                            if (defaultSmsPackageName.equals(i.activityInfo.packageName))
                            {
                                component = new ComponentName(defaultSmsPackageName, i.activityInfo.name);
                                break;
                            }
                        }
                    }
                    if (component != null)
                    {
                        smsSenderIntent.setComponent(component);
                    }
                }

                // Wrapped in a chooser titled with the share title. This branch neither finishes
                // the activity nor sets a result.
                startActivity(Intent.createChooser(smsSenderIntent, sharedData.title));

                break;

            case "email":
                sharedData = (SharedData) getIntent().getSerializableExtra("extra_shared_data");

                // Starts as SEND_MULTIPLE with type image/jpeg. The action is reset below
                // according to how many image URIs are actually produced.
                Intent emailintent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailintent.putExtra(Intent.EXTRA_TEXT, sharedData.description); // Autofills the body of the email
                emailintent.putExtra(Intent.EXTRA_SUBJECT, sharedData.title); // Autofills the subject field in the email
                emailintent.setType("image/jpeg");

                List<String> imageList = sharedData.extraDatas;
                // With no extra images, a plain SEND carries only the subject and body.
                if (imageList == null || imageList.isEmpty())
                {
                    emailintent.setAction(Intent.ACTION_SEND);

                } else
                {
                    ArrayList<Uri> imagesUris = new ArrayList<Uri>();
                    for (String path : sharedData.extraDatas)
                    {
                        Uri mImageUri = null;
                        // 7.0+ 使用 Intent 传输 file Uri 会出现 FileUriExposedException, 需用 FileProvider
                        // 设置 FLAG_GRANT_READ_URI_PERMISSION 权限

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        {
                            String auth = getPackageName() + ".fileprovider.provider";
                            try
                            {
                                // If FileProvider rejects a path, the error is logged and
                                // mImageUri stays null, and that path is left out of the list.
                                mImageUri = FileProvider.getUriForFile(this, auth, new File(path));
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // The read grant is added for each path above API 23. Adding the same
                            // flag again has no further effect.
                            emailintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else
                        {
                            mImageUri = Uri.fromFile(new File(path));
                        }
                        if (mImageUri != null)
                        {
                            imagesUris.add(mImageUri);
                        }
                    }
                    // Two or more URIs go as an EXTRA_STREAM list with SEND_MULTIPLE. One URI goes
                    // as a single stream with SEND, and zero URIs send text only. For example,
                    // three paths with one rejected give two URIs and SEND_MULTIPLE.
                    if (imagesUris.size() > 1)
                    {
                        emailintent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUris);
                        emailintent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    } else
                    {
                        if (!imagesUris.isEmpty())
                        {
                            emailintent.putExtra(Intent.EXTRA_STREAM, imagesUris.get(0));
                        }
                        emailintent.setAction(Intent.ACTION_SEND);
                    }

                }

                // The chooser title is fixed English text rather than a string resource.
                Intent tmp = Intent.createChooser(emailintent, "Choose Email Client");
                startActivity(tmp);
                break;


            default:

                break;
        }


    }

    // 返回 QQ 收藏的分享结果并结束
    final void setQfavResult(int RESULT_CODE)
    {
        // Tags the result with the QQ favorites type so the caller can tell which target produced
        // it.
        Intent intent = new Intent();
        intent.putExtra("extra_app_type", "cooperation.qqfav.widget.QfavJumpActivity");
        setResult(RESULT_CODE, intent);
        finish();
    }

    void finishWithAppType(int RESULT_CODE, String appType)
    {
        // Same pattern as setQfavResult, but for any target: the given appType travels back as
        // extra_app_type before the activity finishes.
        Intent intent = new Intent();
        intent.putExtra("extra_app_type", appType);
        setResult(RESULT_CODE, intent);
        finish();
    }


    private void shareViaTencent(String appType, final IUiListener listener, Tencent qqcom)
    {
        // qqcom must be non-null here. onCreate creates it for exactly these three values, and any
        // other appType makes no call.
        if ("com.tencent.mobileqq.activity.JumpActivity".equals(appType))
        {
            qqcom.shareToQQ(EntryActivity.this, extras, listener);
        } else if ("cooperation.qqfav.widget.QfavJumpActivity".equals(appType))
        {
            qqcom.addToQQFavorites(EntryActivity.this, extras, listener);
        } else if ("com.tencent.mobileqq.activity.qfileJumpActivity".equals(appType))
        {
            qqcom.sendToMyComputer(EntryActivity.this, extras, listener);
        }
    }


}
