/*
 * Supplies the fallback ChatCallbacks that ChatCallbackHolder installs before any host replaces
 * it. Every void method does nothing. Boolean queries answer false, and object queries mostly
 * answer null. Numeric queries answer 0 or -1 depending on the method. A few methods differ:
 * getInitial works from its argument, newContactInfo builds a fresh object, getAppKey reads
 * ImApplication.defaultPath, filterList returns its input and getDisplayTime returns an empty
 * string. No method keeps state, so one instance can serve any number of calls in any order.
 */
package com.pelrofen.camcard.chat.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ImApplication;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.log.EventEntity;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private, so only code in this package, such as ChatCallbackHolder, can construct it.
 */
class DefaultChatCallbacks implements ChatCallbackHolder.ChatCallbacks {

    /**
     * The holder argument is neither stored nor used.
     */
    DefaultChatCallbacks(ChatCallbackHolder holder) {
        
    }

    @Override
    public int getMatchLevel(float ratio, String namePinYin,
            String keyPinYin, int type) {
        return 0;
    }

    @Override
    public String getInitial(String name) {
        // First UTF-16 unit of the name, or "?" when the name is null or empty; for example,
        // "Alice" gives "A".
        return TextUtils.isEmpty(name) ? "?" : name.substring(0, 1);
    }

    @Override
    public ContactInfo newContactInfo(long id) {
        // Builds a new ContactInfo on each call and ignores the id it is given.
        return new ContactInfo(null);
    }

    @Override
    public String getAppKey() {
        // Reads the static field on every call, so a later change to ImApplication.defaultPath
        // shows up here.
        return ImApplication.defaultPath;
    }

    @Override
    public long insertContact(VCardEntry vcard, ContentResolver resolver, String accountName) {
        // Writes nothing through the resolver and returns -1 instead of a row id.
        return -1;
    }

    @Override
    public long insertTagList(List<String> tagList) {
        return -1;
    }

    @Override
    public Intent getJumpIntent(Context context, Const.Enum_Jump_Intent jumpIntent) {
        return null;
    }

    @Override
    public Fragment createFragment(int index, int position) {
        return null;
    }

    @Override
    public SharedCardUrl createSharedCardUrl(Context context, ArrayList<Long> selectedList) {
        return null;
    }

    @Override
    public String getNameByCardId(long cardId) {
        return null;
    }

    @Override
    public String getContactDisplayName(Context context, BaseContactItem item) {
        return null;
    }

    @Override
    public String resolveUrl(String url) {
        return null;
    }

    @Override
    public ArrayList<String> filterList(ArrayList<String> msgList) {
        // Returns the same list object, not a copy, so later changes by the caller affect both;
        // null passes through unchanged.
        return msgList;
    }

    @Override
    public void onStatusChanged(long contactId, int status) {
        
    }

    @Override
    public void handleExchangeCardMsg(Context context, RequestExchangeCardMsg exchangeMsg) {
    }

    @Override
    public void openUrl(Context context, String url) {
    }

    @Override
    public void openChatPage(AppCompatActivity activity, String contactId) {
        
    }

    @Override
    public void openChatPageWithExtras(AppCompatActivity activity, String contactId, String nickName,
            String extra) {
        
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void handleNotification(NotificationList.NotifiMsg notifi) {
    }

    @Override
    public void saveLastPosition(String sessionId, int position) {
    }

    @Override
    public void uploadEvents(List<EventEntity> eventList, Context context) {
        
    }

    @Override
    public boolean isFriend(long contactId, Context context) {
        // Answers false for every id, so no sender counts as a friend.
        return false;
    }

    @Override
    public boolean isGroupMember(String groupId, Context context) {
        return false;
    }

    @Override
    public boolean hasAllPermissions(String[] permissions) {
        // Answers false for any array, including an empty one.
        return false;
    }

    @Override
    public String getLocalUserName() {
        return null;
    }

    @Override
    public String getAvatarUrl(String contactId) {
        return null;
    }

    @Override
    public void onDeleted(long contactId) {
        
    }

    @Override
    public void copyText(Context context, String content) {
    }

    @Override
    public void showErrorMessage(AppCompatActivity activity, String errorMsg) {
        
    }

    @Override
    public void saveTags(ArrayList<String> select) {
    }

    @Override
    public void removeTags(ArrayList<String> uids) {
    }

    @Override
    public long getCurrentTime() {
        // Returns 0 rather than the clock, so any duration computed from it is measured from the
        // epoch.
        return 0;
    }

    @Override
    public void shareText(Context context, String content) {
        
    }

    @Override
    public boolean isDeleted(long contactId) {
        return false;
    }

    @Override
    public int getMemberCount(long id) {
        // Answers -1 for every id, which differs from the 0 a real empty group would give.
        return -1;
    }

    @Override
    public Activity getTopActivity() {
        return null;
    }

    @Override
    public boolean deleteFile(String path) {
        // Deletes nothing; reports false for every path.
        return false;
    }

    @Override
    public Bitmap loadBitmap(String filePath) {
        return null;
    }

    @Override
    public ContactInfo getContactInfo(long contactId) {
        return null;
    }

    @Override
    public void clearCache() {
        
    }

    @Override
    public long parseId(String id) {
        return -1;
    }

    @Override
    public String getDisplayTime(long time) {
        // Returns an empty string rather than null, so calling String methods on the result does
        // not throw.
        return "";
    }

    @Override
    public String getSessionId() {
        return null;
    }

    /**
     * Maps every code to -1.
     */
    @Override
    public int getErrorCode(int reqCode) {
        return -1;
    }

    @Override
    public IndustryList getIndustryList() {
        return null;
    }

    @Override
    public void ensureChannel(String key) {
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getCurrentUserId() {
        return null;
    }

    @Override
    public int getStatus() {
        // 0: not logged in to the chat server.
        return 0;
    }

    @Override
    public void viewCard(long contactId) {
    }

    @Override
    public void viewCardForResult(long contactId, int requestCode) {
    }

    @Override
    public boolean hasCard(long contactId) {
        return false;
    }

    @Override
    public void openSession(long sessionId) {
    }

    @Override
    public void showCompanyInfo(AppCompatActivity activity, String companyName, String companyId,
            String from) {
    }

    @Override
    public void searchCompany(AppCompatActivity activity, String keyword) {
    }

    @Override
    public void openPrivateMessage(Activity activity, String groupId) {
    }

    @Override
    public void markAsRead(List<String> sequences) {
    }

    @Override
    public void deleteByIds(String[] ids) {
    }

    @Override
    public boolean checkPermission(long cardId, Activity activity) {
        return false;
    }

    @Override
    public String getSyncCid(long contactId) {
        return null;
    }

    @Override
    public String getSyncCid(String userId) {
        return null;
    }

    @Override
    public long findCardIdByUid(String uid) {
        return -1;
    }

    @Override
    public long getCardIdBySyncCids(List<String> syncCids) {
        return -1;
    }

    @Override
    public int getCompanyCardCount(long contactId) {
        return 0;
    }

    @Override
    public String getVcard(long contactId) {
        return null;
    }

    /**
     * The throws clause is dropped here, so direct calls on this class need no handler, while
     * calls through ChatCallbacks still do.
     */
    @Override
    public String getCardVcf(long contactId) {
        return null;
    }

    @Override
    public int getCardStatus(long contactId) {
        return 0;
    }

    @Override
    public String getCardToken(long contactId) {
        return null;
    }

    @Override
    public int compressImage(float maxLong, String picPath, String compPath, int picSize) {
        // -1: not compressed here, so the caller compresses the picture itself.
        return -1;
    }

    @Override
    public void checkLoginState() {
    }

    @Override
    public int getRole() {
        // Answers 0 for the role whatever the login state.
        return 0;
    }

    @Override
    public Bitmap createQrCode(String content) {
        return null;
    }

    @Override
    public void notifyExchangeUpdated(Context context, String peerId) {
    }

    @Override
    public void handleExchangeCompleteMsg(NotificationList.NotifiMsg notifi) {
    }

    @Override
    public void refresh() {
    }

    /**
     * The listener is never called, so code that waits for exchange states gets no callback at
     * all.
     */
    @Override
    public void queryExchangeStatus(Context context, List<String> userIds, ChatHelper.ExchangeStatusListener listener) {
    }
}
