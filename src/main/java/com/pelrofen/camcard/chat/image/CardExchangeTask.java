/*
 * Records a card exchange with one chat peer as an AsyncTask. onPreExecute shows a blocking
 * progress dialog unless silent. doInBackground gathers the exchange request's ids and names,
 * first from ExchangeStatusCache and otherwise from the Notify table, sends them with
 * BlockedIMApi.saveExchangeRecord and returns its code. onPostExecute dismisses the dialog; on
 * code 0 it stores status 1 for the peer, updates the notify row and broadcasts the change, and
 * then it passes the code to the listener.
 */
package com.pelrofen.camcard.chat.image;


import com.pelrofen.camcard.Util;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import ui.progress.ProgressDialog2;

import org.json.JSONObject;

/**
 * Exchange card in chat
 */
public class CardExchangeTask extends AsyncTask<String, Void, Integer> {
    /**
     * Receives the code from doInBackground: 0 is the value that triggers the success updates, -1
     * means peerId was empty, and any other value comes from the server token or a BaseException.
     */
    public static interface IntCallback {
        void onResult(int ret);
    }
    
    private ProgressDialog2 progressDialog = null;
    private String peerId = null;
    private Context context = null;
    private IntCallback listener = null;
    private boolean silent = false;
    
    public CardExchangeTask(Context context, 
            String peerId, 
            IntCallback listener,
            boolean silent) {
        this.peerId = peerId;
        this.context = context;
        this.listener = listener;
        this.silent = silent;
    }
    
    /**
     * Leaves silent false, so this form always shows the progress dialog.
     */
    public CardExchangeTask(Context context, 
            String peerId, 
            IntCallback listener) {
        this.peerId = peerId;
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    protected Integer doInBackground(String... params) {
        // -1 is returned unchanged when peerId is empty, and all lookups are skipped.
        int ret = -1;
        if (!TextUtils.isEmpty(peerId)) {
            // The peer's phone is resolved from contacts and normalized before being sent.
            String phoneTo = Util.normalizePhone(ChatMediaUtils.resolveContactPhone(context, 
                    null, peerId));
            try {
                String idInStatus = null;
                String cardIdFrom = null;
                String cardFromName = null;
                String myPhone = null;
                
                String cardIdTo = null;
                // These defaults are sent when neither source holds the request: fromType 0,
                // reqSave 1, and null for every other field.
                int fromType = 0;
                int reqSave = 1;
                
                // 先去status中缓存中查找，再去数据表中找
                String myName = ChatHelper.getMyContactInfo().getName();
                String selfUID = ChatHelper.getUserId();
                // The cached status is used only when it carries content; otherwise the Notify
                // table is queried.
                ExchangeStatus status = ExchangeStatusCache.getInstance(context, 
                        selfUID).getStatus(peerId);
                if (status != null 
                        && status.content != null) {
                    cardFromName = status.content.from_name;
                    fromType = status.content.from_type;
                    idInStatus = status.content.id;
                    cardIdTo = status.content.to_vcf_id;
                    if (status.content.content_data != null) {
                        cardIdFrom = status.content.content_data.device_id;
                        myPhone = status.content.content_data.person_id;
                    }
                    reqSave = status.content.req_save;
                } else {
                    // Matches rows of type 10 whose data1 is the peer. Column 0 holds the request
                    // JSON and column 1 (data4) the sender type. Only the first matching row is
                    // read.
                    String mSelection = "type=? AND data1=?";
                    String[] mSelectionArgs = {"10", peerId};
                    String[] mCursorProjection = {"content",
                            "data4"};
                    
                    Cursor notifyCursor = context.getContentResolver().query(CardContract.Notify.CONTENT_URI,
                            mCursorProjection,
                            mSelection,
                            mSelectionArgs,
                            null);
                    
                    if (notifyCursor != null) {
                        if (notifyCursor.moveToFirst()) {
                            String content = notifyCursor.getString(0);
                            fromType = notifyCursor.getInt(1);
                            // Malformed JSON is logged and the defaults are kept, so the record is
                            // still sent.
                            try {
                                RequestExchangeCardMsg exchangReqMsg = new RequestExchangeCardMsg(new JSONObject(content));
                                idInStatus = exchangReqMsg.id;
                                cardIdTo = exchangReqMsg.vcf_id;
                                cardFromName = exchangReqMsg.from_name;
                                if (exchangReqMsg.content_data != null) {
                                    cardIdFrom = exchangReqMsg.content_data.device_id;
                                    myPhone = exchangReqMsg.content_data.person_id;
                                }
                                reqSave = exchangReqMsg.req_save;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            
                        }
                        
                        notifyCursor.close();
                    }
                }
                
                Stoken token = BlockedIMApi.saveExchangeRecord(peerId, 
                        phoneTo,
                        idInStatus,
                        cardIdTo,
                        fromType,
                        cardIdFrom,
                        myPhone,
                        reqSave,
                        cardFromName,
                        myName);
                
                // When saveExchangeRecord throws a BaseException, its code is returned in place of
                // the token's.
                ret = token.ret;
                
            } catch (BaseException e) {
                e.printStackTrace();
                ret = e.code;
            }
        }
        
        return ret;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // Dismiss failures are logged so the status updates and the listener still run.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // With a null context neither the updates nor the listener run.
        if (context != null) {
            if (result.intValue() == 0) {
                // putStatus also rewrites the cache file, and type 10 matches the Notify rows
                // queried in doInBackground.
                ExchangeStatusCache.getInstance(context, ChatHelper.getUserId()).putStatus(peerId, 1);
                
                ChatHelper.updateNotifyStatus(context, 
                        peerId, 
                        10, 
                        0, 
                        1);
                
                ChatCallbackHolder.getInstance().getCallbacks().notifyExchangeUpdated(context, peerId);
            }
            
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }
    
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so the user
        // waits until onPostExecute.
        if (!silent) {
            progressDialog = new ProgressDialog2(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
