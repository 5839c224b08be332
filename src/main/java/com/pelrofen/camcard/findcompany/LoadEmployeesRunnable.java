package com.pelrofen.camcard.findcompany;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.enterpriseinfo.EmployeeListResult;

/** Asks the server for the company's employees off the main thread; the handler shows them. */
class LoadEmployeesRunnable implements Runnable {
    final EmployeelistActivity activity;
    final String phone;

    LoadEmployeesRunnable(EmployeelistActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void run() {
        EmployeeListResult result = TianShuAPI.queryEmployeeList(Util.getLanguageCode(activity), activity.companyId);
        activity.handler.sendMessage(activity.handler.obtainMessage(1001, result));
    }
}
