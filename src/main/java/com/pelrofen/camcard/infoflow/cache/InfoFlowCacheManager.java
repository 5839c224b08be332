/*
 * Keeps a per-account on-disk cache of the info-flow feed as JSON files. It also keeps per-account
 * flags and counters in the default SharedPreferences, and contact and company rows in the
 * ShortCard provider. init builds one shared instance, and getInstance rebuilds it whenever the
 * current account differs from the accountId it was built with, so the paths and preference keys
 * it builds include that id. An entity being sent is stored as its own file in the send directory
 * and moves to send_fail when sending fails. Loading the all or me list merges those pending files
 * in time order, and saving strips their ids out again, so pending entries stay in their own
 * directories. Deleting an entity clears its pending file, or else its list entries, cached images
 * and notifications.
 */
package com.pelrofen.camcard.infoflow.cache;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.infoflow.CompanyInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.tianshu.infoflow.InfoFlowList.InfoFlowEntity;
import com.pelrofen.tianshu.infoflow.InfoTypeList;
import com.pelrofen.tianshu.infoflow.NotToSeeInfoUserList;

import app.util2.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFlowCacheManager {

    /**
     * Account id captured when this instance was built. It names the per-account cache directory
     * and is appended to the preference keys, and getInstance compares it with the current account
     * to decide whether to rebuild.
     */
    String accountId = null;
    /**
     * Static so that getInstance can tell whether init has run; only the constructor sets it, and
     * instances built later share it.
     */
    private static Application appContext;
    /**
     * Directories are created only for a real account: an empty id or the "noaccount@default" id
     * skips creation, though paths built later still contain that id. One directory is ensured for
     * each CacheDir constant.
     */
    private InfoFlowCacheManager(Application app) {
        appContext = app;
        accountId = ChatCallbackHolder.getInstance().getCallbacks().getAccountId();
        if (!TextUtils.isEmpty(accountId) && !"noaccount@default".equals(accountId)) {
            for (CacheDir dir : CacheDir.values()) {
                ChatMediaUtils.ensureDirectory(getCacheDirPath(dir));
            }
        }
    }

    /**
     * The single shared instance; init builds it only while it is null, and getInstance clears and
     * rebuilds it when the account changes.
     */
    static InfoFlowCacheManager instance;
    
    /**
     * Calls made while an instance exists do nothing, so an Application passed after the first
     * call is ignored.
     */
    public static void init(Application app) {
        if (instance == null) {
            instance = new InfoFlowCacheManager(app);
        }
    }
    
    /**
     * Throws until init has run once. When the account reported by the chat callbacks differs
     * from the one this instance was built for, a new instance replaces it, so cache paths and
     * preference keys follow the current account. References obtained earlier keep the old
     * account.
     */
    public static InfoFlowCacheManager getInstance() {
        if (appContext == null) {
            throw new RuntimeException("should init() first!");
        } else if (instance == null) {
            init(appContext);
        } else if (!TextUtils.equals(ChatCallbackHolder.getInstance().getCallbacks()
                .getAccountId(), instance.accountId)) {
            // Clearing the field is needed because init only builds an instance when none exists.
            instance = null;
            init(appContext);
        }
        return instance;
    }

    /**
     * Parses every non-empty file in the directory as one entity and marks it as not sending. A
     * file that fails to parse is skipped with a stack trace, and a missing directory gives an
     * empty list. The order is whatever File.listFiles returns, which is unsorted, so callers that
     * need order insert the results through addSorted.
     */
    private List<InfoFlowList.InfoFlowEntity> loadEntityList(CacheDir dir) {
        File file = new File(getCacheDirPath(dir));
        List<InfoFlowList.InfoFlowEntity> entities = new ArrayList<InfoFlowEntity>();
        if (file.exists()) {
            for (File f : file.listFiles()) {
                if(f.length() > 0) {
                    try {
                        InfoFlowList.InfoFlowEntity e = new InfoFlowList.InfoFlowEntity(
                                new JSONObject(readFile(f)));
                        e.setIsSend(false);
                        entities.add(e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return entities;
    }

    /**
     * File names here are entity ids, because saveSendEntity and markSendFailed name each file by
     * its entity's id. A missing directory yields an empty list.
     */
    private List<String> listFileNames(CacheDir dir) {
        File file = new File(getCacheDirPath(dir));
        List<String> names = new ArrayList<String>();
        if (file.exists()) {
            Collections.addAll(names, file.list());
        }
        return names;
    }

    /**
     * Builds the path root/accountId/.infoFlow/dir, where root is the external cache directory, or
     * Const.CACHE_DIR when that is null or throws. For account "u1" and CacheDir.send the path
     * ends in "u1/.infoFlow/send". Only the root is created here; the per-account subdirectories
     * come from the constructor.
     */
    public String getCacheDirPath(CacheDir dir) {
        StringBuilder strb = new StringBuilder();
        File appCacheDir = null;
        try {
            appCacheDir = appContext.getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appCacheDir == null) {
            try {
                appCacheDir = new File(Const.CACHE_DIR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File uidCacheDir = new File(appCacheDir + File.separator + accountId
                + File.separator + ".infoFlow");
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        // Appending the enum uses its name, so each constant's name is the final directory name.
        strb.append(uidCacheDir.getAbsolutePath()).append(File.separator)
                .append(dir);
        return strb.toString();
    }

    /**
     * Reads the all-list file named by accountId and merges the pending send and send_fail entries
     * into it. When the file is missing or fails to parse, the result holds only the pending
     * entries. The returned data is never null, since mergeWithPending always assigns an array.
     */
    public InfoFlowList loadAllInfoFlows() {
        String str = readCacheString(accountId, CacheDir.all);
        InfoFlowList infoFlowList = null;
        if (str != null) {
            try {
                infoFlowList = new InfoFlowList(new JSONObject(str));
                return mergeWithPending(infoFlowList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mergeWithPending(null);
    }

    /**
     * Entries whose ids still have files in the send or send_fail directory are stripped before
     * writing, so merged pending entries are not stored as cached ones.
     */
    public synchronized void saveAllInfoFlows(InfoFlowList infoFlowList) {
        try {
            infoFlowList = filterCached(infoFlowList);
            String str = infoFlowList.toJSONObject().toString();
            // The all list is one file named by accountId inside the all directory, rewritten
            // whole on each save.
            writeCacheFile(accountId, str, CacheDir.all);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as loadAllInfoFlows, but on the me directory. Any failure while reading
     * or parsing falls back to merging the pending entries into an empty list.
     */
    public InfoFlowList loadMeInfoFlows() {
        String str = readCacheString(accountId, CacheDir.me);
        try {
            InfoFlowList infoFlowList = new InfoFlowList(new JSONObject(str));
            return mergeWithPending(infoFlowList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mergeWithPending(null);
    }

    /**
     * Removes the entities that are still waiting in the send or send_fail cache.
     */
    public InfoFlowList filterCached(InfoFlowList infoFlowList) {
        if (infoFlowList != null && infoFlowList.data != null) {
            // Copied into a LinkedList because the list from Arrays.asList is fixed-size and its
            // remove would throw UnsupportedOperationException.
            List<InfoFlowEntity> entityList = new LinkedList<InfoFlowEntity>(
                    Arrays.asList(infoFlowList.data));
            // For each id only the first entity with that id is removed. The break leaves the
            // for-each loop right after the removal, which avoids the
            // ConcurrentModificationException that continuing the iteration would raise.
            for (String id : listPendingSendIds()) {
                for (InfoFlowEntity entity : entityList) {
                    if (TextUtils.equals(entity.getId(), id)) {
                        entityList.remove(entity);
                        break;
                    }
                }
            }
            for (String id : listSendIds()) {
                for (InfoFlowEntity entity : entityList) {
                    if (TextUtils.equals(entity.getId(), id)) {
                        entityList.remove(entity);
                        break;
                    }
                }
            }
            // The result is a new list, and the input and its array are left unchanged. Null
            // input, or input whose data is null, returns null instead.
            InfoFlowList filtered = new InfoFlowList(
                    entityList.toArray(new InfoFlowList.InfoFlowEntity[entityList.size()]));
            filtered.ret = 0;
            return filtered;
        }
        return null;
    }

    /**
     * Inserts every entity from the send directory, then every one from send_fail, into the list
     * in time order through addSorted. The merged array is written back into the same object that
     * is returned. When addSorted rejects an entity because an id or content key id matches one
     * already present, that entity's pending file is deleted from disk. Null input starts from a
     * list built from an empty JSON object.
     */
    public InfoFlowList mergeWithPending(InfoFlowList infoFlowList) {
        if (infoFlowList == null) {
            infoFlowList = new InfoFlowList(new JSONObject());
        }
        List<InfoFlowEntity> entitieList;
        if (infoFlowList.data != null) {
            // A LinkedList lets addSorted insert at any index.
            entitieList = new LinkedList<InfoFlowList.InfoFlowEntity>(
                    Arrays.asList(infoFlowList.data));
        } else {
            entitieList = new LinkedList<InfoFlowList.InfoFlowEntity>();
        }
        List<InfoFlowEntity> entities = loadEntityList(CacheDir.send);
        if (entities != null) {
            for (InfoFlowEntity e : entities) {
                boolean add = addSorted(entitieList, e);
                if (!add) {
                    getInstance().deleteSendEntity(e);
                }
            }
        }
        List<InfoFlowEntity> enList = loadEntityList(CacheDir.send_fail);
        if (enList != null) {
            for (InfoFlowEntity e : enList) {
                boolean add = addSorted(entitieList, e);
                if (!add) {
                    getInstance().deleteSendFailEntity(e);
                }
            }
        }
        infoFlowList.data = entitieList.toArray(new InfoFlowList.InfoFlowEntity[entitieList
                .size()]);
        return infoFlowList;
    }
    
    /**
     * Keeps the list in descending time order: the entity goes before the first element whose time
     * is less than or equal to its own, or at the end. With times [300, 200, 100], an entity of
     * time 250 stops at index 1 and gives [300, 250, 200, 100], while an entity of time 50 never
     * stops and is appended. The method returns false without inserting when an element before the
     * insertion point has the same id or content key id; elements after that point are not
     * compared.
     */
    private boolean addSorted(List<InfoFlowList.InfoFlowEntity> entities,
            InfoFlowList.InfoFlowEntity entity) {
        if (entities == null) {
            entities = new ArrayList<InfoFlowList.InfoFlowEntity>();
        }
        final int count = entities.size();
        if (count != 0) {
            int i = 0;
            for (; i < count; i++) {
                InfoFlowList.InfoFlowEntity data = entities.get(i);
                if (TextUtils.equals(data.getId(), entity.getId())
                        || TextUtils.equals(data.content.getKeyId(), entity.content.getKeyId())) {
                    return false;
                } else if (data.time <= entity.time) {
                    entities.add(i, entity);
                    break;
                }
            }
            // Reaching count means no element had an equal or older time, so the entity is the
            // oldest and goes last.
            if (i == count) {
                entities.add(entity);
            }
            return true;
        } else {
            entities.add(entity);
            return true;
        }
    }

    /**
     * Looks up the ShortCard row with type 2 whose s_id equals the id, and maps its columns, read
     * by projection index, into a new CompanyInfo. Returns null when the cursor is null or holds
     * no row. String.valueOf passes a null id as the text "null".
     */
    public CompanyInfo loadCompanyInfo(String companyId) {
        Uri packageUri = CardContract.ShortCard.CONTENT_URI;
        String[] mProjection = { "name", // 0
                "s_id", // 1
                "icon_tag", // 2
                "upload_time", // 3
                "modify_time", // 4
        };
        String selection = "type=2 AND s_id=?";
        String name = "";
        String photo = "";
        String companyId1 = "";
        long uploadTime = 0;

        ContentResolver resolver = appContext.getContentResolver();
        Cursor cursor = resolver
                .query(packageUri, mProjection, selection,
                        new String[] { String.valueOf(companyId) }, null);
        CompanyInfo com = null;
        if (cursor != null) {
            // Only the first matching row is used; the cursor is closed whether or not a row was
            // found.
            if (cursor.moveToNext()) {
                name = cursor.getString(0);
                companyId1 = cursor.getString(1);
                photo = cursor.getString(2);
                uploadTime = cursor.getLong(3);
                com = new CompanyInfo(null);
                com.company_name = name;
                com.logo_url = photo;
                com.upload_time = uploadTime;
                com.company_id = companyId1;
                com.setModifyTime(cursor.getLong(4));
            }
            cursor.close();
        }
        return com;
    }

    /**
     * Uses the same lookup for type 1 rows. The scope column becomes receive_msg_flag and data1 is
     * read as an int into zmxy_status. The user id comes from the argument rather than the s_id
     * column, and the result is marked as an e-card. Returns null when nothing matches.
     */
    public ContactInfo loadContactInfo(String userId) {
        Uri packageUri = CardContract.ShortCard.CONTENT_URI;
        String[] mProjection = { "name", // 0
                "s_id", // 1
                "organization", // 2
                "icon_tag", // 3
                "upload_time", // 4
                "industry_id", // 5
                "industry", // 6
                "province", // 7
                "city", // 8
                "modify_time", // 9
                "scope", // 10
                "largeavatar", // 11
                "data1", // 12
        };
        String selection = "type=1 AND s_id=?";
        String name, org, photo, industry, industry_id, province, city, largeavatar;
        long uploadTime, modifyTime;
        int receive;
        int zmxy_status = 0;
        ContentResolver resolver = appContext.getContentResolver();

        Cursor cursor = resolver
                .query(packageUri, mProjection, selection,
                        new String[] { String.valueOf(userId) }, null);
        ContactInfo contactInfo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
                org = cursor.getString(2);
                photo = cursor.getString(3);
                uploadTime = cursor.getLong(4);
                industry_id = cursor.getString(5);
                industry = cursor.getString(6);
                province = cursor.getString(7);
                city = cursor.getString(8);
                modifyTime = cursor.getLong(9);
                receive = cursor.getInt(10);
                largeavatar = cursor.getString(11);
                zmxy_status = cursor.getInt(12);
                contactInfo = new ContactInfo(null);
                contactInfo.setName(name);
                contactInfo.setUserId(userId);
                contactInfo.setOrganization(org);
                contactInfo.industry_id = industry_id;
                contactInfo.industry = industry;
                contactInfo.photo = photo;
                contactInfo.town_province = province;
                contactInfo.town_city = city;
                contactInfo.upload_time = uploadTime;
                contactInfo.setModifyTime(modifyTime);
                contactInfo.receive_msg_flag = receive;
                contactInfo.largeavatar = largeavatar;
                contactInfo.zmxy_status = zmxy_status;
                contactInfo.setEcard(true);
            }
            cursor.close();
        }
        return contactInfo;
    }

    /**
     * Only builds a path inside the other directory; no file is created or read here.
     */
    public String getUnsendCachePath() {
        return new StringBuilder().append(getCacheDirPath(CacheDir.other))
                .append(File.separator).append("info_unsend_cache").toString();
    }

    /**
     * Ids of the entities waiting in the send directory, one per file.
     */
    public List<String> listSendIds() {
        return listFileNames(CacheDir.send);
    }

    /**
     * Returns the ids in the send_fail directory, which are the entities moved there by
     * markSendFailed.
     */
    public List<String> listPendingSendIds() {
        return listFileNames(CacheDir.send_fail);
    }

    /**
     * Writes the entity as JSON to a file named by its id in the send directory, replacing any
     * file with that id. An empty or null id throws before anything is written. This file is what
     * mergeWithPending adds to loaded lists and what filterCached strips from saved ones.
     */
    public void saveSendEntity(InfoFlowList.InfoFlowEntity entity) {
        if (TextUtils.isEmpty(entity.getId())) {
            throw new RuntimeException("id is need!");
        }
        try {
            String str = entity.toJSONObject().toString();
            writeCacheFile(entity.getId(), str, CacheDir.send);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动到发送失败
     */
    public void markSendFailed(InfoFlowList.InfoFlowEntity entity) {
        // A null id or a missing send file leaves both directories unchanged; otherwise the file
        // keeps its name and moves to send_fail.
        if (entity.getId() != null) {
            File file = new File(getCacheDirPath(CacheDir.send)
                    + File.separator + entity.getId());
            if (file.exists()) {
                file.renameTo(new File(getCacheDirPath(CacheDir.send_fail)
                        + File.separator + entity.getId()));
            }
        }
    }

    /**
     * 从发送失败中读取
     */
    public InfoFlowList.InfoFlowEntity loadSendFailEntity(String id) {
        // Returns null for an empty id, or when the file is missing or does not parse. A loaded
        // entity has examine_state set to 4 before it is returned.
        InfoFlowList.InfoFlowEntity e = null;
        if (!TextUtils.isEmpty(id)) {
            String str = readCacheString(id, CacheDir.send_fail);
            try {
                e = new InfoFlowList.InfoFlowEntity(new JSONObject(str));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (e != null) {
            e.examine_state = 4;
        }
        return e;
    }

    /**
     * Works on the id list stored as a JSON array in other/info_send_fail_cache, which is kept
     * apart from the send_fail directory. Only the first occurrence is removed, and the file is
     * rewritten only when something was removed. A list left empty is still written as "[]",
     * because writeCacheFile skips only empty text.
     */
    public void removeSendFailId(String id) {
        List<String> infos = listSendFailIds();
        if (infos.remove(id)) {
            try {
                JSONArray array = new JSONArray();
                for (String sid : infos) {
                    array.put(sid);
                }
                writeCacheFile("info_send_fail_cache", array.toString(),
                        CacheDir.other);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses that JSON array in stored order. A missing or empty file gives an empty list, and a
     * parse error keeps whatever ids were added before it.
     */
    public List<String> listSendFailIds() {
        List<String> ids = new ArrayList<String>();
        String str = readCacheString("info_send_fail_cache", CacheDir.other);
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0, count = array.length(); i < count; i++) {
                    String s = array.getString(i);
                    ids.add(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    /**
     * Works the same way as saveAllInfoFlows, including the filterCached pass, but writes the me
     * list file.
     */
    public synchronized void saveMeInfoFlows(InfoFlowList infoFlowList) {
        try {
            infoFlowList = filterCached(infoFlowList);
            String str = infoFlowList.toJSONObject().toString();
            writeCacheFile(accountId, str, CacheDir.me);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addToAll(InfoFlowList.InfoFlowEntity entity) {
        addToCache(entity, CacheDir.all);
    }

    public void addMeEntity(InfoFlowList.InfoFlowEntity entity) {
        addToCache(entity, CacheDir.me);
    }

    /**
     * The list loaded here already includes the pending send and send_fail entries. Saving strips
     * those whose ids are in the send or send_fail directory again.
     */
    private void addToCache(InfoFlowList.InfoFlowEntity entity, CacheDir dir) {
        // The loaded list already holds the pending entries, and their data array is never null
        // because both loaders always return a merged array.
        if (dir == CacheDir.all) {
            InfoFlowList list = loadAllInfoFlows();
            final InfoFlowList.InfoFlowEntity[] entities = list.data;
            List<InfoFlowList.InfoFlowEntity> entityList = new ArrayList<InfoFlowList.InfoFlowEntity>(
                    Arrays.asList(entities));
            // The boolean from addSorted is dropped: a duplicate is simply not inserted, and the
            // list is saved either way.
            addSorted(entityList, entity);
            list.data = entityList
                    .toArray(new InfoFlowList.InfoFlowEntity[entityList.size()]);
            saveAllInfoFlows(list);
        } else if (dir == CacheDir.me) {
            InfoFlowList list = loadMeInfoFlows();
            final InfoFlowList.InfoFlowEntity[] entities = list.data;
            List<InfoFlowList.InfoFlowEntity> entityList = new ArrayList<InfoFlowList.InfoFlowEntity>(
                    Arrays.asList(entities));
            addSorted(entityList, entity);
            list.data = entityList
                    .toArray(new InfoFlowList.InfoFlowEntity[entityList.size()]);
            saveMeInfoFlows(list);
        }
    }

    /**
     * Writes the text to the id's file in the dir directory, deleting any existing file first.
     * Null or empty text returns before the file is touched, so an existing cache is never blanked
     * this way. The bytes use the platform default charset, and write failures are printed rather
     * than reported to the caller.
     */
    private void writeCacheFile(String id, String text, CacheDir dir) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String path = getCacheDirPath(dir) + File.separator + id;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(text.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns null for an empty id or a missing file; otherwise returns the file content from
     * readFile.
     */
    private String readCacheString(String id, CacheDir dir) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String path = new StringBuilder(getCacheDirPath(dir))
                .append(File.separator).append(id).toString();
        File file = new File(path);
        if (file.exists()) {
            return readFile(file);
        }
        return null;
    }

    /**
     * Reads the whole file in 1 KB chunks and decodes it with the platform default charset.
     * Returns null when the file is absent and "" when reading fails. Parsing "" as JSON throws a
     * JSONException, which loadEntityList catches.
     */
    private String readFile(File file) {
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                return baos.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(fis);
            }
            return "";
        }
        return null;
    }

    /**
     * Removes the entity's pending file from send; mergeWithPending also calls it when a pending
     * entity matches a listed one.
     */
    public void deleteSendEntity(InfoFlowList.InfoFlowEntity entity) {
        if (entity.getId() != null) {
            File file = new File(getCacheDirPath(CacheDir.send)
                    + File.separator + entity.getId());
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    /**
     * Removes the entity's file from send_fail; mergeWithPending also calls it for a rejected
     * send_fail entity.
     */
    public void deleteSendFailEntity(InfoFlowList.InfoFlowEntity entity) {
        if (entity.getId() != null) {
            File file = new File(getCacheDirPath(CacheDir.send_fail)
                    + File.separator + entity.getId());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Stores the list as given under the s_id in short_card, with no filterCached pass.
     */
    public synchronized void saveShortCard(InfoFlowList infoFlowList, String sId) {
        try {
            String str = infoFlowList.toJSONObject().toString();
            writeCacheFile(sId, str, CacheDir.short_card);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the all and me loaders, this does not merge pending entries, and it returns null
     * whenever reading or parsing fails.
     */
    public InfoFlowList loadShortCardInfoFlows(String sId) {
        String str = readCacheString(sId, CacheDir.short_card);
        InfoFlowList infoFlowList = null;
        try {
            infoFlowList = new InfoFlowList(new JSONObject(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoFlowList;
    }

    /**
     * The id is joined into the path as given; a missing file is ignored.
     */
    public void deleteShortCard(String id) {
        File file = new File(getCacheDirPath(CacheDir.short_card)
                + File.separator + id);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Each constant's name is a subdirectory name under the account's .infoFlow directory, and the
     * constructor ensures one directory per constant.
     */
    private enum CacheDir {
        send, send_fail, all, short_card, me, realiable, other, last_info_flows,guide
    }

    /**
     * Stored in the other directory under "infoflow_type_" plus the s_id, so each s_id has its own
     * file that is replaced on each save.
     */
    public void saveInfoType(InfoTypeList list, String sId) {
        try {
            String str = list.toJSONObject().toString();
            writeCacheFile("infoflow_type_" + sId, str, CacheDir.other);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any failure to read or parse the file for this s_id.
     */
    public InfoTypeList loadInfoTypes(String sId) {
        String str = readCacheString("infoflow_type_" + sId, CacheDir.other);
        try {
            InfoTypeList infoTypeList = new InfoTypeList(new JSONObject(str));
            return infoTypeList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A per-account flag kept under "KEY_IN_WHITELIST" plus accountId; it is false until
     * setInWhitelist stores a value.
     */
    public boolean isInWhitelist() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        return sp.getBoolean(new StringBuilder("KEY_IN_WHITELIST")
                .append(accountId).toString(), false);
    }

    /**
     * commit writes the flag synchronously under the same per-account key that isInWhitelist
     * reads.
     */
    public void setInWhitelist(boolean inWhitelist) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                appContext).edit();
        editor.putBoolean(new StringBuilder("KEY_IN_WHITELIST")
                .append(accountId).toString(), inWhitelist).commit();
    }

    /**
     * Appends the id to the JSON array in other/info_send_fail_cache unless it is already there,
     * so ids added through here are not duplicated. The whole array is rewritten on each addition.
     */
    public void addSendFailId(String id) {
        List<String> infos = listSendFailIds();
        if (infos.contains(id)) {
            return;
        }
        infos.add(id);
        try {
            JSONArray array = new JSONArray();
            for (String sid : infos) {
                array.put(sid);
            }
            writeCacheFile("info_send_fail_cache", array.toString(),
                    CacheDir.other);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One file per account in the other directory, replaced on each save.
     */
    public void saveNoSeeUsers(NotToSeeInfoUserList list) {
        try {
            String str = list.toJSONObject().toString();
            writeCacheFile("info_no_see_user_info", str, CacheDir.other);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or does not parse.
     */
    public NotToSeeInfoUserList loadNoSeeUsers() {
        String str = readCacheString("info_no_see_user_info", CacheDir.other);
        try {
            NotToSeeInfoUserList list = new NotToSeeInfoUserList(
                    new JSONObject(str));
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * add userId to black;
     */
    public void addBlackScope(String userId) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        String old = sp.getString(
                new StringBuilder("KEY_T_DATA_INFOFLOW_SCOPE")
                        .append(accountId).toString(), "");
        ChatMediaUtils.logInfo("InfoFlowCacheManager",
                "addNewBlackTaInfoFlowScope old+uid=" + old + userId);
        // Each call appends the userId and a comma to the stored string without checking for
        // duplicates; with "a," stored, adding "b" stores "a,b,".
        sp.edit()
                .putString(
                        new StringBuilder("KEY_T_DATA_INFOFLOW_SCOPE")
                                .append(accountId).toString(),
                        old + userId + ",").commit();
    }

    /**
     * Stores an empty string, after which getScopeUids returns null.
     */
    public void clearBlackScope() {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putString(
                        new StringBuilder("KEY_T_DATA_INFOFLOW_SCOPE")
                                .append(accountId).toString(), "").commit();
    }

    /**
     * Splits the comma-joined ids written by addBlackScope. String.split drops trailing empty
     * strings, so "a,b," gives ["a", "b"]. A null or empty stored value returns null rather than
     * an empty array.
     */
    public String[] getScopeUids() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        String uids = sp.getString(
                new StringBuilder("KEY_T_DATA_INFOFLOW_SCOPE")
                        .append(accountId).toString(), null);
        ChatMediaUtils.logInfo("InfoFlowCacheManager", "uids=" + uids);
        if (!TextUtils.isEmpty(uids)) {
            return uids.split(",");
        }
        return null;
    }

    /**
     * Reads the local row first, only to choose between update and insert, and then asks
     * CardServiceApi for the contact. On a non-null reply with ret 0, it fills industry from
     * IndustryCache, writes the reply into the ShortCard row as type 1 with modify_time set to
     * now, and returns the reply marked as an e-card. Otherwise it returns the local row, which
     * may be null.
     */
    public ContactInfo fetchContactInfo(String userId) {
        ContactInfo localInfo = loadContactInfo(userId);
        ContactInfo netInfo = CardServiceApi.fetchContactByUserId(userId);
        if (netInfo != null && netInfo.ret == 0) {
            netInfo.setUserId(userId);
            netInfo.industry = IndustryCache.getInstance().getIndustryName(
                    netInfo.industry_id);
            boolean exists = localInfo != null;
            Uri packageUri = CardContract.ShortCard.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put("s_id", netInfo.getUserId());
            values.put("name", netInfo.getName());
            values.put("organization", netInfo.getOrganization());
            values.put("icon_tag", netInfo.photo);
            values.put("largeavatar", netInfo.largeavatar);
            values.put("province", netInfo.town_province);
            values.put("city", netInfo.town_city);
            values.put("data1", netInfo.zmxy_status);

            values.put("industry_id", netInfo.industry_id);
            values.put("scope", netInfo.receive_msg_flag);
            String industryString = netInfo.industry;
            if (TextUtils.isEmpty(industryString)) {
                industryString = IndustryCache.getInstance().getIndustryName(
                        netInfo.industry_id);
            }
            values.put("industry", industryString);
            values.put("type", 1);
            values.put("upload_time", netInfo.upload_time);
            values.put("modify_time", System.currentTimeMillis());
            if (exists) {
                appContext
                        .getContentResolver()
                        .update(packageUri,
                                values,
                                "s_id=?",
                                new String[] { String.valueOf(netInfo.getUserId()) });
            } else {
                appContext.getContentResolver().insert(packageUri, values);
            }
            netInfo.setEcard(true);
            return netInfo;
        }
        return localInfo;
    }

    /**
     * Follows the same pattern for companies: the reply, with company_id set from the argument, is
     * written as a type 2 row and returned. On failure the local row, or null, is returned.
     */
    public CompanyInfo fetchCompanyInfo(String companyId) {
        CompanyInfo localInfo = loadCompanyInfo(companyId);
        CompanyInfo netInfo = CardServiceApi.fetchCompanyInfo(companyId);
        if (netInfo != null && netInfo.ret == 0) {
            netInfo.company_id = companyId;
            boolean exists = localInfo != null;
            Uri packageUri = CardContract.ShortCard.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put("s_id", netInfo.company_id);
            values.put("name", netInfo.company_name);
            values.put("icon_tag", netInfo.logo_url);
            values.put("type", 2);
            values.put("upload_time", netInfo.upload_time);
            values.put("modify_time", System.currentTimeMillis());
            if (exists) {
                appContext
                        .getContentResolver()
                        .update(packageUri,
                                values,
                                "s_id=?",
                                new String[] { String.valueOf(netInfo.company_id) });
            } else {
                appContext.getContentResolver().insert(packageUri, values);
            }
            return netInfo;
        }
        return localInfo;
    }

    /**
     * A per-account value that stays 0 until saveLatestTime stores one.
     */
    public long getLatestInfoflowTime() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        long latestTime = sp.getLong(
                new StringBuilder("KEY_LASTEST_INFOFLOW_TIME").append(
                        accountId).toString(), 0);
        return latestTime;
    }

    /**
     * commit writes synchronously under the same per-account key that getLatestInfoflowTime reads.
     */
    public void saveLatestTime(long latestTime) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(
                new StringBuilder("KEY_LASTEST_INFOFLOW_TIME").append(
                        accountId).toString(), latestTime);
        editor.commit();
    }

    /**
     * Uses info_id as the id throughout. An entity whose file is in send or send_fail is only
     * removed from that directory, and the method returns without the list, image and notification
     * steps. Otherwise it removes the first match from the all list and then from the me list,
     * saving each only when something was removed, and then deletes cached images and related
     * notifications.
     */
    public void deleteEntity(InfoFlowEntity entity) {
        // case 1, on sending, waiting list
        String id = entity.info_id;
        if (id != null) {
            File file = new File(getCacheDirPath(CacheDir.send)
                    + File.separator + id);
            if (file.exists()) {
                file.delete();
                return;
            }
        }
        if (id != null) {
            File file = new File(getCacheDirPath(CacheDir.send_fail)
                    + File.separator + id);
            if (file.exists()) {
                file.delete();
                return;
            }
        }
        // case 2, in all list
        InfoFlowList list = getInstance().loadAllInfoFlows();
        boolean isFind = false;
        if (list.data != null) {
            LinkedList<InfoFlowEntity> entityList = new LinkedList<InfoFlowEntity>(
                    Arrays.asList(list.data));
            for (InfoFlowEntity infoFlowEntity : entityList) {
                if (TextUtils.equals(infoFlowEntity.getId(), id)) {
                    // remove returns true here, so isFind marks that the list must be saved.
                    isFind = entityList.remove(infoFlowEntity);
                    break;
                }
            }
            if (isFind) {
                list.data = entityList
                        .toArray(new InfoFlowList.InfoFlowEntity[entityList
                                .size()]);
                getInstance().saveAllInfoFlows(list);
            }
        }

        // case 3, in my list
        InfoFlowList.InfoFlowEntity[] mydata = null;
        list = getInstance().loadMeInfoFlows();
        mydata = list.data;
        isFind = false;
        if (mydata != null && mydata.length > 0) {
            LinkedList<InfoFlowEntity> entityList = new LinkedList<InfoFlowEntity>(
                    Arrays.asList(mydata));
            for (InfoFlowEntity infoFlowEntity : entityList) {
                if (TextUtils.equals(infoFlowEntity.getId(), id)) {
                    isFind = entityList.remove(infoFlowEntity);
                    break;
                }
            }
            if (isFind) {
                list.data = entityList
                        .toArray(new InfoFlowList.InfoFlowEntity[entityList
                                .size()]);
                getInstance().saveMeInfoFlows(list);
            }

        }

        // case 4, delete cached images
        String[] pictUrls = entity.getImageUrls();
        if (pictUrls != null) {
            for (String picUrl : pictUrls) {
                // deleteFileInDir deletes only names that resolve inside the given directory, so
                // each URL is checked against both the image and thumbnail directories.
                deleteFileInDir(Const.INFO_IMAGE_DIR, picUrl);
                deleteFileInDir(Const.INFO_THUMB_DIR, picUrl);
            }
        }

        // case 5, weblink distory
        String imgUrl = entity.getWeblinkImageUrl();
        deleteFileInDir(Const.INFO_IMAGE_DIR, imgUrl);

        // case 6, like notifications of this info
        String likeInfoId = entity.info_id;
        ChatMediaUtils.logInfo("IMUtils", "deleteInfoflowLikeNotity infoId=" + likeInfoId);
        if (!TextUtils.isEmpty(likeInfoId)) {
            appContext.getContentResolver().delete(CardContract.Notifications.CONTENT_URI,
                    "type=18 AND data1=?", new String[] { likeInfoId });
        }
        
        //case 7, examine notifications of this info
        String examineInfoId = entity.info_id;
        ChatMediaUtils.logInfo("IMUtils", "deleteInfoflowExmaine infoId=" + examineInfoId);
        if (!TextUtils.isEmpty(examineInfoId)) {
            appContext.getContentResolver().delete(CardContract.Notifications.CONTENT_URI,
                    "type=17 AND data1=?", new String[] { examineInfoId });
        }
    }

    /**
     * Rebuilds the all list without any entity whose user id matches, deletes the cached images of
     * the removed entities, and saves the list. The me list and the pending directories are left
     * alone. An empty id returns at once, and the list is saved even when nothing matched.
     */
    public void deleteUserCache(String contactUserId) {
        if (TextUtils.isEmpty(contactUserId)) {
            return;
        }
        InfoFlowList list = getInstance().loadAllInfoFlows();
        InfoFlowList.InfoFlowEntity[] data = list.data;
        if(data!=null){
            ArrayList<InfoFlowList.InfoFlowEntity> infoFlows = new ArrayList<InfoFlowList.InfoFlowEntity>();
            for(InfoFlowList.InfoFlowEntity entity : data){
                if(TextUtils.equals(contactUserId,entity.getUserId())){
                    // case 4, delete cached images
                    String[] pictUrls = entity.getImageUrls();
                    if (pictUrls != null) {
                        for (String picUrl : pictUrls) {
                            deleteFileInDir(Const.INFO_IMAGE_DIR, picUrl);
                            deleteFileInDir(Const.INFO_THUMB_DIR, picUrl);
                        }
                    }

                    // case 5, weblink distory
                    String imgUrl = entity.getWeblinkImageUrl();
                    deleteFileInDir(Const.INFO_IMAGE_DIR, imgUrl);
                }else{
                    infoFlows.add(entity);
                }
            }
            list.data = infoFlows
                    .toArray(new InfoFlowList.InfoFlowEntity[infoFlows
                            .size()]);
            getInstance().saveAllInfoFlows(list);
        }
    }

    /**
     * Joins baseDir and name by plain concatenation, then deletes only when the canonical file
     * path lies inside the canonical base directory. For example, "/a/b/" plus "../x" resolves to
     * "/a/x" and is skipped. An IOException while resolving either path also skips the deletion.
     */
    private static void deleteFileInDir(String baseDir, String name) {
        File f = new File(baseDir + name);
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String filePath = f.getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * The keys from InfoFlowUtil get accountId appended when it is non-empty, as in the other type
     * methods. Returns true when the stored date is not today or the stored count is below
     * maxTypeNum. With a maximum of 3, a count of 3 dated today gives false, while the same count
     * with a date InfoFlowUtil.isToday rejects gives true.
     */
    public boolean canShowType(int typeId, int maxTypeNum) {
        String keyLimit = InfoFlowUtil.getLimitTimeKey(typeId);
        String keyNum = InfoFlowUtil.getSendedNumKey(typeId);
        if (!TextUtils.isEmpty(accountId)) {
            keyLimit = new StringBuilder(keyLimit).append(accountId)
                    .toString();
            keyNum = new StringBuilder(keyNum).append(accountId)
                    .toString();
        }
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        String limitDate = PreferenceManager
                .getDefaultSharedPreferences(appContext).getString(keyLimit,
                        null);
        int num = sp.getInt(keyNum, 0);
        boolean isToday = InfoFlowUtil.isToday(limitDate);
        if ((!isToday) || num < maxTypeNum) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores the count and date that recordTypeSent saved under the "last" keys, undoing the
     * most recent recordTypeSent. If the count was 2 with today's date, recordTypeSent stores 3
     * and keeps 2 and that date as last, and resetType puts 2 back. With nothing saved, the count
     * becomes 0 and the date is written as null, which SharedPreferences treats as removing the
     * key.
     */
    public boolean resetType(int typeId) {
        String keyLimit = InfoFlowUtil.getLimitTimeKey(typeId);
        String keyNum = InfoFlowUtil.getSendedNumKey(typeId);
        String keyLastLimit = "spinner.InfoType.KEY_SPINNER_INFOFLOW_TYPE_LIMIT_LAST_"
                + typeId + "_";
        String keyLastNum = "spinner.InfoType.KEY_SPINNER_INFOFLOW_TYPE_SENDED_NUM_LAST_"
                + typeId + "_";
        if (!TextUtils.isEmpty(accountId)) {
            keyLimit = new StringBuilder(keyLimit).append(accountId)
                    .toString();
            keyLastLimit = new StringBuilder(keyLastLimit)
                    .append(accountId).toString();
            keyNum = new StringBuilder(keyNum).append(accountId)
                    .toString();
            keyLastNum = new StringBuilder(keyLastNum)
                    .append(accountId).toString();
        }
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        String limitDate = PreferenceManager.getDefaultSharedPreferences(
                appContext).getString(keyLastLimit, null);
        int num = sp.getInt(keyLastNum, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(keyNum, num);
        editor.putString(keyLimit, limitDate);
        return editor.commit();
    }

    /**
     * Increments the count when the stored date is today and restarts it at 1 otherwise, always
     * stores todayDate, and saves the previous count and date under the "last" keys for resetType.
     * A stored count of 2 from today becomes 3, and a count of 5 with an older date becomes 1,
     * with 5 kept as last.
     */
    public boolean recordTypeSent(int typeId, String todayDate) {
        String keyLimit = InfoFlowUtil.getLimitTimeKey(typeId);
        String keyNum = InfoFlowUtil.getSendedNumKey(typeId);
        String keyLastLimit = "spinner.InfoType.KEY_SPINNER_INFOFLOW_TYPE_LIMIT_LAST_"
                + typeId + "_";
        String keyLastNum = "spinner.InfoType.KEY_SPINNER_INFOFLOW_TYPE_SENDED_NUM_LAST_"
                + typeId + "_";
        if (!TextUtils.isEmpty(accountId)) {
            keyLimit = new StringBuilder(keyLimit).append(accountId)
                    .toString();
            keyLastLimit = new StringBuilder(keyLastLimit)
                    .append(accountId).toString();
            keyNum = new StringBuilder(keyNum).append(accountId)
                    .toString();
            keyLastNum = new StringBuilder(keyLastNum)
                    .append(accountId).toString();
        }
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        String limitDate = PreferenceManager.getDefaultSharedPreferences(
                appContext).getString(keyLimit, null);
        int num = sp.getInt(keyNum, 0);
        SharedPreferences.Editor editor = sp.edit();
        boolean isToday = InfoFlowUtil.isToday(limitDate);
        if (isToday) {
            editor.putInt(keyNum, num + 1);
        } else {
            editor.putInt(keyNum, 1);
        }
        editor.putString(keyLimit, todayDate);
        editor.putInt(keyLastNum, num);
        editor.putString(keyLastLimit, limitDate);
        return editor.commit();
    }

    /**
     * Sets the count to maxTypeNum with the given date, which makes canShowType return false while
     * that date counts as today. Returns false without writing when the count has already reached
     * the maximum for today.
     */
    public boolean updateTypeLimit(int typeId, String todayDate, int maxTypeNum) {
        String keyLimit = InfoFlowUtil.getLimitTimeKey(typeId);
        String keyNum = InfoFlowUtil.getSendedNumKey(typeId);
        if (!TextUtils.isEmpty(accountId)) {
            keyLimit = new StringBuilder(keyLimit).append(accountId)
                    .toString();
            keyNum = new StringBuilder(keyNum).append(accountId)
                    .toString();
        }
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        int num = sp.getInt(keyNum, 0);
        if (num < maxTypeNum || !InfoFlowUtil.isToday(sp.getString(keyLimit, null))) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(keyLimit, todayDate);
            editor.putInt(keyNum, maxTypeNum);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * 
     * @return whether has notified
     */
    public boolean hasNotifiedInfoflow() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        boolean has = sp.getBoolean(
                new StringBuilder("KEY_HAS_NOTIFY_16_INFOFLOW_NOFITY")
                        .append(accountId).toString(), false);
        return has;
    }

    /**
     * commit writes the flag synchronously under the same per-account key that hasNotifiedInfoflow
     * reads.
     */
    public void setNotified(boolean notified) {
        PreferenceManager
                .getDefaultSharedPreferences(appContext)
                .edit()
                .putBoolean(
                        new StringBuilder(
                                "KEY_HAS_NOTIFY_16_INFOFLOW_NOFITY").append(
                                accountId).toString(), notified).commit();
    }
}
