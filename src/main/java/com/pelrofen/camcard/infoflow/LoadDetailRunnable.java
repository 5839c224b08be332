package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.tianshu.infoflow.InfoFlowDetailInfo;

class LoadDetailRunnable implements Runnable
{
	final InfoFlowDetailInfoActivity activity;
	LoadDetailRunnable(InfoFlowDetailInfoActivity activity){
		this.activity = activity;
	}
	
	 @Override
	 public void run()
     {
       // Runs off the main thread at background priority (10).
       android.os.Process.setThreadPriority(10);
       InfoFlowDetailInfo localInfoFlowDetailInfo = InfoFlowApi.getInfoFlowDetail(activity.infoId);
       // On failure the entity stays as it was and no refresh is posted.
       if (localInfoFlowDetailInfo.isSuccess())
       {
         activity.entity = localInfoFlowDetailInfo.data;
         activity.runOnUiThread(new DelayedRefreshRunnable(LoadDetailRunnable.this));
       }
     }
}
