/*
 * Handles detail screen messages. 19 makes the like button clickable again, 18 rebinds the detail,
 * and 17 loads the like list into the adapter and the like count. Any other code is ignored.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.tianshu.infoflow.InfoFlowLikeList;

import java.util.LinkedList;

class DetailInfoHandler extends Handler{
	final InfoFlowDetailInfoActivity activity;
	
	DetailInfoHandler(InfoFlowDetailInfoActivity activity){
		this.activity = activity;
	}
	
	 @Override
	 public void handleMessage(Message msg)
     {
        int n;
        switch (msg.what)
        {
        case 19:
           activity.likeButton.setClickable(true);
         break;
        case 18:
         activity.bindDetail();
         break;
        case 17:  
           InfoFlowLikeList localInfoFlowLikeList = (InfoFlowLikeList)msg.obj;
           // Only likes with state 1 are kept; for entries with states [1, 0, 1] the adapter gets
           // two items and the count shows 2.
           InfoFlowLikeList.InfoFlowLikeEntity[] arrayOfInfoFlowLikeEntity = localInfoFlowLikeList.data;
           if (arrayOfInfoFlowLikeEntity != null){
               LinkedList localLinkedList = new LinkedList();
               int k = arrayOfInfoFlowLikeEntity.length;
               n = 0;
             while (true)
             {
               // The return here skips the null-data reset below.
               if (n >= k)
               {
                 activity.adapter.setData(localLinkedList);
                 activity.updateLikeCount(localLinkedList.size());
                 return;
               }
               InfoFlowLikeList.InfoFlowLikeEntity localInfoFlowLikeEntity = arrayOfInfoFlowLikeEntity[n];
               if (localInfoFlowLikeEntity.state == 1)
                 localLinkedList.add(localInfoFlowLikeEntity);
               n++;
             }
           }
           // A null data array empties the list and sets the count to 0; msg.obj itself must not
           // be null.
           activity.updateLikeCount(0);
           activity.adapter.setData(null);
        }
     }
}
