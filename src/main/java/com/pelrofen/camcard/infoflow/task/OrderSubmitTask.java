/*
 * AsyncTask that sends the ids of the chosen OrderedItems, with an industry id, to the server
 * through InfoFlowApi.getIndustryInfoFlow. On failure it shows a toast from onPostExecute on the
 * main thread. All its input comes from the constructor.
 */
package com.pelrofen.camcard.infoflow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.entity.OrderedItem;
import com.pelrofen.tianshu.imhttp.Stoken;

import java.util.ArrayList;

/**
 * 接口 5219
 * 向服务端提交我感兴趣的内容
 */
public class OrderSubmitTask extends AsyncTask<String, String, Object> {

    private Context context = null;
    ArrayList<OrderedItem> orderedItems;
    String industryId;

    public OrderSubmitTask(Context context, ArrayList<OrderedItem> itemList, String industryId) {
        this.context = context;
        this.orderedItems = itemList;
        this.industryId = industryId;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(String... selfUid) {
        //组装所有需要提交的 内容
        String[] keys = new String[orderedItems.size()];
        // Keys keep the list's order; an empty list sends an empty keys array.
        for (int i = 0; i < orderedItems.size(); i++) {
            keys[i] = orderedItems.get(i).getId();
        }
        //提交我感兴趣的内容
        return InfoFlowApi.getIndustryInfoFlow(keys, industryId);
    }

    @Override
    protected void onPostExecute(Object result) {
        Stoken stoken = (Stoken) result;
        // Any non-zero ret counts as failure. With no network the network-error toast appears.
        // Otherwise the server-error toast appears only while CCIMPolicy.isOnline() is true, and
        // no toast appears when it is false.
        if (stoken.ret != 0) {
            if (!ChatMediaUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            } else if (CCIMPolicy.isOnline()) {
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
