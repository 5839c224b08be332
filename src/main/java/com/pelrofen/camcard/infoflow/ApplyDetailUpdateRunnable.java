/*
 * Applies a detail update with what code 5200 to the detail activity and rebinds its views; any
 * other code does nothing.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.tianshu.infoflow.InfoFlowList;

class ApplyDetailUpdateRunnable implements Runnable{
	final InfoFlowDetailInfoActivity activity;
	final boolean recheck;
	final int what;
	final Object payload;
	
	ApplyDetailUpdateRunnable(InfoFlowDetailInfoActivity activity, int what, boolean recheck, Object payload){
		this.activity = activity;
		this.what = what;
		this.recheck = recheck;
		this.payload = payload;
	}
	
	@Override
	public void run(){
    	if(what ==5200){
            // In recheck mode the payload is {id, entity} and is applied only when id equals the
            // shown infoId. The shown id then becomes the entity's info_id and examineChanged is
            // set. A null array or one of any other length is ignored.
            if(recheck){
                Object[] object = (Object[]) payload;
                if(object!=null&&object.length==2){
                    String id = (String) object[0];
                    InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity) object[1];
                    if(id.equals(activity.infoId)){
                    	activity.examineChanged = true;
                    	activity.infoId = entity.info_id;
                    	activity.entity = entity;
                        activity.bindDetail();
                    }
                }
            }else{
                // Without recheck, the payload is the entity itself and is bound with no id check.
                InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity) payload;
                activity.entity = entity;
                activity.bindDetail();
            }
        }
	}
}
