/*
 * WorkManager job that only writes a debug log line and reports success, reading no input data.
 */
package com.fenvilia;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker
{
    public MyWorker(@NonNull Context appContext, @NonNull WorkerParameters params)
    {
        super(appContext, params);
    }

    @Override
    @NonNull
    public ListenableWorker.Result doWork(){
        // Returning success tells WorkManager not to retry this run.
        Dlog.d("k.c.h9","Performing long running task in scheduled job");
//Indicate whether the work finished successfully with the Result
        return ListenableWorker.Result.success();
    }
}
