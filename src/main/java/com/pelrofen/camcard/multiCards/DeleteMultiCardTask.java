/*
 * Deletes one of the account's cards in the background and hands 1 on success or -1 on failure to
 * a callback on the main thread. onPreExecute shows a progress dialog that cannot be cancelled.
 * doInBackground asks the server to delete the ecard, and only when ret is 0 does it change local
 * data: it drops the contact id from the multi-card id list, sets the joined list on the current
 * account entity, deletes the contact row and rewrites its data rows. onPostExecute closes the
 * dialog and passes the result on.
 */
package com.pelrofen.camcard.multiCards;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.provider.AccountsHelper;
import app.provider.ContactsDataHelper;
import app.provider.ContactsHelper;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.cardinfo.CardInfoHelper;
import com.pelrofen.camcard.fragment.ProgressDialogFragment;
import com.pelrofen.database.entitys.AccountsEntity;
import com.pelrofen.database.entitys.ContactsData;

import java.util.List;

/**
 * 多名片删除任务
 */
public class DeleteMultiCardTask extends AsyncTask {
    private Context context = null;
    private ProgressDialogFragment progressDialog = null;
    /**
     * A value of -1 means no card, so doInBackground skips the server call and returns -1.
     */
    private long cardId = -1;
    private String ecardId;// 删除的接口是依据 realEcardID
    private CardInfoHelper.ResultCallback callback = null;

    public DeleteMultiCardTask(Context context, long id, String realEcardId, CardInfoHelper.ResultCallback callBack) {
        this.context = context;
        this.cardId = id;
        this.ecardId = realEcardId;
        this.callback = callBack;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        int ret = -1;
        if (cardId != -1) {
            // Local data changes only after the server returns ret 0, so a failed request leaves
            // the list and the database as they were.
            if (TeamApi.postEcardAction("delete_ecard", ecardId).ret == 0) {
                List<Long> personIds = Util.getMultiCardIds(context);
                // Only the first match is removed, and the break stops the loop before removal
                // shifts the indexes. Example: ids [5, 9, 12] with cardId 9 leave [5, 12].
                for (int i = 0; i < personIds.size(); i++) {
                    Long id = personIds.get(i);
                    if (id.equals(cardId)) {
                        personIds.remove(i);
                        break;
                    }
                }
                long cur = BcrApplication.getAppInstance().getCurrentAccount().getId();
                AccountsEntity entity = AccountsHelper.queryById(context, cur);
                if (entity != null) {
                    entity.setCardIds(Util.joinIds(personIds));
                }
                ContactsHelper.delete(cardId, ContactsHelper.CONTENT_URI, context);

                Uri uri = ContentUris.withAppendedId(ContactsDataHelper.PERSON_URI, cardId);
                List<ContactsData> data = ContactsDataHelper.queryByContact(context, cardId, null);
                ContactsDataHelper.replaceAll(context, uri, data);
                ret = 1;
            }
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns an Integer, either 1 or -1.
        Integer res = (Integer) result;

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onResult(res);
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialogFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TITLE, "");
            bundle.putString(Intent.EXTRA_TEXT, "");
            progressDialog.setArguments(bundle);
            progressDialog.setCancelable(false);
            // context must be a FragmentActivity; if it is not, the cast throws, the exception is
            // printed and the task runs with no progress dialog.
            progressDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "DeleteMultiCardTask");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
