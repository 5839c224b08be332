/*
 * Keeps one process-wide ChatCallbacks object that chat code uses to reach host-app services such
 * as contacts, cards, navigation, permissions, files and notifications. The single instance is
 * created when the class loads, and it starts out holding a DefaultChatCallbacks. getCallbacks
 * therefore returns a working object until a host calls setCallbacks to swap in its own
 * implementation. Anyone who keeps the object returned by getCallbacks goes on using the old
 * implementation after a later setCallbacks.
 */
package com.pelrofen.camcard.chat.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.log.EventEntity;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.List;

public class ChatCallbackHolder {

    /**
     * Created eagerly during class initialization, which the JVM runs once, so getInstance needs
     * no lazy check or locking to return the same object each time.
     */
    private static ChatCallbackHolder instance = new ChatCallbackHolder();
	
	/**
	 * The implementation in use; only the constructor and setCallbacks assign it.
	 */
	private ChatCallbacks callbacks;
	
	private ChatCallbackHolder() {
        // Gives the holder a no-op fallback so callers need no null check before the first
        // setCallbacks; the default constructor ignores the holder it is passed.
        callbacks = new DefaultChatCallbacks(this);
	}

    public ChatCallbacks getCallbacks() {
        return callbacks;
    }

    public static ChatCallbackHolder getInstance() {
        return instance;
    }

    /**
     * Takes the argument without checking it, so passing null makes every later getCallbacks
     * return null.
     */
    public void setCallbacks(ChatCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface ChatListener {
	    
	}
	
	/**
	 * Contract between the chat module and its host: queries return values the chat code uses,
	 * void methods ask the host to act, and DefaultChatCallbacks shows the neutral answer each
	 * returns when no host is installed.
	 */
	public interface ChatCallbacks {

        /**
         * The default answers 0 for any input.
         */
        int getMatchLevel(float min, String name,
                String pinyin, int i);

        String getInitial(String string);

        int getErrorCode(int uiCode);

        ContactInfo newContactInfo(long contactId);

        /**
         * The default writes nothing and answers -1.
         */
        long insertContact(VCardEntry vcard, ContentResolver resolver, String accountName);

        long insertTagList(List<String> tagList);

        Intent getJumpIntent(Context context, Const.Enum_Jump_Intent jumpIntent);

        Fragment createFragment(int mNavIndex, int oldPosition);

        SharedCardUrl createSharedCardUrl(Context context, ArrayList<Long> selectedList);

        String getAppKey();

        String getNameByCardId(long cardId);

        String getContactDisplayName(Context context, BaseContactItem listData);

        String resolveUrl(String url);

        /**
         * The default hands back the same list it receives.
         */
        ArrayList<String> filterList(ArrayList<String> msgList);

        void onStatusChanged(long id, int status);

        void handleExchangeCardMsg(Context mContext, RequestExchangeCardMsg exchangeMsg);

        void openUrl(Context holder, String url);

        void openChatPage(AppCompatActivity mActivity, String contactId);

        void openChatPageWithExtras(AppCompatActivity mActivity, String contactId, String nickName, String extra);

        void handleNotification(NotificationList.NotifiMsg notifi);

        void saveLastPosition(String sessionId, int position);

        void uploadEvents(List<EventEntity> eventList, Context context);

        boolean isFriend(long senderCardId, Context context);

        boolean isGroupMember(String sID, Context context);

        boolean hasAllPermissions(String[] string);

        String getLocalUserName();

        String getAvatarUrl(String senderId);

        void onDeleted(long id);

        void copyText(Context context, String content);

        void showErrorMessage(AppCompatActivity activity, String errorMsg);

        void saveTags(ArrayList<String> select);

        void removeTags(ArrayList<String> uids);

        long getCurrentTime();

        void shareText(Context mContext, String msg);

        boolean isDeleted(long id);

        int getMemberCount(long id);

        /**
         * The default answers null, so a caller gets no Activity unless a host implementation is
         * installed.
         */
        Activity getTopActivity();

        /** Returns whether the file went; an Application host answers it with Context.deleteFile. */
        boolean deleteFile(String path);

        Bitmap loadBitmap(String filePath);

        ContactInfo getContactInfo(long contactId);

        void clearCache();

        /**
         * The default answers -1 for any string.
         */
        long parseId(String id);

        int getVersion();

        String getDisplayTime(long time);

        String getSessionId();

        IndustryList getIndustryList();

        void ensureChannel(String key);

        String getAccountId();

        String getCurrentUserId();

        int getStatus();

        void viewCard(long contactId);

        void viewCardForResult(long contactId, int requestCode);

        boolean hasCard(long contactId);

        void openSession(long sessionId);

        void showCompanyInfo(AppCompatActivity activity, String companyName, String companyId, String from);

        void searchCompany(AppCompatActivity activity, String keyword);

        void openPrivateMessage(Activity activity, String groupId);

        void markAsRead(List<String> sequences);

        void deleteByIds(String[] ids);

        boolean checkPermission(long cardId, Activity activity);

        /**
         * Overloaded by key type; a null literal argument binds to the String form, since null
         * cannot convert to long.
         */
        String getSyncCid(long contactId);

        String getSyncCid(String userId);

        long findCardIdByUid(String uid);

        long getCardIdBySyncCids(List<String> syncCids);

        int getCompanyCardCount(long contactId);

        String getVcard(long contactId);

        /**
         * The only method here declared to throw the checked BaseException, so calls through this
         * interface must catch or declare it even though the default never throws.
         */
        String getCardVcf(long contactId) throws BaseException;

        int getCardStatus(long contactId);

        String getCardToken(long contactId);

        /**
         * The default returns -1 without touching either path.
         */
        int compressImage(float maxLong, String picPath, String compPath, int picSize);

        void checkLoginState();

        int getRole();

        Bitmap createQrCode(String content);

        void notifyExchangeUpdated(Context context, String peerId);

        void handleExchangeCompleteMsg(NotificationList.NotifiMsg notifi);

        void refresh();

        /**
         * Asks the IM server for the card exchange state with each of these users; the listener
         * hears the kept states first, then the server's.
         */
        void queryExchangeStatus(Context context, List<String> userIds, ChatHelper.ExchangeStatusListener listener);
    }
}
