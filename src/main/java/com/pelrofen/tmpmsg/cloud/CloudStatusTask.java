package com.pelrofen.tmpmsg.cloud;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.mycard.CloudUtil;

/**
 * Start-up refresh of the logged-in account's cloud-check balance (DPS) in the regions where the
 * cloud check costs: CloudUtil.queryDpsBalance fetches it and caches it for getDpsBalance.
 */
public class CloudStatusTask implements Runnable {
    final BcrApplication application;

    public CloudStatusTask(BcrApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        try {
            CloudUtil.queryDpsBalance(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
