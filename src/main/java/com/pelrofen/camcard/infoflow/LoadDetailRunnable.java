/*
 * Loads a post's detail off the UI thread by the activity's infoId and attaches the poster's
 * company or contact info. It then stores the post in the activity and schedules a refresh on the
 * UI thread. Nothing happens when the request fails.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.CompanyInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowDetailInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class LoadDetailRunnable implements Runnable
{
	final InfoFlowDetailInfoActivity activity;
	LoadDetailRunnable(InfoFlowDetailInfoActivity activity){
		this.activity = activity;
	}
	
	 @Override
	 public void run()
     {
       // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps this network work below
       // the UI thread.
       android.os.Process.setThreadPriority(10);
       InfoFlowDetailInfo localInfoFlowDetailInfo = InfoFlowApi.getInfoFlowDetail(activity.infoId);
       if (localInfoFlowDetailInfo.isSuccess())
       {
         InfoFlowList.InfoFlowEntity loaded = localInfoFlowDetailInfo.data;
         // The server's post names its poster by id alone; the poster is read as the list's rows read it.
         if (loaded != null) {
           if (loaded.getUserType() == InfoFlowList.InfoFlowEntity.TYPE_COMPANY) {
             Object company = InfoFlowUtil.getCompanyInfoObjects(loaded.corp_id, false, false).data;
             // A lookup that returns anything other than the expected type leaves the poster info
             // null.
             loaded.setCompanyInfo(company instanceof CompanyInfo ? (CompanyInfo) company : null);
           } else {
             Object user = InfoFlowUtil.getUserInfoObjects(activity, loaded.uid, false, false).data;
             loaded.setUserInfo(user instanceof ContactInfo ? (ContactInfo) user : null);
           }
         }
         // A successful response with null data still replaces the entity and triggers the
         // refresh.
         activity.entity = loaded;
         activity.runOnUiThread(new DelayedRefreshRunnable(LoadDetailRunnable.this));
       }
     }
}
