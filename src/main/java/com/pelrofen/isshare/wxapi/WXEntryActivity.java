/*
 * Shares a file, a webpage or a mini-program card to WeChat through the Open SDK and reports the
 * outcome to whoever started the activity. onCreate reads the target screen name from the
 * "AppType" extra and maps it to a scene number (0 chat, 1 timeline, 2 favorites).
 * sendShareRequest then either sends a file message or hands off to sendWebpage, which shrinks the
 * thumbnail with attachThumbData before sending. WeChat's reply arrives through onNewIntent and
 * onResp, which call shareCallback for direct shares or set an activity result, then finish. The
 * lifecycle callbacks keep a bit mask so the activity can also close itself when control comes
 * back from WeChat without a reply.
 */
package com.pelrofen.isshare.wxapi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.BCRLite.R;
import com.pelrofen.isshare.EntryActivity;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Registers itself as the Open SDK event handler, so onReq and onResp receive whatever
 * handleIntent decodes.
 */
public class WXEntryActivity extends EntryActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    /**
     * Set only by the direct-share branches of onCreate (0 chat, 1 timeline). onResp uses it to
     * pick the screen name it reports, and any value other than 1 reports the chat screen.
     */
    private int shareKind = -1;
    /**
     * When true, sending first checks WeChat's install state and API level, and the result goes to
     * shareCallback instead of setResult.
     */
    private boolean timelineDirectShare = false;
    /**
     * Lets chat shares use a mini-program card. sendWebpage still requires the path and id in
     * SharedData.
     */
    private boolean shareByMiniProgram = false;
    /**
     * Set by onStop when the activity stopped without ever resuming, so the next onResume for the
     * chat screen sets the result and finishes.
     */
    private boolean resultPending = false;
    // lifecycle bits: 1 create, 2 start, 4 resume, 8 pause, 16 stop
    private byte lifecycleFlags = 0;
    /**
     * Stays false through the first onStart after onCreate. From the second onStart on it is true,
     * which lets onResume finish the activity when WeChat hands back control without a response.
     */
    private boolean returnedFromWeChat = false;
    /**
     * Echoed back in the "extra_app_type" extra of the activity result.
     */
    private String shareTargetUi;
    /**
     * Code passed to setResult and shareCallback. It starts at 0, becomes 1 on success or on a
     * stop without resume, and onResp overwrites it only for the three codes it lists.
     */
    private int resultCode2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bit 1 lets the first onStart tell a fresh launch from a return.
        lifecycleFlags |= 1;
        // The API object is created and registered before any request, since every send path goes
        // through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, ISShare.wechatAppKey, false);
        wxApi.registerApp(ISShare.wechatAppKey);
        if (getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
            timelineDirectShare = extras.getBoolean("timeline_direct_share", false);
            shareByMiniProgram = extras.getBoolean("share_by_wx_mini_program", false);
            appType = extras.getString("AppType");
            System.out.println("xxx mAppID=" + appType);
            // Each case stores the screen name used in the result. An AppType matching no case
            // sends nothing and does not finish the activity.
            switch (appType) {
                case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
                    shareTargetUi = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                    if (!timelineDirectShare) {
                        sendShareRequest(1);
                    } else {
                        // Direct shares require WeChat to be installed with an API level at least
                        // the SDK's timeline threshold. Otherwise the callback gets -2 once and
                        // the activity closes.
                        if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                            shareKind = 1;
                            sendShareRequest(1);
                        } else {
                            if (shareCallback != null) {
                                shareCallback.onResult(-2, "com.tencent.mm.ui.tools.ShareToTimeLineUI", getResources().getString(R.string.isshare_share_to_wechat_timeline));
                                shareCallback = null;
                            }
                            finish();
                        }
                    }
                    break;
                case "com.tencent.mm.ui.tools.ShareImgUI":
                    shareTargetUi = "com.tencent.mm.ui.tools.ShareImgUI";
                    if (!timelineDirectShare) {
                        sendShareRequest(0);
                    } else {
                        if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                            shareKind = 0;
                            sendShareRequest(0);
                        } else {
                            if (shareCallback != null) {
                                shareCallback.onResult(-2, "com.tencent.mm.ui.tools.ShareImgUI", getResources().getString(R.string.isshare_share_to_wechat));
                                shareCallback = null;
                            }
                            finish();
                        }
                    }
                    break;
                case "com.tencent.mm.ui.tools.AddFavoriteUI":
                    shareTargetUi = "com.tencent.mm.ui.tools.AddFavoriteUI";
                    // Favorites go through dispatchShare with scene 2, which the send methods map
                    // to WXSceneFavorite.
                    dispatchShare(2);
                    break;
            }
        }
    }

    /**
     * Applies the same gate as the direct-share branches in onCreate. Its failure report tells
     * not-installed from unsupported, and it names the timeline screen in both cases.
     */
    private void dispatchShare(int scene) {
        if (!timelineDirectShare) {
            sendShareRequest(scene);
        } else {
            if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                sendShareRequest(scene);
            } else {
                if (shareCallback != null) {
                    // -2: WeChat not installed, -4: installed but API not supported
                    int resultCode = wxApi.isWXAppInstalled() ? -4 : -2;
                    shareCallback.onResult(resultCode, "com.tencent.mm.ui.tools.ShareToTimeLineUI", getResources().getString(R.string.isshare_share_to_wechat_timeline));
                    shareCallback = null;
                }
                finish();
            }
        }
    }

    private void sendShareRequest(int scene) {
        // The payload is re-read on every call. If it is missing, the method returns without
        // sending, and nothing here finishes the activity.
        sharedData = (SharedData) getIntent().getSerializableExtra("extra_shared_data");
        if (sharedData == null) {
            return;
        }

        // A file takes priority over url and thumbnail, and only its absolute path is put in the
        // message.
        if (sharedData.file != null) {
            WXFileObject fileObject = new WXFileObject();
            fileObject.filePath = sharedData.file.getAbsolutePath();
            WXMediaMessage msg = new WXMediaMessage(fileObject);
            msg.title = sharedData.title;
            msg.description = sharedData.description;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;

            // Scene 0 maps to chat, 1 to timeline and any other value to favorites. sendWebpage
            // repeats the same mapping.
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (scene == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
            }
            wxApi.sendReq(req);
        } else if (TextUtils.isEmpty(sharedData.thumb)) {
            sendWebpage(null, scene);
        } else {
            // decodeFile yields null for an undecodable path, and the webpage then goes out
            // without a thumbnail.
            Bitmap bp = BitmapFactory.decodeFile(sharedData.thumb);
            sendWebpage(bp, scene);
        }
    }

    /**
     * Takes ownership of bp, because attachThumbData recycles it after encoding.
     */
    private void sendWebpage(Bitmap bp, int scene) {
        WXMediaMessage msg;
        // A mini-program card is sent only for the chat scene, with the flag set and both path and
        // id non-empty. Every other case falls back to a plain webpage object.
        if (scene ==0 && shareByMiniProgram && !TextUtils.isEmpty(sharedData.wxMiniProgramPath) && !TextUtils.isEmpty(sharedData.wxMiniProgramId)) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = sharedData.url;
            miniProgramObj.userName = sharedData.wxMiniProgramId;
            miniProgramObj.path = sharedData.wxMiniProgramPath;
            miniProgramObj.withShareTicket = true;
            msg = new WXMediaMessage(miniProgramObj);
            //小程序缩略图限制为128k
            attachThumbData(msg, bp, 128 * 1024);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = sharedData.url;
            msg = new WXMediaMessage(webpage);
            // Webpage thumbnails get a 32 KB budget, a quarter of the mini-program one.
            attachThumbData(msg, bp, 32 * 1024);
        }
        msg.title = sharedData.title;
        msg.description = sharedData.description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (scene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        wxApi.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG and stores it in msg.thumbData only when it is smaller than
     * desMaxSize bytes. A null bitmap leaves thumbData untouched.
     */
    private static void attachThumbData(WXMediaMessage msg, Bitmap bitmap, int desMaxSize) {
        if (bitmap != null) {
            byte[] thumbData = bitmapToBytes(bitmap, false);
            int beforeSize = thumbData.length;
            // Byte size grows with pixel count, which is the square of the linear scale, hence the
            // square root. Example: 131072 bytes against a 32768 budget gives sqrt(0.25) = 0.5.
            double scale = Math.sqrt((double) desMaxSize / (double) thumbData.length);
            if (scale < 1.0D) {
                float fitScale;
                // Above 0.2 the scale is cut by 0.1 for margin, so 0.5 becomes 0.4. At or below
                // 0.2, subtracting 0.1 would leave little or nothing, so the scale is cut to three
                // quarters instead: 0.18 becomes 0.135.
                if (scale > 0.2D) {
                    fitScale = (float)scale - 0.1F;
                } else {
                    fitScale = (float)scale * 3.0F / 4.0F;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(fitScale, fitScale);
                // Scales from the original bitmap with filtering on, so the result is smoothed
                // rather than sampled.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                thumbData = bitmapToBytes(newBitmap, false);
                newBitmap.recycle();
                Log.e("WXEntryActivity", "webpage thumb scale = " + fitScale + ", after length = " + thumbData.length + ", before length = " + beforeSize);
                if (thumbData.length < desMaxSize) {
                    msg.thumbData = thumbData;
                } else {
                    Log.e("WXEntryActivity", "setThumbData null after scale, still too large");
                    // Each pass shrinks by another quarter but always rescales the original
                    // bitmap, so losses don't compound: 0.4, then 0.3, then 0.225, until the PNG
                    // fits.
                    while (thumbData.length >= desMaxSize) {
                        fitScale = fitScale * 3.0F / 4.0F;
                        matrix = new Matrix();
                        matrix.postScale(fitScale, fitScale);
                        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // Passing true recycles each intermediate bitmap as soon as it is encoded.
                        thumbData = bitmapToBytes(newBitmap, true);
                    }
                    newBitmap.recycle();
                    Log.e("WXEntryActivity", "webpage thumb again scale = " + fitScale + ", after length = " + thumbData.length + ", before length = " + beforeSize);
                    if (thumbData.length < desMaxSize) {
                        msg.thumbData = thumbData;
                    } else {
                        Log.e("WXEntryActivity", "setThumbData null after second scale, give up");
                    }
                }
            } else {
                // A scale of 1 or more means the PNG already fits, so it is used unscaled.
                msg.thumbData = thumbData;
            }
            // The caller's bitmap is recycled here and must not be used after this call.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        Log.e("WXEntryActivity", "setThumbData length = " + (msg.thumbData != null ? msg.thumbData.length : "null"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // handleIntent decodes WeChat's reply and calls onResp or onReq on this activity.
        if (intent != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleFlags |= 8;
    }

    @Override
    protected void onResume() {
        super.onResume();

        lifecycleFlags |= 4;
        // resultPending is set by onStop. Chat-screen shares finish here with the stored code,
        // which is 1.
        if (resultPending) {
            if (TextUtils.equals(appType, "com.tencent.mm.ui.tools.ShareImgUI")) {
                Intent data = new Intent();
                data.putExtra("extra_app_type", shareTargetUi);
                setResult(resultCode2, data);
                finish();
            }
        }
        // A mask of exactly 6 means start then resume since the last onStart, with no pause
        // between. Such a returning resume with no reply closes chat, timeline and favorites
        // shares.
        if (returnedFromWeChat && lifecycleFlags == 6) {
            if (!resultPending && TextUtils.equals(appType, "com.tencent.mm.ui.tools.ShareImgUI")) {
                finish();
            } else if (!resultPending && (TextUtils.equals(appType, "com.tencent.mm.ui.tools.ShareToTimeLineUI") || TextUtils.equals(appType, "com.tencent.mm.ui.tools.AddFavoriteUI"))) {
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only the first onStart after onCreate sees exactly 1, so every later start counts as a
        // return. Resetting the mask to 2 makes it describe only the current start.
        if (lifecycleFlags != 1) {
            returnedFromWeChat = true;
        }
        lifecycleFlags = 0;
        lifecycleFlags |= 2;
    }

    @Override
    protected void onStop() {
        super.onStop();

        lifecycleFlags |= 16;
        // A mask of 18 means start plus stop with no resume or pause, so the activity went to the
        // background before it was shown. That case is counted as success.
        if (lifecycleFlags == 18) {
            if (TextUtils.equals(appType, "com.tencent.mm.ui.tools.ShareImgUI")) {
                resultPending = true;
            }
            resultCode2 = 1;
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code not listed leaves resultCode2 as onStop or the initial value left it.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                resultCode2 = 1;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancel is reported as RESULT_OK, which is -1.
                resultCode2 = RESULT_OK;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resultCode2 = -3;
                break;
        }

        // Direct shares report through the callback once and then clear it. Other shares return
        // the code and screen name through setResult.
        if (timelineDirectShare) {
            if (shareCallback != null) {
                if (shareKind == 1) {
                    shareCallback.onResult(resultCode2, "com.tencent.mm.ui.tools.ShareToTimeLineUI", getResources().getString(R.string.isshare_share_to_wechat_timeline));
                } else {
                    shareCallback.onResult(resultCode2, "com.tencent.mm.ui.tools.ShareImgUI", getResources().getString(R.string.isshare_share_to_wechat));
                }
                shareCallback = null;
            }
        } else {
            Intent data = new Intent();
            data.putExtra("extra_app_type", shareTargetUi);
            setResult(resultCode2, data);
        }
        finish();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API level 26 the orientation request is dropped entirely and super is not called.
        if (Build.VERSION.SDK_INT == 26) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. A null bitmap yields an empty
     * array. With needRecycler set, the bitmap is unusable after return.
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycler) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (bmp != null) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycler) {
                bmp.recycle();
            }
        } else {
            Log.d("WXEntryActivity", "bmpToByteArray bmp is null");
        }

        // The bytes are copied out before the close, which has no effect on a
        // ByteArrayOutputStream.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
