/*
 * Serializes the given card keys into an ExportBean as JSON and sends them to the export API for
 * the salesforce target. The outcome is reported by posting what codes to the activity's
 * uiHandler. Code 4 is posted before the request; one of the following codes is then posted: 3 for
 * success, 5 for a limit hit with arg1 set, 7 for ret 2204, or 2 for any other ret, a null reply
 * or an exception.
 */
package com.pelrofen.camcard.cloudsync;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.cloudsync.ExportBean;
import com.pelrofen.tianshu.cloudsync.SalesForceExportInfo;

import java.util.List;

import app.util.AppUtils;

class ExportTask implements Runnable {
    final SalesForceExportCardActivity activity;
    /**
     * Raw list of card keys set as the bean's data with no checks, so an empty list still makes a
     * request.
     */
    final List cards;

    ExportTask(SalesForceExportCardActivity salesForceExportCardActivity, List list) {
        this.activity = salesForceExportCardActivity;
        this.cards = list;
    }

    @Override
    public void run() {
        try {
            activity.uiHandler.sendEmptyMessage(4);
            ExportBean exportBean = new ExportBean();
            exportBean.setData(cards);
            SalesForceExportInfo info = TianShuAPI.exportCards(JSON.toJSONString(exportBean), "salesforce");
            if (info != null) {
                int ret = info.ret;
                if (ret == 0) {
                    // A positive exceed_num means only part of the batch was taken, and arg1
                    // becomes the accepted count. For example, 20 cards with exceed_num 5 gives
                    // 15.
                    if (info.data.exceed_num > 0) {
                        Message message = new Message();
                        message.arg1 = cards.size() - info.data.exceed_num;
                        message.what = 5;
                        activity.uiHandler.sendMessage(message);
                        return;
                    }
                    activity.uiHandler.sendEmptyMessage(3);
                } else if (ret == 2203) {
                    // 2203 is reported as a limit hit with zero cards accepted.
                    Message message2 = new Message();
                    message2.arg1 = 0;
                    message2.what = 5;
                    activity.uiHandler.sendMessage(message2);
                } else if (ret == 2204) {
                    // 2204 sends the handler down its account-expired path.
                    activity.uiHandler.sendEmptyMessage(7);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Export Fail:");
                    sb.append(info.ret);
                    Util.info(SalesForceExportCardActivity.TAG, sb.toString());
                    activity.uiHandler.sendEmptyMessage(2);
                }
            } else {
                activity.uiHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // Network and parsing failures end here as code 2. A null info.data with ret 0 also
            // ends here, because reading exceed_num throws.
            e.printStackTrace();
            StringBuilder builder = AppUtils.newBuilderOf("Export Fail:");
            builder.append(e.toString());
            Util.error(SalesForceExportCardActivity.TAG, builder.toString());
            activity.uiHandler.sendEmptyMessage(2);
        }
    }
}
