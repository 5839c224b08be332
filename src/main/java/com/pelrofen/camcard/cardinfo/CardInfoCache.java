/*
 * Keeps a disk cache of e-card and enterprise details as JSON text, one file per id, in an "ecard"
 * and a "company" folder under the app's external files area. The fetch methods call
 * CardServiceApi and, when the response's ret is 0, overwrite that id's file with the response's
 * JSON. The load methods read the file back and parse it, returning null when it is empty or
 * cannot be parsed. A single shared instance holds the folder paths, built once from the
 * application context.
 */
package com.pelrofen.camcard.cardinfo;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.data.ECardEnterpriseInfo;
import com.pelrofen.camcard.data.ECardInfo;

import java.io.File;

import org.json.JSONObject;

public class CardInfoCache {

    private static CardInfoCache instance = null;

    private CardInfoCache(Context context) {
        mContext = context.getApplicationContext();
        // getExternalFilesDir returns null when external storage is unavailable. In that case the
        // same Android/data/<package>/files/cardinfo path is built by hand under the external
        // storage root and created.
        File dirFile = mContext.getExternalFilesDir("cardinfo");
        if (dirFile == null) {
            String dataDirName = mContext.getPackageName();
            File sdCardDir = Environment.getExternalStorageDirectory();
            dirFile = new File(sdCardDir.getAbsolutePath() + "/Android/data/"
                    + dataDirName + "/files/cardinfo");

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        // The trailing separator lets the path helpers append the id directly, for example
        // ".../cardinfo/ecard/" + "123".
        ecardDir = dirFile + File.separator + "ecard" + File.separator;
        companyDir = dirFile + File.separator + "company" + File.separator;
        ChatMediaUtils.ensureDirectory(ecardDir);
        ChatMediaUtils.ensureDirectory(companyDir);
    }

    /**
     * The second null test inside the lock stops two threads that both saw null from building two
     * instances. Once the instance exists, the context passed to later calls is ignored.
     */
    public static CardInfoCache getInstance(Context context) {
        if (instance == null) {
            synchronized (CardInfoCache.class) {
                if (instance == null) {
                    instance = new CardInfoCache(context);
                }
            }
        }
        return instance;
    }

    private Context mContext = null;
    private String ecardDir = null;
    private String companyDir = null;

    /**
     * Re-ensures the folder on every lookup, in case it was removed after construction.
     */
    private String getCompanyFilePath(String cid) {
        ChatMediaUtils.ensureDirectory(companyDir);
        return companyDir + cid;
    }

    private String getEcardFilePath(String ecardId) {
        ChatMediaUtils.ensureDirectory(ecardDir);
        return ecardDir + ecardId;
    }

    public ECardInfo loadECardInfo(String ecardId) {
        String filePath = this.getEcardFilePath(ecardId);
        String jsonStr = ConnectionUtils.readFileToString(filePath);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                ECardInfo info = new ECardInfo(jsonObject);
                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Exceptions from the call or the write are logged and swallowed. The caller gets the
     * response, or null if the call threw. A non-zero ret leaves the cached file untouched, and a
     * failed write still returns the response.
     */
    public ECardInfo fetchECardInfo( String ecardId, long lastModifyId ) {

        ECardInfo returnInfo = null;
        try {
            returnInfo = CardServiceApi.fetchECardInfo( ecardId, lastModifyId );
            if (returnInfo.ret == 0) {
                String cachedFileName = this.getEcardFilePath(ecardId);
                try {
                    JSONObject json = returnInfo.toJSONObject();
                    ConnectionUtils.writeStringToFile(json.toString(),
                            cachedFileName, false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnInfo;
    }

    public ECardEnterpriseInfo loadEnterpriseInfo(String cid) {
        String filePath = this.getCompanyFilePath(cid);
        String jsonStr = ConnectionUtils.readFileToString(filePath);

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                ECardEnterpriseInfo info = new ECardEnterpriseInfo(jsonObject);
                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Here a failure while writing the cache is caught by the same handler as the network call,
     * and the response already received is still returned.
     */
    public ECardEnterpriseInfo fetchEnterpriseInfo(String cid, String modifyKey) {
        ECardEnterpriseInfo returnInfo = null;
        try {
            returnInfo = CardServiceApi.fetchEnterpriseInfo(cid, modifyKey);
            if (returnInfo.ret == 0) {
                String cachedFileName = this.getCompanyFilePath(cid);
                JSONObject json = returnInfo.toJSONObject();
                ConnectionUtils.writeStringToFile(json.toString(), cachedFileName, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnInfo;
    }
}
