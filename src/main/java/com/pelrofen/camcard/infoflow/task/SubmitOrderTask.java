/*
 * Background task that sends the ordered items' ids and a key to the server. Back on the main
 * thread, a non-zero result code leads to a toast: a network error when offline, or a server error
 * only when CCIMPolicy allows it.
 */
package com.pelrofen.camcard.infoflow.task;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.entity.OrderedItem;
import com.pelrofen.tianshu.imhttp.Stoken;

import java.util.ArrayList;

public class SubmitOrderTask extends AsyncTask {

    ArrayList<OrderedItem> orderedItems;
    String key;
    private Context context = null;

    public SubmitOrderTask(Context context,ArrayList<OrderedItem> orderedItems,String key){
        this.context = context;
        this.orderedItems = orderedItems;
        this.key = key;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // The ids keep the list's order, and an empty list sends an empty array.
        String[] ids = new String[orderedItems.size()];
        for(int i = 0;i<orderedItems.size();i++){
            ids[i] = orderedItems.get(i).getId();
        }

        return InfoFlowApi.submitOrder(ids, key);
    }

    @Override
    protected void onPostExecute(Object object) {
        Stoken stoken = (Stoken)object;

        // A ret of 0 counts as success and shows nothing. Network availability is checked again
        // after the call to decide which message applies.
        if (stoken.ret != 0) {
            if (!ChatMediaUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.c_global_toast_network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (CCIMPolicy.shouldShowServerError()) {
                    Toast.makeText(context, R.string.server_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
