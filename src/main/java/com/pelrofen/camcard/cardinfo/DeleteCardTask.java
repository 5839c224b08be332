/*
 * Deletes one saved card on a background thread while a non-cancellable progress dialog is shown.
 * It reads the card's cardtype, sync_cid and ecardid and looks for a matching friend row. With no
 * friend, the card's local data is removed at once. Otherwise BlockedIMApi.markRead is called with
 * the friend id, and on ret 0 the friend is removed from chat; then the card is deleted locally,
 * or for an e-card synced via ECardSyncHelper. When the result is 0, related robot and card-update
 * messages are cleared, and onPostExecute dismisses the dialog and passes the result code to the
 * listener.
 */
package com.pelrofen.camcard.cardinfo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;
import com.pelrofen.camcard.capture.TextDialogFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.NoteUtil;

import java.io.File;

public class DeleteCardTask extends AsyncTask {

    /**
     * Receives 0 when the card had no friend or markRead succeeded, otherwise the ret of the
     * markRead response.
     */
    public interface OnDeleteListener {
        public void onResult(int ret);
    }

    private Context context = null;
    private TextDialogFragment progressDialog = null;
    private long contactId = -1;
    /**
     * ecardId and syncCid are filled in doInBackground and read again at the end to clear
     * messages. For a given card, at most one of them is set.
     */
    private String ecardId = null;
    private String syncCid = null;
    private OnDeleteListener resultListener = null;

    public DeleteCardTask(Context context, long contactId, OnDeleteListener listener) {
        this.context = context;
        this.contactId = contactId;
        this.resultListener = listener;
    }

    /**
     * A non-empty eCardId is matched against user_id on rows without a sync_cid; otherwise syncCid
     * is matched. Both queries restrict type to 0. Returns data1 of the first match, or null when
     * nothing matches or the query returns null.
     */
    private String getFriendTableId(ContentResolver resolver, String eCardId, String syncCid ) {
        String[] projection = new String[]{ "data1" };
        String friendId = null;
        Cursor cusr = null;
        if (!TextUtils.isEmpty(eCardId)) {
            cusr = resolver.query(CardContract.Friend.CONTENT_URI,
                    projection, "user_id=? AND type =? AND sync_cid IS NULL",
                    new String[]{ eCardId, String.valueOf(0)},
                    null);
        } else {
            cusr = resolver.query(CardContract.Friend.CONTENT_URI,
                    projection, "sync_cid=? AND type =?",
                    new String[]{syncCid, String.valueOf(0)},
                    null);
        }

        if (cusr != null) {
            if (cusr.moveToFirst()) {
                friendId = cusr.getString(0);
            }
            cusr.close();
        }
        AppUtils.logVerbose("getFriendTableId id >>>> ", friendId, "DeleteCardTask");
        return friendId;
    }

    @Override
    protected Object doInBackground( Object[] params ) {
        Context context = this.context;
        long contactId = this.contactId;

        ContentResolver resolver = context.getContentResolver();

        String[] projection = new String[]{
                "cardtype",
                "sync_cid",
                "ecardid"
        };

        Cursor cursor = resolver.query(CardContract.Cards.CONTENT_URI,
                projection,
                "_id=" + contactId,
                null,
                null);

        String friendId = null;
        int chatGroupCardType;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                chatGroupCardType = cursor.getInt(0);
                // A non-zero cardtype is handled as an e-card keyed by ecardid. Type 0 is keyed by
                // sync_cid, and ecardId is cleared so later steps take the local-delete path.
                if (chatGroupCardType != 0) {
                    ecardId = cursor.getString(2);
                    friendId = getFriendTableId(resolver, ecardId, null);
                } else {
                    syncCid = cursor.getString(1);
                    friendId = getFriendTableId(resolver, null, syncCid);
                    ecardId = null;
                }
            }
            cursor.close();
        }

        // ret stays 0 when there is no friend, so the message cleanup below still runs. A non-zero
        // markRead result leaves the card and its messages in place.
        int ret = 0;
        if (TextUtils.isEmpty(friendId)) {
            //没有好友id，直接删除
            DeleteCardTask.deleteCardData(this.contactId, context);
        } else{
            Stoken response = BlockedIMApi.markRead(friendId);
            ret = response.ret;
            if (response.ret == 0) {
                ChatHelper.removeFriend(context, friendId);
                // An e-card's row is not deleted here; syncLocalCard handles its local record
                // instead.
                if (TextUtils.isEmpty(ecardId)) {
                    DeleteCardTask.deleteCardData(this.contactId, context);
                } else {
                    ECardSyncHelper.syncLocalCard(context, ecardId);
                }
            }
        }

        if (ret == 0) {
            //删除新名片及名片变化消息
            // The e-card's new card (type 7) and card change (type 2) messages are MessageUtil's
            // deleteVcfMessages/deleteRobotMessages (deleteECardMessages stood nowhere); a type-0
            // card has no ecardId, so it has none of them.
            if (!TextUtils.isEmpty(ecardId)) {
                MessageUtil.deleteRobotMessages(context, ecardId);
                MessageUtil.deleteVcfMessages(context, ecardId);
            }
            // For an e-card, syncCid is null, and these calls receive null for that argument.
            RobotMessageUtil.deleteCardUpdateMessage(context, syncCid);
            RobotMessageUtil.deleteMessagesByData7(context,
                    ChatHelper.getUserIdByCardId(context, contactId), syncCid);
        }

        return ret;
    }

    @Override
    protected void onPostExecute( Object result ) {
        // doInBackground always returns a boxed int, so this cast holds.
        Integer ret = (Integer) result;
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resultListener != null) {
            resultListener.onResult(ret);
        }
    }

    /**
     * The context given to the constructor must be a FragmentActivity for the dialog to appear.
     * Otherwise the cast throws, the exception is logged, and the task runs without a dialog.
     */
    @Override
    protected void onPreExecute() {
        try {
            if (progressDialog == null) {
                progressDialog = new TextDialogFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TITLE, "");
            bundle.putString(Intent.EXTRA_TEXT, "");
            progressDialog.setArguments(bundle);
            progressDialog.setCancelable(false);
            progressDialog.show(((FragmentActivity)context).getSupportFragmentManager(),
                    "LOGIN_Progress");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a contact's local data in this order: update markers, messages, notes, relationship
     * rows, then image files, and finally sets the sync state. Image paths come from the data2
     * column of rows with content_mimetype 12 or 13. Only the file-name part of each path is
     * passed to the image sync folder.
     */
    public static void deleteCardData(long contactId, Context context) {
        //清除未读新名片
        CardUpdateHelper.clearCardUpdate(context, contactId);

        MessageUtil.deleteCardRelatedMessages(context, contactId);

        //删除关联的备忘录
        NoteUtil.deleteNotesByContact(context, contactId);
        //删除关系行
        DeleteCardTask.deleteContactRows(context, contactId);
        //清除图片
        ContactSyncUtil.FileSyncFolder imageSync = new ContactSyncUtil.ImageSync(context);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(CardContract.ContactsDataColumns.PERSON_URI, contactId);
        final Cursor cursor = resolver.query(uri, new String[] { //
                "data2" }, //
                "content_mimetype=12 OR content_mimetype=13", //
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    imageSync.deleteFileLocal(file.getName());
                }
            }
            cursor.close();
        }

        // 本地删除
        ProviderSyncHelper.updateSyncState(context.getApplicationContext(), contactId,
                2, true);
    }

    /**
     * Deletes every relationship row whose contact_id equals the given id. Matching no rows is not
     * an error.
     */
    public static void deleteContactRows(Context context, long mContactId) {
        String[] whereArgs = new String[]{
                String.valueOf(mContactId)
        };
        context.getContentResolver().delete(CardContract.RelationshipColumns.CONTENT_URI,
                "contact_id=?", whereArgs);
    }
}
