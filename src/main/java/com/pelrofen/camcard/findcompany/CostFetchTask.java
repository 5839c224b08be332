/*
 * Fetches the user's entitlement expiry on a worker thread, stores it in
 * CostDialogFragment.cacheExpiry in milliseconds, dismisses the fragment's progress dialog and
 * sends the given request code to the fragment's handler.
 */
package com.pelrofen.camcard.findcompany;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.tianshu.TianShuAPI;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

class CostFetchTask implements Runnable {

    final CostDialogFragment fragment;
    final int what;
    CostFetchTask(CostDialogFragment fragment, int what){
        this.fragment = fragment;
        this.what = what;
    }

    @Override
    public void run() {
        //获取到期时间
        BcrApplication app = (BcrApplication) fragment.getActivity().getApplication();
        String userid = app.getUserId(app);
        String appkey = DiscoveryApplication.hostApp.getAppKey();
        ByteArrayOutputStream output = null;
        // Defaults to 1, a time already past, so an empty response or any failure counts as
        // expired.
        long cacheExpiry = 1;
        try{
            output = new ByteArrayOutputStream();
            TianShuAPI.queryProperty(appkey, "" , output , userid);
            String response = new String(output.toByteArray());
            if(!TextUtils.isEmpty(response)){
                JSONObject object = new JSONObject(response);
                // The expiry is read in seconds and converted to milliseconds, e.g. 5 becomes
                // 5000.
                cacheExpiry = object.getLong("expiry") * 1000;
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            com.pelrofen.camcard.Util.closeQuietly(output);
        }

        //更新cacheExpiry的时间戳,单位毫秒
        CostDialogFragment.cacheExpiry = cacheExpiry;
        if( fragment.progressDialog != null){
            fragment.progressDialog.dismiss();
        }
        // Sent last, so the handler always sees the updated cacheExpiry.
        fragment.mHandler.sendEmptyMessage(what);
    }
}
