/*
 * Reacts to the outcome of a card share and, before the share goes out, fills in the SharedData
 * for the chosen target app. onResult runs when a share ends: it first runs the optional Action,
 * then shows a toast or only logs, depending on the result code. onCustomShare runs for the picked
 * target package. It logs an analytics event keyed by shareType and target, optionally counts the
 * send in default preferences, and then fills title, description, url and thumbnail. These come
 * from cardMsg and shortUrl, and for Twitter and Facebook from a card image it draws and saves
 * under the current account's profile directory. Every path of onCustomShare returns true.
 */
package com.pelrofen.util;

import com.pelrofen.util.DownloadUrlUtil;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class ShareCardCallback implements ISShare.ShareCallback {
    final Context context;
    /**
     * When true, each onCustomShare call adds one to a stored send counter and records the send
     * source.
     */
    final boolean recordSend;
    final ShareCardMsg cardMsg;
    /**
     * Passed to SharedCardUtil.getShareUrl for QQ and WeChat targets, and used as-is as the link
     * for Facebook.
     */
    final String shortUrl;
    /**
     * Used in the single-card WeChat title and as the name drawn on the card image, unless the
     * provider returns a non-empty name row.
     */
    final String cardName;
    /**
     * Row id for the contact provider query; zero or less skips the provider read and the card
     * image for Twitter and Facebook.
     */
    final long cardId;
    /**
     * Selects the analytics category in onCustomShare: 1003 logs under OS_Me, 1002 under OS_CV and
     * 1001 under OS_CH; any other value logs nothing.
     */
    final int shareType;
    final Action listener;

    ShareCardCallback(Action listener, Context context, int shareType, boolean recordSend, ShareCardMsg cardMsg, String shortUrl, String cardName, long cardId) {
        this.listener = listener;
        this.context = context;
        this.shareType = shareType;
        this.recordSend = recordSend;
        this.cardMsg = cardMsg;
        this.shortUrl = shortUrl;
        this.cardName = cardName;
        this.cardId = cardId;
    }

    @Override
    public void onResult(int resultCode, String appType, String appName) {
        // The listener runs before the result code is checked, so it fires on failure, success and
        // cancel alike.
        if (listener != null) {
            listener.execute();
        }
        switch (resultCode) {
            case -3:
                Util.d("SharedCardUtil", "share fail");
                Toast.makeText(context, R.string.web_a_msg_share_fail, Toast.LENGTH_SHORT).show();
                break;
            // Success shows a toast only when the app name, lower-cased, is a Twitter type; other
            // apps only log.
            case 1:
                Util.d("SharedCardUtil", "share success");
                if (ISShare.isTwitterAppType(appName.toLowerCase())) {
                    Toast.makeText(context, R.string.os_share_done, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case -1:
                Util.d("SharedCardUtil", "share cancel");
                break;
        }
        // Any result code other than -3, 1 and -1 falls through the switch and reaches only this
        // log line.
        Util.d("SharedCardUtil", "share type=" + appType + "  appName=" + appName + " from=" + shareType + " result=" + resultCode);
    }

    /**
     * Logging and counting come first and run for every package; only after that does the target
     * decide which SharedData fields are filled.
     */
    @Override
    public boolean onCustomShare(String packageName, SharedData sharedData, String appName) {
        /**
         * 下面的日志为OS独有日志
         */
        if (shareType == 1003) {
            // Facebook, Twitter and WeChat are matched by package; any other app is told apart by
            // its name, and a name containing whatsapp in any case gets its own event.
            if (ISShare.isFacebookAppType(packageName)) {
                LogAgent.action("OS_Me", "share_facebook", null);
            } else if (ISShare.isTwitterAppType(packageName)) {
                LogAgent.action("OS_Me", "share_twitter", null);
            } else if (ISShare.isWeChatAppType(packageName)) {
                LogAgent.action("OS_Me", "share_wechat", null);
            } else {
                if (!TextUtils.isEmpty(appName) && appName.toLowerCase().contains("whatsapp")) {
                    LogAgent.action("OS_Me", "share_whatsapp", null);
                } else {
                    LogAgent.action("OS_Me", "share_more", null);
                }
            }
        } else if (shareType == 1002) {
            // These share_ strings are compared exactly against packageName and mark the in-app
            // targets: contact, QR code, direct SMS and direct email.
            if (TextUtils.equals(packageName, "share_cc_contact")) {
                LogAgent.action("OS_CV", "share_contact", null);
            } else if (TextUtils.equals("share_cc_qr", packageName)) {
                LogAgent.action("OS_CV", "share_qrcode", null);
            } else if (ISShare.isWeChatAppType(packageName)) {
                LogAgent.action("OS_CV", "share_wechat", null);
            } else if (TextUtils.equals("share_sms_direct", packageName)) {
                LogAgent.action("OS_CV", "share_sms", null);
            } else if (TextUtils.equals("share_email_direct", packageName)) {
                LogAgent.action("OS_CV", "share_email", null);
            } else {
                if (!TextUtils.isEmpty(appName) && appName.toLowerCase().contains("whatsapp")) {
                    LogAgent.action("OS_CV", "share_whatsapp", null);
                } else {
                    LogAgent.action("OS_CV", "share_more", null);
                }
            }
        } else if (shareType == 1001) {
            if (TextUtils.equals(packageName, "share_cc_contact")) {
                LogAgent.action("OS_CH", "share_contact", null);
            } else if (TextUtils.equals("share_cc_qr", packageName)) {
                LogAgent.action("OS_CH", "share_qrcode", null);
            } else if (ISShare.isWeChatAppType(packageName)) {
                LogAgent.action("OS_CH", "share_wechat", null);
            } else if (TextUtils.equals("share_sms_direct", packageName)) {
                LogAgent.action("OS_CH", "share_sms", null);
            } else if (TextUtils.equals("share_email_direct", packageName)) {
                LogAgent.action("OS_CH", "share_email", null);
            } else {
                if (!TextUtils.isEmpty(appName) && appName.toLowerCase().contains("whatsapp")) {
                    LogAgent.action("OS_CH", "share_whatsapp", null);
                } else {
                    LogAgent.action("OS_CH", "share_more", null);
                }
            }
        }
        /**
         * 发送给好友的统计
         */
        if (recordSend) {
            // The counter is read, then written back plus one, so it grows by one per call; count
            // and last source are saved by two separate commits.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            final int sendTimes = sp.getInt("key_send_card_times", 0);
            sp.edit().putInt("key_send_card_times", sendTimes + 1).commit();
            sp.edit().putString("key_send_card_last_from", "send_mycard_me").commit();
        }
        // A target other than QQ, WeChat, Facebook or Twitter gets only the plain card text as its
        // description, and the method returns here.
        if (!ISShare.isQQAppType(packageName) && !ISShare.isWeChatAppType(packageName) && !ISShare.isFacebookAppType(packageName) && !ISShare.isTwitterAppType(packageName)) {
            sharedData.description = cardMsg.content.getCardContent();
            /**
             * for email
             */
            if (packageName.contains("mail")) {
                // A package name containing mail anywhere, for example a mail client, tags the
                // data so the text is handled as an email.
                sharedData.extraData = "mail";
            }
            return true;
        }
        if (ISShare.isQQAppType(packageName) || ISShare.isWeChatAppType(packageName)) {
            String title = "";
            Bitmap cardHeaderBitmap = null;

            // Example: name Ann, position Manager, company Acme gives "Ann\nManager\nAcme"; an
            // empty position or company drops that line with its newline.
            title = cardMsg.content.ccim2_name + (TextUtils.isEmpty(cardMsg.content.ccim4_positioin) ? "" : ("\n" + cardMsg.content.ccim4_positioin)) + (TextUtils.isEmpty(cardMsg.content.ccim3_company) ? "" : ("\n" + cardMsg.content.ccim3_company));

            int count = ChatHelper.parseCount(cardMsg.content.count);
            boolean isTimeline = "com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(packageName);

            // The WeChat timeline, or a message holding two or more cards, keeps the name-based
            // title, with the summary as fallback when it is empty; a single card on other targets
            // replaces it with company, position and town joined by newlines, skipping empty
            // parts.
            if (isTimeline || count >= 2) {
                if (TextUtils.isEmpty(title)) {
                    title = cardMsg.content.ccim1_summery;
                }
            } else {
                // Example: company Acme, empty position, town Paris gives "Acme\nParis"; a newline
                // is added only when something is already in the builder.
                final StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(cardMsg.content.ccim3_company)) {
                    builder.append(cardMsg.content.ccim3_company);
                }
                if (!TextUtils.isEmpty(cardMsg.content.ccim4_positioin)) {
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(cardMsg.content.ccim4_positioin);
                }

                if (!TextUtils.isEmpty(cardMsg.content.getTown())) {
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(cardMsg.content.getTown());
                }
                title = builder.toString();
            }
            // The thumbnail is looked up in Const.imThumbDir by the message's icon name; if there
            // is no icon, or the file can't be decoded, the app logo is used.
            if (!TextUtils.isEmpty(cardMsg.content.icon)) {
                sharedData.thumb = Const.imThumbDir + cardMsg.content.icon;
                cardHeaderBitmap = Util.decodeFile(sharedData.thumb);
            }
            if (cardHeaderBitmap == null) {
                cardHeaderBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ccandroidlogo);
                File file = new File(Const.imThumbDir, "temp.png");
                FileOutputStream fos = null;
                // The logo PNG is written to temp.png only when that file is absent, so later
                // shares reuse it; thumb is set to that path whether or not this write succeeded.
                if (!file.exists()) {
                    try {
                        fos = new FileOutputStream(file);
                        cardHeaderBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                sharedData.thumb = file.getAbsolutePath();
            }

            String shareTitle;
            // Timeline titles use the name from the message, single-card titles use cardName, and
            // multi-card titles use the count; for example, count 3 passes "3" to the send-card
            // title.
            if (isTimeline) {
                shareTitle = context.getString(R.string.os_share_mycard_wechat,
                        cardMsg.content.ccim2_name);
            } else if (count < 2) {
                shareTitle = context.getString(R.string.os_share_mycard_wechat,
                        cardName);
            } else {
                shareTitle = context.getString(R.string.cc_ecard_send_card_title,
                        String.valueOf(count));
            }
            // These three QQ activities get a QQ-type link and return at once, skipping the WeChat
            // type mapping below.
            if ("com.tencent.mobileqq.activity.JumpActivity".equals(packageName)
                    || "cooperation.qqfav.widget.QfavJumpActivity".equals(packageName)
                    || "com.tencent.mobileqq.activity.qfileJumpActivity".equals(packageName)) {
                String url = SharedCardUtil.getShareUrl(shortUrl, SharedCardUtil.SHARE_TYPE.QQ, false);
                sharedData.title = shareTitle;
                sharedData.description = title;
                sharedData.url = url;
                return true;
            }
            SharedCardUtil.SHARE_TYPE share_type;
            // Every other QQ or WeChat target is mapped to TIMELINE, WECHAT or OTHER for the link;
            // only the exact activity names here select the first two.
            if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(packageName)) {
                share_type = SharedCardUtil.SHARE_TYPE.TIMELINE;
            } else if ("com.tencent.mm.ui.tools.ShareImgUI".equals(packageName)) {
                share_type = SharedCardUtil.SHARE_TYPE.WECHAT;
            } else {
                share_type = SharedCardUtil.SHARE_TYPE.OTHER;
            }

            String url = SharedCardUtil.getShareUrl(shortUrl, share_type, false);
            sharedData.title = shareTitle;
            sharedData.description = title;
            sharedData.url = url;
        } else if (ISShare.isTwitterAppType(packageName) || ISShare.isFacebookAppType(packageName)) {
            StringBuilder shareText = new StringBuilder();
            // Only these targets go on to the card image: the Twitter composer, any package
            // containing com.twitter.android, and this Facebook alias. Any other Twitter or
            // Facebook package returns with sharedData unchanged.
            if (TextUtils.equals(packageName, "com.twitter.android.composer.ComposerActivity")
                    || packageName.contains("com.twitter.android")) {
                ShareUtil.appendText(shareText, context.getString(R.string.os_share_mycard_sns), "");
            } else if (TextUtils.equals(packageName, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")) {
                ShareUtil.appendText(shareText, context.getString(R.string.os_share_cc), "");
            } else {
                return true;
            }
            // A one-slot array holds the avatar bitmap, which is filled in order from the stored
            // photo, then a download, then the default avatar.
            Bitmap[] bitmaps = new Bitmap[1];
            bitmaps[0] = null;
            StringBuilder sb = new StringBuilder();
            String name = cardName;
            String position_company = "";
            // With no positive cardId nothing below runs, so no image is drawn and sharedData
            // keeps the values it came in with.
            if (cardId > 0) {
                Uri queryPerson = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);

                // Only name (1), company (4) and photo (15) rows are read, ordered by is_primary;
                // each type is handled in its own case below.
                String queryStr = "content_mimetype IN (1,4,15)";
                ECardCompanyInfo companyInfo = null;
                Cursor cursor = context.getContentResolver().query(queryPerson, null, queryStr, null, "is_primary");
                String photo_uri = null;
                String photo_url = null;
                if (cursor != null) {
                    // Column indexes are looked up once for the shared columns; the type-specific
                    // columns are looked up per row inside each case.
                    int typeIndex = cursor.getColumnIndex("content_mimetype");
                    int data1Index = cursor.getColumnIndex("data1");
                    ArrayList<ECardCompanyInfo> companyList = new ArrayList<ECardCompanyInfo>();
                    while (cursor.moveToNext()) {
                        int type = cursor.getInt(typeIndex);
                        String data = cursor.getString(data1Index);
                        switch (type) {
                            case 1:
                                if (!TextUtils.isEmpty(data)) {
                                    // Each non-empty name row overwrites name, so the last one in
                                    // is_primary order wins over cardName.
                                    name = data;
                                }
                                break;
                            case 4:
                                String company_id = cursor.getString(cursor.getColumnIndex("data13"));
                                String card_language = cursor.getString(cursor.getColumnIndex("data14"));
                                int main = cursor.getInt(cursor.getColumnIndex("data16"));

                                // && binds tighter than ||, so a row is kept when it has no
                                // company_id, or has no card language and is not main, or is main.
                                // For example, company_id "7", language "en", main 0 is dropped.
                                if (TextUtils.isEmpty(company_id) || TextUtils.isEmpty(card_language) && main != 1 || main == 1) {
                                    String data4 = cursor.getString(cursor.getColumnIndex("data4"));
                                    String company = cursor.getString(cursor.getColumnIndex("data6"));
                                    String title = cursor.getString(cursor.getColumnIndex("data8"));
                                    String department = cursor.getString(cursor.getColumnIndex("data9"));
                                    companyList.add(new ECardCompanyInfo(title, department, company, "", data4, "", main, company_id, card_language));
                                }
                                break;
                            case 15:
                                if (!TextUtils.isEmpty(data)) {
                                    photo_uri = data;
                                    String ctype = cursor.getString(cursor.getColumnIndex("data4"));
                                    // data1 holds the local photo path, and data4 is passed to
                                    // DownloadUrlUtil to get a remote url for the same photo.
                                    photo_url = DownloadUrlUtil.getDownloadUrl(context, ctype);
                                }
                                break;
                        }
                    }
                    cursor.close();

                    // The first kept company with a company_id wins; if none has one, the first
                    // kept row in cursor order is used.
                    for (ECardCompanyInfo info : companyList) {
                        if (!TextUtils.isEmpty(info.company_id)) {
                            companyInfo = info;
                            break;
                        }
                    }
                    if (companyInfo == null && companyList.size() > 0) {
                        companyInfo = companyList.get(0);
                    }
                }
                // Values in cardMsg take priority: its company and position are used when
                // non-empty, else the provider's company and its title and department joined by a
                // space.
                if (companyInfo != null) {
                    String company = cardMsg.content.ccim3_company;
                    if (TextUtils.isEmpty(company)) {
                        company = companyInfo.company;
                    }
                    position_company = company;
                    if (!TextUtils.isEmpty(cardMsg.content.ccim4_positioin)) {
                        sb.append(cardMsg.content.ccim4_positioin);
                    } else {
                        if (!TextUtils.isEmpty(companyInfo.title)) {
                            sb.append(companyInfo.title);
                        }
                        if (!TextUtils.isEmpty(companyInfo.department)) {
                            if (!TextUtils.isEmpty(companyInfo.title)) {
                                sb.append(" ");
                            }
                            sb.append(companyInfo.department);
                        }
                    }
                }

                // The avatar comes from photo_uri if it loads; if not, it is downloaded from
                // photo_url into photo_uri and loaded again; if both fail, the default avatar
                // drawable is used.
                if (!TextUtils.isEmpty(photo_uri)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmaps[0] = Util.loadBitmap(photo_uri, options, 0);
                }
                if (bitmaps[0] == null && !TextUtils.isEmpty(photo_url)) {
                    if (DownloadUtil.saveUrlToFile(photo_url, photo_uri)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        bitmaps[0] = Util.loadBitmap(photo_uri, options, 0);
                    }
                }
                if (bitmaps[0] == null) {
                    BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_default_avatar);
                    if (drawable != null) {
                        bitmaps[0] = drawable.getBitmap();
                    }
                }
                // The parent directory of the share JPEG is created here so that the later write
                // to the same path can open the file.
                String aviatePath = PathConstants.bcrDir + ((BcrApplication) ((Activity) context).getApplication()).getCurrentAccount().getUid() + File.separator + ".CamCard_Profile" + File.separator + "mycard_share.jpg";
                {
                    File avatarFile = new File(aviatePath);
                    if (!avatarFile.getParentFile().exists()) {
                        avatarFile.getParentFile().mkdirs();
                    }
                }
                {
                    Bitmap headerImageBitmap = bitmaps[0];

                    String content = sb.toString();

                    // widthCenter is half the pixel width, for example 702 px gives 351.0; the
                    // avatar circle is centered on it, and text starts below the circle's bottom
                    // at headerCenterY plus headerR_2.
                    int cardWidth = (int) ShareUtil.dpToPx(351, context);
                    int cardHeight = (int) ShareUtil.dpToPx(183, context);
                    float widthCenter = cardWidth / 2.0f;
                    float headerCenterY = ShareUtil.dpToPx(76, context);
                    float headerR_2 = ShareUtil.dpToPx(25, context);
                    Bitmap viewCard = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(viewCard);
                    // This filter turns on anti-aliasing and bitmap filtering for every draw on
                    // this canvas until it is replaced below.
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                    canvas.drawColor(0xffffffff);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);//防止边缘的锯齿
                    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                    // Drawing and saving happen only when the background drawable is present;
                    // otherwise shareImage stays null.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.img_card_image);
                    File shareImage = null;
                    if (bitmapDrawable != null) {
                        Bitmap cardImageBitmap = bitmapDrawable.getBitmap();
                        if (true) {//show card image
                            // The background image is stretched to fill the whole card rectangle,
                            // whatever its own size.
                            canvas.drawBitmap(cardImageBitmap, null, new RectF(0, 0, cardWidth, cardHeight), paint);
                        }

                        if (true) {//show header image
                            Path path = new Path();
                            path.addCircle(widthCenter, headerCenterY, headerR_2, Path.Direction.CW);

                            // save, clipPath and restore limit only the avatar draw to the circle,
                            // so the square bitmap comes out round while the text drawn later is
                            // not clipped.
                            canvas.save();
                            paint.reset();
                            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG));
                            paint.setDither(true);
                            paint.setAntiAlias(true);
                            canvas.clipPath(path);

                            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                            // The avatar is stretched into the square that bounds the circle, so
                            // the clip cuts it to a full disc.
                            canvas.drawBitmap(headerImageBitmap, null, new RectF(widthCenter - headerR_2, headerCenterY - headerR_2, widthCenter + headerR_2, headerCenterY + headerR_2), paint);
                            canvas.restore();
                        }

                        {
                            float lastBottom = headerCenterY + headerR_2;

                            if (true) {//show name
                                paint.reset();
                                paint.setAntiAlias(true);//防止边缘的锯齿
                                paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                                paint.setColor(0xff212121);
                                paint.setTextSize(ShareUtil.dpToPx(20, context));
                                paint.setTextAlign(Paint.Align.CENTER);
                                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                                // bottom minus top minus bottom reduces to minus top, the height
                                // from the top of the font box to the baseline; the baseline is
                                // placed that far below lastBottom plus 2 dp.
                                float textHeight = fontMetrics.bottom - fontMetrics.top - fontMetrics.bottom;
                                float textY = lastBottom + ShareUtil.dpToPx(2, context) + textHeight;
                                canvas.drawText(name, widthCenter, textY, paint);
                                // lastBottom moves to this line's descent so the next line starts
                                // below the lowest glyph parts of the name.
                                lastBottom = textY + fontMetrics.descent;
                            }

                            if (true) {// show position company name
                                paint.reset();
                                paint.setAntiAlias(true);//防止边缘的锯齿
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setColor(0xffa0a0a0);
                                paint.setFakeBoldText(false);
                                paint.setTextSize(ShareUtil.dpToPx(14, context));
                                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                                float textHeight = fontMetrics.bottom - fontMetrics.top - fontMetrics.bottom;
                                float textY = lastBottom + ShareUtil.dpToPx(2, context) + textHeight;
                                // content is the position, or the title and department, built
                                // earlier; an empty string draws nothing but still advances
                                // lastBottom.
                                canvas.drawText(content, widthCenter, textY, paint);
                                lastBottom = textY + paint.descent();

                                // The company line uses the same spacing: its baseline is
                                // textHeight plus 2 dp below the content line's descent.
                                canvas.drawText(position_company, widthCenter, lastBottom + ShareUtil.dpToPx(2, context) + textHeight, paint);
                            }

                        }
                        canvas.save();
                        // Same path as the directory prepared above, so this file write lands in
                        // an existing folder and replaces any earlier share image.
                        String path = PathConstants.bcrDir + ((BcrApplication) ((Activity) context).getApplication()).getCurrentAccount().getUid() + File.separator + ".CamCard_Profile" + File.separator + "mycard_share.jpg";
                        Util.d("SharedCardUtil", " disBig=" + path);
                        BufferedOutputStream bos = null;
                        try {
                            shareImage = new File(path);
                            bos = new BufferedOutputStream(new FileOutputStream(shareImage));
                            if (viewCard != null) {
                                // Saved as JPEG at quality 80; any failure is only printed, and
                                // shareImage still points at the path.
                                viewCard.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            }
                            bos.flush();
                            bos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // For Facebook the saved JPEG is uploaded, and the returned key becomes a
                    // downfile link, built on either the default base URL or the user's API
                    // server.
                    if (TextUtils.equals(packageName, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")) {//分享到facebook
                        String url = null;
                        FileInputStream is = null;
                        try {
                            is = new FileInputStream(shareImage);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        String key = null;
                        if (is != null) {
                            try {
                                key = TianShuAPI.uploadImage(is);
                            } catch (TianShuException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty key, from a failed open or upload, leaves url null, and null is
                        // then stored as thumb.
                        if (TextUtils.isEmpty(key)) {
                            Util.d("SharedCardUtil", "getShareCardImgUrlByKey  error: key must not be null! ");
                        } else {
                            url = (Util.useDefaultApiServer(context) ? AppUrls.getBaseUrl() : TianShuAPI.getUserInfo().getSAPI())
                                    + "/downfile?sig_key=" + DownloadUrlUtil.buildSignKey(key);
                        }
                        Util.d("SharedCardUtil", "  sharedData.thumb= " + url + " shortUrl=" + shortUrl);
                        sharedData.thumb = url;
                        sharedData.url = shortUrl;
                        // shareText holds the Facebook text from os_share_cc, while the title uses
                        // the SNS string.
                        sharedData.description = shareText.toString();
                        sharedData.title = context.getString(R.string.os_share_mycard_sns);
                    } else if (TextUtils.equals(packageName, "com.twitter.android") || TextUtils.equals(packageName, "com.twitter.android.composer.ComposerActivity")) {//分享到twitter
                        // Twitter gets the local JPEG path as thumb, or the default thumb path
                        // when that path is empty.
                        sharedData.thumb = shareImage.getAbsolutePath();
                        if (TextUtils.isEmpty(sharedData.thumb)) {
                            sharedData.thumb = ShareUtil.getDefaultThumbPath(context);
                        }
                        sharedData.description = shareText.toString();
                        sharedData.title = context.getString(R.string.os_share_mycard_sns);
                        Util.d("SharedCardUtil", "  sharedData.thumb= " + sharedData.thumb + " shortUrl=" + shortUrl);
                    }
                }
            }
        }
        // Reached by the QQ and WeChat link path and by the Twitter and Facebook image paths;
        // every earlier return also gives true.
        return true;
    }
}
