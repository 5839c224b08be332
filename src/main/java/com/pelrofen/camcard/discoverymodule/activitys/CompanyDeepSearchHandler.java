/*
 * Turns numbered messages into screen changes on the owning CompanyDeepSearchActivity, reading and
 * writing its fields directly. DeepSearchTimerTask posts 257 on every tick and 264 when the
 * countdown reaches zero. Every other handled code first calls stopSearch, then shows a toast, the
 * result list, a message in noResultView, the limit dialog, or finishes the activity. Because
 * views are touched, this handler has to be bound to the main looper.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.enterpriseinfo.CheckSearchResult;

class CompanyDeepSearchHandler extends Handler {

    /*package*/ final CompanyDeepSearchActivity activity;

    CompanyDeepSearchHandler(CompanyDeepSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 257: {
                // Integer division drops the remainder, so 9500 ms left shows as "9s".
                activity.countDownView.setText((activity.countDownMillis / 1000) + "s");
            } break;

            case 258: {
                activity.stopSearch();
                Toast.makeText(activity, R.string.cc_661_deep_search_server_error, Toast.LENGTH_SHORT).show();
            } break;
            case 259: {
                activity.stopSearch();
                // The sender must put an Integer in obj, because unboxing a null throws
                // NullPointerException.
                int status = (Integer)(msg.obj);
                // Status 200 shows the no-result toast and hides both the list and the message
                // view. Status 201 leaves the screen. Any other status shows the in-progress text.
                if (status == 200) {
                    Toast.makeText(activity, R.string.cc_661_deep_search_no_result, Toast.LENGTH_SHORT).show();
                    activity.resultList.setVisibility(View.GONE);
                    activity.noResultView.setVisibility(View.GONE);
                } else if (status == 201) {
                    // The flag is set before finishWithResult runs.
                    activity.resultChanged = true;
                    activity.finishWithResult();
                } else {
                    activity.resultList.setVisibility(View.GONE);
                    activity.noResultView.setText(R.string.cc_661_deep_search_ing);
                    activity.noResultView.setVisibility(View.VISIBLE);
                }
            } break;

            case 260: {
                activity.stopSearch();
                activity.showSearchLimitDialog();
            } break;

            case 261: {
                activity.resultChanged = true;
                activity.stopSearch();
                // For 261, obj must be an array of company info. A null array keeps the old
                // results but still shows the list.
                CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo[] list = (CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo[]) msg.obj;
                if (list != null) {
                    // The list is cleared first, so each 261 replaces the previous results instead
                    // of appending to them.
                    activity.searchResults.clear();
                    for (CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo info : list) {
                        activity.searchResults.add(info);
                    }
                    activity.resultAdapter.notifyDataSetChanged();
                }
                activity.resultList.setVisibility(View.VISIBLE);
                activity.noResultView.setVisibility(View.GONE);
            } break;

            case 262: {
                activity.stopSearch();
                Toast.makeText(activity, R.string.cc_661_deep_search_server_error, Toast.LENGTH_SHORT).show();
                // Does the same as 258, but also hides both the list and the message view.
                activity.resultList.setVisibility(View.GONE);
                activity.noResultView.setVisibility(View.GONE);
            } break;

            case 263: {
                activity.stopSearch();
                Toast.makeText(activity, R.string.cc_661_deep_search_no_result, Toast.LENGTH_SHORT).show();
                activity.resultList.setVisibility(View.GONE);
                activity.noResultView.setVisibility(View.GONE);
            } break;

            case 264: {
                activity.stopSearch();
                // Unlike 263, no toast appears here; the temporary no-result text is shown in
                // place of the list.
                activity.resultList.setVisibility(View.GONE);
                activity.noResultView.setText(R.string.cc_661_deep_search_no_result_temp);
                activity.noResultView.setVisibility(View.VISIBLE);
            } break;

            default:
                break;
        }
    }
}
