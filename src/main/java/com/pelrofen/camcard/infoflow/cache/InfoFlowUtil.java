/*
 * Static helpers for the info-flow feed, grouped around three jobs: looking up info types,
 * building share messages, and loading author data for list rows. Type names, hints and visible
 * types are resolved from the cached type list for the current locale label, falling back to the
 * bundled asset JSON; names and visible types consult Const.infoTypes first. Row loaders return an
 * InfoFlowViewHolderLoader.LoadResult whose needsFallback flag tells the caller whether the data
 * is missing, local-only or stale. The shared state is the default SharedPreferences, cache files
 * under Const.CACHE_DIR and the cache manager singleton; the rest is formatting and event
 * reporting.
 */
package com.pelrofen.camcard.infoflow.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.encryptfile.ISEncryptFile;
import com.pelrofen.log.EventEntity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.infoflow.CompanyInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.tianshu.infoflow.InfoType;
import com.pelrofen.tianshu.infoflow.InfoTypeList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFlowUtil {
    private static final String TAG = "InfoFlowUtil";
    /**
     * Prefix only; getLimitTimeKey appends the type and a trailing underscore, so type 3 gives the
     * prefix followed by "3_".
     */
    public static final String KEY_SPINNER_INFOFLOW_TYPE_LIMIT_TIME_ = "spinner.InfoType.KEY_SPINNER_INFOFLOW_TYPE_LIMIT_TIME_";
    public static final String KEY_SPINNER_INFOFLOW_TYPE_SENDED_NUM_ = "spinner.InfoType.KEY_SPINNER_INFOFLOW_TYPE_SENDED_NUM_";
    /**
     * Set to true by markInfoFlowListNeedUpdate; nothing in this class reads or clears it.
     */
    public static final String KEY_NEED_UPDATE_INFO_FLOW_LIST_FRAGMENT_BY_TAG = "KEY_NEED_UPDATE_INFO_FLOW_LIST_FRAGMENT_BY_TAG";

    /**
     * commit() writes synchronously and returns whether the write succeeded, so the result reports
     * persistence, not the flag's value.
     */
    public static boolean markInfoFlowListNeedUpdate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NEED_UPDATE_INFO_FLOW_LIST_FRAGMENT_BY_TAG, true);
        return editor.commit();
    }

    /**
     * Returns the hint for infoType, or null for type 0, for an unknown type, or when the asset
     * cannot be read or parsed. Unlike getInfoTypeName it never looks at Const.infoTypes and never
     * triggers updateInfoFlowSwitch. Any locale other than zh-tw or zh-cn is treated as en-us.
     */
    public static String getInfoTypeHint(Context context, int infoType) {
        try {
            if (0 != infoType) {
                JSONArray array = null;
                String label = ChatMediaUtils.getLocaleTag();
                //备用标签
                if (!label.equals("zh-tw") && !label.equals("zh-cn"))
                    label = "en-us";

                InfoTypeList list = InfoFlowCacheManager.getInstance().loadInfoTypes(label);
                if (null != list && null != list.data) {
                    try {
                        // Any failure converting the cached list is swallowed here, so array stays
                        // null and the asset path below is used instead.
                        array = list.toJSONObject().getJSONArray("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The bundled asset keys English as "en", not "en-us". A missing key throws
                // JSONException, which gives null.
                if (null == array) {
                    String _data = readAssetFile(context, "infoflow_type_data.json");

                    array = new JSONObject(_data).getJSONArray("en-us".equals(label) ? "en" : label);
                }

                // array is non-null here: the asset branch either assigns it or throws
                // JSONException into the catch below.
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    InfoType it = new InfoType(array.getJSONObject(i));
                    if (it.getType() == infoType) {
                        return it.getHint();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "readFromJsonAsset Error", e);
        } catch (JSONException e) {
            Log.e(TAG, "getJSONObject Error", e);
        }

        return null;
    }

    /**
     * A BitmapDrawable's own bitmap is returned rather than a copy, so the caller must not recycle
     * it while the drawable is in use. Other drawables are drawn into a new ARGB_8888 bitmap at
     * their intrinsic size; drawables reporting no intrinsic size (width or height of zero or
     * less) give null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // 建立对应 bitmap
        Bitmap bitmap = null;
        if(drawable instanceof BitmapDrawable){
            bitmap = ((BitmapDrawable)drawable).getBitmap();
            if(bitmap != null) return bitmap;
        }
        if(w>0 && h>0){
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // 建立对应 bitmap 的画布
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            // 把 drawable 内容画到画布中
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * The ratio is taken on the shorter side: for a portrait image taller than reqHeight it uses
     * width/reqWidth; for a landscape image wider than reqWidth it uses height/reqHeight. Square
     * images and images within bounds give 1. Example: width 3000, height 4000, request 600x800
     * gives round(3000/600) = 5. Width 300, height 1000, request 800x800 gives round(0.375) = 0,
     * which is clamped to 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.e(TAG, "height:"+height + "width:"+width + "reqWidth:" + reqWidth + "reqHeight" + reqHeight);
        // Starts at 0 so the clamp below turns both the untouched case and a ratio that rounds
        // down to zero into 1.
        int inSampleSize = 0;
        if (height > width && height > reqHeight) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        } else if (width > height && width > reqWidth) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        inSampleSize = inSampleSize <= 0 ? 1 : inSampleSize;
        Log.e(TAG, "inSampleSize:"+inSampleSize);
        return inSampleSize;
    }


    /**
     * Returns null for type 0, the name when found, and "" when the type is unknown or lookup
     * fails. Const.infoTypes is checked before any cache or asset.
     */
    public static String getInfoTypeName(Context context, int infoType) {
        if (0 != infoType) {
            // The in-memory list wins whenever it contains the type; the cache and asset are read
            // only on a miss.
            if(Const.infoTypes != null){
                for(int i = 0; i < Const.infoTypes.length; i++){
                    if(infoType == Const.infoTypes[i].getType()){
                        return  Const.infoTypes[i].getName();
                    }
                }
            }
            try {
                JSONArray array = null;
                String label = ChatMediaUtils.getLocaleTag();
                //备用标签
                if (!label.equals("zh-tw") && !label.equals("zh-cn"))
                    label = "en-us";

                InfoTypeList list = InfoFlowCacheManager.getInstance().loadInfoTypes(label);
                if (null != list && null != list.data) {
                    try {
                        array = list.toJSONObject().getJSONArray("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The bundled asset keys English as "en", so the en-us label is renamed before the
                // lookup.
                if (null == array) {
                    String _data = readAssetFile(context, "infoflow_type_data.json");
                    if("en-us".equals(label)){
                        label = "en";
                    }
                    array = new JSONObject(_data).getJSONArray(label);
                }

                // If the type is still not found after this loop, the info-flow switch is updated
                // and "" is returned.
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    InfoType it = new InfoType(array.getJSONObject(i));
                    if (it.getType() == infoType) {
                        return it.getName();
                    }
                }

                //未找到对应类型，更新信息流开关
                InfoFlowApi.updateInfoFlowSwitch(true);
            } catch (IOException e) {
                Log.e(TAG, "readFromJsonAsset Error", e);
            } catch (JSONException e) {
                Log.e(TAG, "getJSONObject Error", e);
            }
            return "";
        }

        return null;
    }

    /**
     * Lines are concatenated without separators, so line breaks are dropped. JSON tolerates this
     * because a JSON string cannot hold a raw newline.
     */
    private static String readAssetFile(Context context, String name)
            throws IOException {
        InputStream input = context.getAssets().open(name);
        InputStreamReader isr = new InputStreamReader(input, "UTF-8");
        BufferedReader reader = new BufferedReader(isr);
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        return new String(builder);
    }

    /**
     * Example: type 3 gives the limit-time prefix followed by "3_"; the trailing underscore keeps
     * type 1 from being a prefix of type 12.
     */
    public static String getLimitTimeKey(int type) {
        return KEY_SPINNER_INFOFLOW_TYPE_LIMIT_TIME_ + type + "_";
    }

    /**
     *
     * @return 是不是今天
     */
    public static boolean isToday(String date) {
        // Compares the argument with today's date in the local time zone, formatted as yyyy-MM-dd,
        // by exact string match. A value without zero padding or with a time part never matches,
        // and null gives false.
        if (null != date) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (format.format(calendar.getTime()).equals(date))
            {
                return true;
            }
        }

        return false;
    }

    public static ArrayList<InfoType> getVisibleInfoTypes(Context context) {
        ArrayList<InfoType> al = new ArrayList<InfoType>();

        // When Const.infoTypes is set it is the only source, even if no entry is visible.
        if(Const.infoTypes != null){
            for(int i = 0; i < Const.infoTypes.length; i++){
                if(Const.infoTypes[i].getVisible() == 1){
                    al.add(Const.infoTypes[i]);
                }
            }
            return al;
        }
        // Same locale narrowing and cache-then-asset order as the type lookups above.
        try {
            JSONArray array = null;
            String label = ChatMediaUtils.getLocaleTag();
            //备用标签
            if (!label.equals("zh-tw") && !label.equals("zh-cn"))
                label = "en-us";

            InfoTypeList list = InfoFlowCacheManager.getInstance().loadInfoTypes(label);
            if (null != list && null != list.data) {
                // Unlike the other lookups, a JSONException from this conversion is not caught
                // here. It skips the asset fallback, goes to the outer handler, and returns an
                // empty list.
                array = list.toJSONObject().getJSONArray("data");
            }

            if (null == array) {
                String _data = readAssetFile(context, "infoflow_type_data.json");
                if("en-us".equals(label)){
                    label = "en";
                }
                array = new JSONObject(_data).getJSONArray(label);
            }

            // Entries are kept in source order; only those with visible == 1 are added.
            int len = array.length();
            for (int i = 0; i < len; i++) {
                InfoType it = new InfoType(array.getJSONObject(i));
                if (it.getVisible() == 1) {
                    al.add(it);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "readFromJsonAsset Error", e);
        } catch (JSONException e) {
            Log.e(TAG, "toJSONObject || getJSONObject Error", e);
        }

        return al;
    }

    /**
     * Same scheme as getLimitTimeKey, but with the sent-count prefix.
     */
    public static String getSendedNumKey(int type) {
        return KEY_SPINNER_INFOFLOW_TYPE_SENDED_NUM_ + type + "_";
    }

    /**
     * Starts a new unpooled thread on every call; nothing here joins it or reports its completion.
     */
    public static void shareInBackground(Activity activity, InfoFlowList.InfoFlowEntity infoObj) {
        new Thread(new ShareRunnable(activity, infoObj)).start();
    }

    /**
     * Returns null only for a null entity. This method can block: it may download a thumbnail and
     * copy or decrypt files, so it should not run on the UI thread.
     */
    public static InfoFlowMsg buildInfoFlowMsg(Context context, InfoFlowList.InfoFlowEntity infoFlowEntity) {
        InfoFlowMsg msg = null;
        if(infoFlowEntity != null){
            String text = infoFlowEntity.content.text;
            String summary = null;
            String author = null;

            // User types 0 and 2 take the author from contact info, falling back to a local lookup
            // by uid. Every other type uses company info, with the cache as the fallback. When
            // neither is found, the author is "".
            if (infoFlowEntity.getUserType() == 0 || 2 == infoFlowEntity.getUserType()) {
                ContactInfo contactInfo = infoFlowEntity.getUserInfo();
                if (null == contactInfo) {
                    contactInfo = getLocalContactInfo(context, infoFlowEntity.uid);
                }

                if (contactInfo != null) {
                    author = contactInfo.getName();
                } else {
                    author = "";
                }
            } else {
                CompanyInfo companyInfo = infoFlowEntity.getCompanyInfo();
                if (companyInfo == null) {
                    companyInfo = InfoFlowCacheManager.getInstance().loadCompanyInfo(infoFlowEntity.corp_id);
                }

                if (companyInfo != null) {
                    author = companyInfo.company_name;
                } else {
                    author = "";
                }
            }

            if (author != null) {
                // The author is always a string at this point, so the summary is the formatted
                // resource, even with an empty author.
                summary = context.getResources().getString(R.string.cc_info_1_0_share_cc_text, author);
            } else {
                summary = "";
            }

            String imageUrl = null;
            int type = 0;
            // Share type codes: no text gives 1 for image (view 2), 2 for link image (view 3 or
            // 5), otherwise 0. With text, view 2 gives 3 and view 3 or 5 gives 4. Example: text
            // "hi" with view type 5 takes the web-link image and gives type 4.
            if (TextUtils.isEmpty(text)) {
                if (infoFlowEntity.getViewType() == 2) {
                    imageUrl = infoFlowEntity.getImageUrls()[0];
                    type = 1;//图片
                } else if (infoFlowEntity.getViewType() == 3 || infoFlowEntity.getViewType() == 5) {
                    imageUrl = infoFlowEntity.getWeblinkImageUrl();
                    type = 2;//连接图片
                } else {
                    type = 0;
                }
            } else {
                if (infoFlowEntity.getViewType() == 2) {
                    imageUrl = infoFlowEntity.getImageUrls()[0];
                    type = 3;//字和图片
                } else if (infoFlowEntity.getViewType() == 3 || infoFlowEntity.getViewType() == 5) {
                    imageUrl = infoFlowEntity.getWeblinkImageUrl();
                    type = 4;//字和连接图片
                } else {
                    type = 0;
                }
            }
            String imagePath = null;
            if (!TextUtils.isEmpty(imageUrl)) {
                // The cache path is CACHE_DIR plus the raw image URL. A 320x320 thumbnail is
                // downloaded only when no file exists there. A BaseException is only printed, and
                // the existence check below then decides whether the message carries an image.
                imagePath = Const.CACHE_DIR + imageUrl;//图片信息缓存的路径
                try {
                    File imageFile = new File(imagePath);
                    if (!imageFile.exists()) {
                        BlockedIMApi.downloadThumbnail(Const.CACHE_DIR, imageUrl, 1/*缩略图*/, 320, 320);
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            }
            String shareUrl = InfoFlowApi.buildInfoShareUrl(infoFlowEntity.info_id);
            // The name is fixed, so each call overwrites the same LOCAL_.jpg in the cache
            // directory.
            String imageFileName = "LOCAL_" + ".jpg";
            String localFilePath = Const.CACHE_DIR + imageFileName;
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                // An encrypted cache file is first copied to CACHE_DIR/tmp and decrypted from that
                // copy into the local path; a plain file is copied directly.
                if (ISEncryptFile.FileEncryptedByISCrypter(imagePath)) {
                    String tmpPath = Const.CACHE_DIR + "tmp";
                    ChatMediaUtils.copyFileSafely(imagePath, tmpPath);
                    ISEncryptFile.DecryptFileToFile(tmpPath, localFilePath);
                } else {
                    ChatMediaUtils.copyFileSafely(imagePath, localFilePath);
                }
            } else {
                // A null file name means the message is built without an image.
                imageFileName = null;
            }
            String infoTypeDesc = infoFlowEntity.getTypeDesc();
            if (TextUtils.isEmpty(infoTypeDesc)) {
                // Falls back to getInfoTypeName, which gives "" for an unknown type and null for
                // content type 0.
                infoTypeDesc = InfoFlowUtil.getInfoTypeName(context, infoFlowEntity.getContentType());
            }
            msg = new InfoFlowMsg(text, imageFileName, summary, shareUrl, infoFlowEntity.type, type, infoTypeDesc);
        }

        return msg;
    }

    /**
     * Resolution order: the current user gets their own contact info, or needsFallback when there
     * is no positive card id. When fromLocal is false, a ChatHelper hit returns at once. When
     * awaysUpdate is false, fetchContactInfo is used with no fallback. Otherwise ChatHelper is
     * tried, then the cache. With awaysUpdate and an empty infoId, data stays null and
     * needsFallback false.
     */
    public static InfoFlowViewHolderLoader.LoadResult getUserInfoObjects(Context context, String infoId, boolean awaysUpdate, boolean fromLocal) {
        Object[] objects = null;
        ChatMediaUtils.logInfo(TAG, "getUserInfoObjects awaylsLoadfromNet=" + fromLocal);
        InfoFlowViewHolderLoader.LoadResult loadResult = new InfoFlowViewHolderLoader.LoadResult();
        loadResult.needsFallback = false;
        if (TextUtils.equals(infoId, ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId())) {
            ContactInfo ci = ChatHelper.getMyContactInfo();
            if (ci != null && ci.getCardId() > 0) {
                loadResult.data = ci;
            } else {
                loadResult.needsFallback = true;
            }
            return loadResult;
        }


        if(fromLocal == false) {
            ContactInfo contactInfo = ChatHelper.getContactInfo(context, infoId);
            if (contactInfo != null) {
                loadResult.data = contactInfo;
                loadResult.needsFallback = false;
                return loadResult;
            }
        }

        if(!awaysUpdate) {
            loadResult.needsFallback = false;
            ContactInfo contactInfo = InfoFlowCacheManager.getInstance().fetchContactInfo(infoId);
            // Data is set only when the response has ret == 0; the industry name is filled from
            // the industry id before it is returned.
            if (contactInfo != null && contactInfo.ret == 0) {
                contactInfo.industry = IndustryCache.getInstance().getIndustryName(contactInfo.industry_id);
                loadResult.data = contactInfo;
            }
        } else {
            if (!TextUtils.isEmpty(infoId)) {
                ContactInfo contactInfo = ChatHelper.getContactInfo(context, infoId);
                ChatMediaUtils.logInfo(TAG, "getUserInfoObjects userInfo=" + contactInfo);
                if (contactInfo == null) {
                    contactInfo = InfoFlowCacheManager.getInstance().loadContactInfo(infoId);

                    objects = contactInfo != null ? new Object[]{contactInfo} : null;
                    loadResult.data = contactInfo;

                    if (objects == null) {
                        loadResult.needsFallback = true;
                    } else if (fromLocal) {
                        ChatMediaUtils.logInfo(TAG, "getUserInfoObjects userInfo111=" + contactInfo);
                        loadResult.needsFallback = true;
                    } else if ((System.currentTimeMillis() - contactInfo.getModifyTime()) < 7 * 24 * 3600 * 1000L)
                        loadResult.needsFallback = false;
                    else
                        loadResult.needsFallback = true;
                    return loadResult;

                } else {
                    loadResult.data = contactInfo;
                    // Only e-card contacts are treated as complete. Others have their local avatar
                    // path cleared and are flagged for fallback.
                    if (!contactInfo.isEcard()) {
                        contactInfo.setAvatarLoaclPath(null);
                    }
                    loadResult.needsFallback = !contactInfo.isEcard();
                }
            }
        }


        ChatMediaUtils.logInfo(TAG, "getUserInfoObjects objects[0]=" + loadResult.data);
        return loadResult;
    }

    /**
     * Mirrors getUserInfoObjects for companies without the current-user and ChatHelper steps.
     * Without awaysUpdate, the Stoken result is used only when ret == 0. Otherwise the cached
     * company is used and flagged when fromLocal is set, when it is 30 days old or more, or when
     * it is missing. An empty corpId with awaysUpdate gives null data and no fallback.
     */
    public static InfoFlowViewHolderLoader.LoadResult getCompanyInfoObjects(String corpId, boolean awaysUpdate, boolean fromLocal) {
        ChatMediaUtils.logInfo(TAG, "getUserInfoObjects awaylsLoadfromNet=" + fromLocal);
        InfoFlowViewHolderLoader.LoadResult loadResult = new InfoFlowViewHolderLoader.LoadResult();
        loadResult.needsFallback = false;

        if(!awaysUpdate) {
            loadResult.needsFallback = false;
            Stoken companyInfo = InfoFlowCacheManager.getInstance().fetchCompanyInfo(corpId);
            if (companyInfo != null && companyInfo.ret == 0) {
                loadResult.data = companyInfo;
            }
        } else {
            if (!TextUtils.isEmpty(corpId)) {
                CompanyInfo companyInfo = InfoFlowCacheManager.getInstance().loadCompanyInfo(corpId);
                ChatMediaUtils.logInfo(TAG, "getUserInfoObjects companyInfo=" + companyInfo);
                if (companyInfo != null) {
                    loadResult.data = companyInfo;
                    if (fromLocal) {
                        loadResult.needsFallback = true;
                    } else if ((System.currentTimeMillis() - companyInfo.getModifyTime()) < 30 * 24 * 3600 * 1000L)
                        loadResult.needsFallback = false;
                    else
                        loadResult.needsFallback = true;
                    return loadResult;

                } else {
                    loadResult.needsFallback = true;
                }
            }
        }

        ChatMediaUtils.logInfo(TAG, "getCompanyInfoObjects objects[0]=" + loadResult.data);
        return loadResult;
    }

    /**
     * Null or empty gives null. The URL is appended as-is, without URL encoding, after the user's
     * SAPI host and the download path.
     */
    public static String getMultimediaUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(TianShuAPI.getUserInfo().getSAPI()).append("/download_multimedia?url=");
        sb.append(url);

        return sb.toString();
    }

    /**
     * Thresholds in ms: under 60,000 gives "just now"; under 3,600,000 gives whole minutes; under
     * 86,400,000 gives whole hours. Example: 5,400,000 ms (90 minutes) gives 1 hour. A time in the
     * future has a negative difference and also reads "just now". Older times show MM-dd within
     * the same local calendar year and yyyy-MM-dd otherwise.
     */
    public static String getRelativeTime(Context cxt, long time) {
        long now = System.currentTimeMillis();
        long mSeconds = now - time;
        if (mSeconds < 60 * 1000L) {
            return cxt.getString(R.string.cc_670_just_now);
        } else if (mSeconds < 3600 * 1000L) {
            return cxt.getString(R.string.cc_670_minutes_before, (int) (mSeconds / (60 * 1000L)));
        } else if (mSeconds < 24 * 3600 * 1000L) {
            return cxt.getString(R.string.cc_670_hours_before, (int) (mSeconds / (3600 * 1000L)));
        } else {
            Date nowDt = new Date(now);
            Date dt = new Date(time);

            if (nowDt.getYear() == dt.getYear()) {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd");
                return df.format(dt);
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                return df.format(dt);
            }
        }
    }

    /**
     * Which fields are copied depends on the destination's upload_time. When it is 0, identity
     * fields, avatars, the message flag and upload_time itself are copied. Otherwise card data is
     * copied: emails, images, phones and source fields. In both cases the card id is copied only
     * when the source's id is positive, so a valid id is never replaced by 0.
     */
    public static void mergeContactInfo(ContactInfo destContactInfo, ContactInfo srcContactInfo) {

        if (destContactInfo.upload_time == 0) {

            destContactInfo.setName(srcContactInfo.getName());
            destContactInfo.setOrganization(srcContactInfo.getCompany(), null,
                    srcContactInfo.getTitle());
            destContactInfo.setIndustry(srcContactInfo.getIndustry());
            destContactInfo.setIndustryId(srcContactInfo.getIndustryId());
            destContactInfo.setModifyTime(srcContactInfo.getModifyTime());
            long cardId = srcContactInfo.getCardId();
            if (cardId > 0) {
                destContactInfo.setCardId(cardId);
            }
            // After this, dest takes the source's upload_time, so a later merge from a source with
            // nonzero upload_time follows the card-data branch.
            destContactInfo.upload_time = srcContactInfo.upload_time;

            destContactInfo.photo = srcContactInfo.photo;
            destContactInfo.largeavatar = srcContactInfo.largeavatar;
            destContactInfo.receive_msg_flag = srcContactInfo.receive_msg_flag;
        } else {
            long cardId = srcContactInfo.getCardId();

            if (cardId > 0) {
                destContactInfo.setCardId(cardId);
            }
            destContactInfo.setEmails(srcContactInfo.getEmails());
            destContactInfo.setBackImage(srcContactInfo.getBackImage());
            destContactInfo.setBackImageRotation(srcContactInfo
                    .getBackImageRotation());
            destContactInfo.setFrontImage(srcContactInfo.getFrontImage());
            destContactInfo.setFrontImageThumb(srcContactInfo
                    .getFrontImageThumb());
            destContactInfo.setFrontRotation(srcContactInfo.getFrontRotation());
            destContactInfo.setPhones(srcContactInfo.getPhones());
            destContactInfo.setProfileKey(srcContactInfo.getProfileKey());
            destContactInfo.setSourceData(srcContactInfo.getSourceData());
            destContactInfo.setSourceId(srcContactInfo.getSourceId());
            destContactInfo.setSourceType(srcContactInfo.getSourceType());
            destContactInfo.setSyncCID(srcContactInfo.getSyncCID());
        }
    }

    /**
     * 获取联系人信息
     */
    public static ContactInfo getLocalContactInfo(Context context, String infoId) {
        ContactInfo contactInfo = null;
        ChatMediaUtils.logInfo(TAG, "getContactInfoLocalShort");
        // For the current user, only a ChatHelper record with a positive card id counts; otherwise
        // null is returned.
        if (TextUtils.equals(infoId, ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId())) {
            ContactInfo user = ChatHelper.getContactInfo(context, infoId);
            if (user != null && user.getCardId() > 0) {
                contactInfo = user;
            }
        } else {
            if (!TextUtils.isEmpty(infoId)) {
                // A cached entry is refreshed in place before it is returned; ChatHelper is
                // consulted only on a cache miss. An empty infoId gives null.
                contactInfo = InfoFlowCacheManager.getInstance().loadContactInfo(infoId);
                if (contactInfo != null) {
                    refreshContactInfo(context, contactInfo);//刷新数据
                } else {
                    contactInfo = ChatHelper.getContactInfo(context, infoId);
                }
            }
        }

        return contactInfo;
    }

    /**
     * Mutates contactInfo in place and does nothing when its user id is empty. With upload_time 0
     * it merges from the cached record for that user id. Otherwise, when the card id is not
     * positive, it merges from ChatHelper's record. Either source being null leaves it unchanged.
     */
    public static void refreshContactInfo(Context context, ContactInfo contactInfo) {
        ChatMediaUtils.logInfo(TAG, "updateContactInfo contactInfo.upload_time ="
                + contactInfo.upload_time + " contactInfo.getCardId()="
                + contactInfo.getCardId());
        if (TextUtils.isEmpty(contactInfo.getUserId())) {
            return;
        }

        if (contactInfo.upload_time == 0) {
            ContactInfo sysContactInfo = InfoFlowCacheManager.getInstance().loadContactInfo(contactInfo.getUserId());
            if (sysContactInfo != null) {
                InfoFlowUtil.mergeContactInfo(contactInfo, sysContactInfo);
            }
        } else {
            if (contactInfo.getCardId() <= 0) {
                ContactInfo user = ChatHelper.getContactInfo(context, contactInfo.getUserId());
                if (user != null) {
                    InfoFlowUtil.mergeContactInfo(contactInfo, user);
                }
            }
        }
    }


    public static SpannableString buildColoredPrefixText(Context context, String topic, String text, int topicTextColor) {
        // topicTextColor is a color resource id, resolved here; the body always uses color_212121.
        int limitTimeTopicTipColor = context.getResources().getColor(topicTextColor);
        //加入话题
        String topicString = "";

        if (!TextUtils.isEmpty(topic)) {
            // Example: topic "News" and text "hi" give "[News] hi". Characters 0 to 7 take the
            // topic color and 7 to 9 the body color.
            topicString = "[" + topic + "] ";
        }
        if (text == null) {
            text = "";
        }
        String contentText = topicString + text;
        SpannableString spannableString = new SpannableString(contentText);
        if (topicString.length() > 0) {
            // INCLUSIVE_INCLUSIVE lets text inserted at the prefix edges take the prefix color.
            // The body span below is exclusive, so with empty text it covers nothing.
            spannableString.setSpan(new ForegroundColorSpan(limitTimeTopicTipColor), 0, topicString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        //加入 2,动态具体内容
        int limitTimeContentTipColor = context.getResources().getColor(R.color.color_212121);
        spannableString.setSpan(new ForegroundColorSpan(limitTimeContentTipColor), topicString.length(), contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same layout as buildColoredPrefixText, except the body color comes from textColorRes instead
     * of a fixed resource.
     */
    public static SpannableString buildColoredPrefixTextWithColors(Context context, String topic, String text, int prefixColorRes, int textColorRes) {
        int topicTextColor = context.getResources().getColor(prefixColorRes);
        //加入话题
        String topicString = "";

        if (!TextUtils.isEmpty(topic)) {
            topicString = "[" + topic + "] ";
        }
        if (text == null) {
            text = "";
        }
        String contentText = topicString + text;
        SpannableString spannableString = new SpannableString(contentText);
        if (topicString.length() > 0) {
            spannableString.setSpan(new ForegroundColorSpan(topicTextColor), 0, topicString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        //加入 2,动态具体内容
        int textColor = context.getResources().getColor(textColorRes);
        spannableString.setSpan(new ForegroundColorSpan(textColor), topicString.length(), contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static EventEntity buildInfoFlowEvent(int type, InfoFlowList.InfoFlowEntity mInfoFlow) {
        // Timestamp in whole seconds; the event type itself, as a string, is the unique key.
        String time = String.valueOf(System.currentTimeMillis()/1000);
        String unique_Key = String.valueOf(type);
        JSONObject jsonObject = new JSONObject();
        // A null entity gives an event with an empty JSON payload. template_type is added only
        // when the entity has template info.
        if(mInfoFlow != null) {
            try {
                jsonObject.put("info_id", mInfoFlow.info_id);
                jsonObject.put("user_id", mInfoFlow.uid);

                jsonObject.put("type", mInfoFlow.getContentType());
                if (mInfoFlow.hasTemplateInfo()) {
                    jsonObject.put("template_type", mInfoFlow.content.template.type);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new EventEntity(time, unique_Key, jsonObject);
    }

    /**
     * Wraps a single event in a list and hands it to the host callbacks for upload.
     */
    public static void reportInfoFlowEvent(Context mContext, int type, InfoFlowList.InfoFlowEntity mInfoFlow) {
        List<EventEntity> mEventList = new ArrayList<EventEntity>();
        mEventList.add(InfoFlowUtil.buildInfoFlowEvent(type, mInfoFlow));
        ChatCallbackHolder.getInstance().getCallbacks().uploadEvents(mEventList, mContext);
    }
}
