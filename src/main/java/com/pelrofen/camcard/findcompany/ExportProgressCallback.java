package com.pelrofen.camcard.findcompany;

import com.pelrofen.tianshu.enterpriseinfo.EmployeeItem;

/** Sends an exchange request with its message to an employee, off the main thread. */
class ExportProgressCallback implements Runnable {
    final EmployeelistActivity activity;
    final EmployeeItem item;
    final String msg;

    ExportProgressCallback(EmployeelistActivity activity, EmployeeItem item, String msg) {
        this.activity = activity;
        this.item = item;
        this.msg = msg;
    }

    @Override
    public void run() {
        activity.requestExchange(item, msg);
    }
}
