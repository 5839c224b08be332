/*
 * Background job that FirebaseCommonMessagingService enqueues. It only logs and reports success
 * with empty output data.
 */
package com.pelrofen.firebase;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        return ListenableWorker.Result.success(Data.EMPTY);
    }

}
