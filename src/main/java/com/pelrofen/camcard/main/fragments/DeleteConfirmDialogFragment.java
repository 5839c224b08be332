/*
 * Asks the user to confirm removing the card row ids passed in the "cards" argument, then deletes
 * them on an AsyncTask. The title and the plural message depend on whether the user is logged in,
 * and the positive button is wired to a ConfirmClickListener that holds the ids. startDelete
 * launches DeleteCardsTask, which queries the cards and handles each one by its card type. For
 * each card it removes local data, queues sync operations or calls the IM and ecard helpers, and
 * reports progress into the ProgressDialogFragment held in the shared progressDialog field. At the
 * end the task applies the batch, tells the RemoveGroupListener, and shows a toast counting the
 * untouched cards if there is no network.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.NoteUtil;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.util.ArrayList;

public class DeleteConfirmDialogFragment extends DialogFragment {

    /**
     * Set by showProgressDialog and set back to null in onPostExecute; it stays null for
     * single-card deletes, because showProgressDialog returns early then.
     */
    ProgressDialogFragment progressDialog;
    /**
     * Optional; when set, it gets onTaskFinished after each delete task, whether the batch
     * succeeded or failed.
     */
    private RemoveGroupListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "cards" argument must hold an ArrayList of Long row ids; the size calls below depend
        // on it being present.
        ArrayList<Long> cards = (ArrayList<Long>) getArguments().getSerializable("cards");
        int from = getArguments().getInt("from", 0);
        int title = R.string.confirm_delete_title;
        int text = R.plurals.cc_7_12_5_delete_cloud_card_tip;
        // Logged-out users get the tips title and the local-card plural text instead of the
        // confirm title and cloud-card text.
        if (Util.isNotLoggedIn(getActivity())) {
            title = R.string.c_text_tips;
            text = R.plurals.cc_7_12_5_delete_local_card_tip;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // The count is passed twice, once to choose the plural form and once as the format
        // argument, e.g. 3 ids pick the plural form and show 3.
        builder.setMessage(getResources().getQuantityString(text, cards.size(), cards.size()));
        builder.setPositiveButton(R.string.c_text_unbind_confirm,
                new ConfirmClickListener(this, cards));
        // A null listener means cancel only closes the dialog and nothing is deleted.
        builder.setNegativeButton(R.string.button_cancel, null);
        return builder.create();
    }

    public void setListener(RemoveGroupListener listener) {
        this.listener = listener;
    }

    /**
     * The confirm dialog is handed to the task so onPostExecute can dismiss it once the work ends;
     * getActivity() supplies the context used for queries and toasts.
     */
    void startDelete(ArrayList<Long> cards, DialogInterface dialogInterface) {
        DeleteCardsTask task = new DeleteCardsTask(cards, getActivity(), dialogInterface);
        task.execute();
    }

    /**
     * deletedCount counts every card of type 0, and skippedCount counts those type-0 cards that
     * had a relation id but no network. onPostExecute combines both to find how many cards were
     * left untouched offline.
     */
    class DeleteCardsTask extends AsyncTask<Void, Integer, Boolean> {
        private ArrayList<Long> cardIds;
        private Context context;
        private DialogInterface dialog;
        private int deletedCount = 0;
        private int skippedCount = 0;

        public DeleteCardsTask(ArrayList<Long> cardIds, Context context, DialogInterface dialog) {
            this.cardIds = cardIds;
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ContentResolver cr = context.getContentResolver();

            int count = cardIds.size();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(count);
            ArrayList<String> sync_ids = new ArrayList<>(count);

            // Builds the comma-separated list for the IN clause, e.g. ids 4, 9, 12 give "4,9,12"
            // and a selection of "_id IN (4,9,12)".
            StringBuilder sb = new StringBuilder();
            for (Long id : cardIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }

            // query cards
            String[] projection = {
                    "_id",
                    "cardtype",
                    "sync_cid",
                    "ecardid"};
            String selection = new StringBuilder()
                    .append("_id IN (")
                    .append(sb.toString()).append(")").toString();
            // A null cursor skips all per-card work, but the batch and message cleanup below still
            // run, with empty lists.
            Cursor cursor = cr.query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection, selection, null, null);
            if (cursor != null) {
                // index is 1-based and is published after each row, so it climbs to the row count
                // and matches the MAX of cardIds.size() given to the progress dialog.
                int index = 0;
                while (cursor.moveToNext()) {
                    ++index;
                    long id = cursor.getLong(0);
                    int cardType = cursor.getInt(1);
                    // Type-0 cards are matched to a friend row through their sync_cid (column 2);
                    // all other types are matched through ecardid (column 3) used as the user id.
                    if (cardType == 0) {
                        deletedCount++;
                        String syncId = cursor.getString(2);
                        sync_ids.add(syncId);
                        String relationId = findRelationId(false, syncId, cr);
                        Util.info("DeleteConfirmDialogFragment", "relationId " + relationId + "  BlockedIMAPI.deleteEcardRelation\uff085018\uff09 id = " + id);
                        // With a relation id, the card is deleted only while the network is
                        // available, otherwise it is counted in skippedCount and left as is.
                        // Without a relation id, it is deleted locally whatever the network state.
                        if (!TextUtils.isEmpty(relationId)) {
                            if (Util.isNetworkAvailable(context)) {
                                deleteLocalData(context, cr, id);
                                // Only non-null sync operations join the batch that is applied
                                // after the loop.
                                ContentProviderOperation op = ProviderSyncHelper.buildSyncOperation(context, id, 2, true);
                                if (op != null) {
                                    operations.add(op);
                                }
                                // A failure of markRead is ignored; the local data is already
                                // deleted and the operation is already queued.
                                try {
                                    BlockedIMApi.markRead(relationId);
                                } catch (Exception e) {
                                }
                            } else {
                                skippedCount++;
                            }
                        } else {
                            deleteLocalData(context, cr, id);
                            ContentProviderOperation op = ProviderSyncHelper.buildSyncOperation(context, id, 2, true);
                            if (op != null) {
                                operations.add(op);
                            }
                        }
                    } else {
                        // Cards of other types are processed only with network; offline they are
                        // neither changed nor counted, so they count toward the offline toast.
                        if (Util.isNetworkAvailable(context)) {
                            try {
                                String uid = cursor.getString(3);
                                String relationId = findRelationId(true, uid, cr);
                                Util.info("DeleteConfirmDialogFragment", "relationId " + relationId + "  BlockedIMAPI.deleteEcardRelation\uff085018\uff09 id = " + id + " uid = " + uid);
                                // result starts at 0, so a card with no relation id still goes to
                                // syncLocalCard. With a relation id, the friend is removed and the
                                // card synced only when the returned ret is 0.
                                int result = 0;
                                if (!TextUtils.isEmpty(relationId)) {
                                    Stoken stoken = BlockedIMApi.markRead(relationId);
                                    if (stoken.ret == 0) {
                                        ChatHelper.removeFriend(context, relationId);
                                    }
                                    result = stoken.ret;
                                    Util.info("DeleteConfirmDialogFragment", "result = " + result);
                                }
                                if (result == 0) {
                                    ECardSyncHelper.syncLocalCard(context, uid);
                                }
                            } catch (Exception e) {
                                // Any exception for this card is printed and the loop moves on to
                                // the next row.
                                e.printStackTrace();
                            }
                        }
                    }
                    // Progress is published for every row, whichever branch handled it.
                    publishProgress(index);
                }
                cursor.close();
            }

            Util.d("DeleteConfirmDialogFragment", "delete " + count + " cards! sync_ids=" + sync_ids.size());
            // Any exception here is logged and the task returns false. Because applyBatch runs
            // last, a failure in requestAutoSync or deleteCardUpdateMessages leaves the queued
            // operations unapplied.
            try {
                if (Util.isNetworkAvailable(context)) {
                    ProviderSyncHelper.requestAutoSync(context);
                }
                RobotMessageUtil.deleteCardUpdateMessages(context, sync_ids);
                cr.applyBatch(ProviderSyncHelper.authority, operations);
            } catch (Exception ex) {
                Util.error("DeleteConfirmDialogFragment", "delete cards fail,error msg:" + ex.getMessage(), ex);
                return false;
            }
            // true is also returned when the cursor was null.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // all finished
            try {
                // Exceptions from dismissing the confirm dialog are swallowed so the cleanup below
                // still runs.
                dialog.dismiss();
            } catch (Exception ex) {}

            // dismissAllowingStateLoss avoids the state-loss exception if the task ends after the
            // host has saved its state.
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }

            // The listener is told regardless of the Boolean result.
            if (listener != null) {
                listener.onTaskFinished();
            }
            // The offline toast is shown only when there is no network at finish time and the
            // context is a non-finishing Activity.
            if (!Util.isNetworkAvailable(this.context)){
                if(context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if(!activity.isFinishing()){
                        // Type-0 cards were all counted in deletedCount, so this equals the
                        // other-type cards plus the skipped type-0 cards. E.g. 5 ids, 3 of type 0
                        // with 1 skipped: 5 - 3 + 1 = 3, which shows the formatted toast with 3.
                        int deletingCardsCount = cardIds.size() - deletedCount + skippedCount; //需要显示的操作过的卡片数量
                        // When every card was untouched, 1 card gets the single-card text and more
                        // get the all-cards text; a count of 0 shows no toast.
                        if (deletingCardsCount == cardIds.size()) {
                            if(deletingCardsCount == 1){
                                AppUtils.showToastWithContext(activity, R.string.cc_ecard_delete_single_card_no_connection_tips, activity, Toast.LENGTH_SHORT);
                            } else if (deletingCardsCount > 1){
                                AppUtils.showToastWithContext(activity, R.string.cc_ecard_delete_all_ecard_no_connection_tips, activity, Toast.LENGTH_SHORT);
                            }
                        } else if(deletingCardsCount > 0) {
                            AppUtils.showFormattedToast(activity, R.string.cc_ecard_delete_multiple_cards_no_connection_tips, new Object[]{deletingCardsCount}, activity, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; for one card showProgressDialog
            // returns at once, so no progress window appears.
            DeleteConfirmDialogFragment.this.showProgressDialog(cardIds.size(),
                    getString(R.string.remove_ing));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int num = values[0];
            // Both checks are needed: single-card deletes never create the dialog fragment, and
            // its ProgressDialog2 exists only after onCreateDialog has run.
            if (progressDialog != null && progressDialog.progress != null) {
                progressDialog.progress.setProgress(num);
            }
        }

        /**
         * Clears update records, messages and notes for the card, then deletes the local image
         * files named in its data rows whose content_mimetype is 12 or 13, passing only the file
         * name to ImageSync.
         */
        private void deleteLocalData(Context ctx, ContentResolver cr, long id) {
            CardUpdateHelper.onCardDeleted(ctx, id);
            MessageUtil.deleteCardRelatedMessages(ctx, id);
            NoteUtil.deleteNotesByContact(ctx, id);

            ContactSyncUtil.FileSyncFolder imageSync = new ContactSyncUtil.ImageSync(ctx);
            Cursor cursor = cr.query(ContentUris.withAppendedId(
                            ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                            id),
                    new String[]{
                            "data2",
                            "contact_id"},
                    "content_mimetype=12 OR content_mimetype=13", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with an empty path are skipped.
                    if (!TextUtils.isEmpty(path)) {
                        new File(path);
                        imageSync.deleteFileLocal(Util.getFileName(path));
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Does nothing when there is a single card. The existing fragment is reused, and if it is
     * already added the arguments are not reset and it is not shown a second time.
     */
    void showProgressDialog(int max, String title) {
        if (max == 1) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        if (progressDialog.isAdded()) {
        } else {
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putInt("MAX", max);
            progressDialog.setArguments(args);
            // Not cancelable, so the user cannot close the progress window while the delete runs.
            progressDialog.setCancelable(false);
            progressDialog.show(getFragmentManager(), "PROGRESS");
        }
    }

    /**
     * Builds a ProgressDialog2 from the TITLE and MAX arguments set in showProgressDialog.
     * dismiss() is routed to dismissAllowingStateLoss.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        ProgressDialog2 progress;

        @Override
        public void dismiss() {
            dismissAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            progress = new ProgressDialog2(getActivity());
            progress.setCancelable(false);
            progress.setStyle(1);
            Bundle args = getArguments();
            String title = args.getString("TITLE");
            int max = args.getInt("MAX");
            progress.setTitle(title);
            progress.setMax(max);
            return progress;
        }
    }

    /**
     * Returns data1 of the first matching friend row of type 0, or null when there is no row or no
     * cursor. For uid lookups, only rows whose sync_cid is NULL match. The key is bound as a
     * selection argument.
     */
    private String findRelationId(boolean isUid, String key, ContentResolver cr) {
        String[] projection = new String[] {
                "data1",
        };
        String selection = isUid ?
                "user_id=? AND type=0 AND sync_cid IS NULL" :
                "sync_cid=? AND type=0";
        Cursor cursor = cr.query(CardContract.Friend.CONTENT_URI,
                projection, selection, new String[]{key}, null);
        String id = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
            cursor.close();
        }
        Util.d("DeleteConfirmDialogFragment", "id >>>> " + id);
        return id;
    }

    /**
     * Builds the same kind of progress window as ProgressDialogFragment from the TITLE and MAX
     * arguments, but calls setProgressStyle and keeps the dialog in progressDialog.
     */
    public static class ProgDialog extends DialogFragment {
        ProgressDialog2 progressDialog;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            progressDialog = new ProgressDialog2(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(1);
            Bundle args = getArguments();
            String title = args.getString("TITLE");
            int max = args.getInt("MAX");
            progressDialog.setTitle(title);
            progressDialog.setMax(max);
            return progressDialog;
        }

        @Override
        public void dismiss() {
            dismissAllowingStateLoss();
        }
    }
}
