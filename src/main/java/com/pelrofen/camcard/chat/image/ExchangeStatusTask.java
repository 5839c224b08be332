/*
 * Looks up exchange statuses for a set of group ids and reports them to the listener, possibly
 * twice. It first answers from local data: a group with a nonzero friend flag gets its cached
 * status, or status 0 when nothing is cached, and every other group gets status 3. Then, when a
 * user id is set and ids exist, it asks the server and delivers that list. It also writes that
 * list into the per-user cache and saves it, but only when the reply has ret 0 and data.
 */
package com.pelrofen.camcard.chat.image;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.imhttp.ExchangeStatusList;

import java.util.ArrayList;
import java.util.List;

public final class ExchangeStatusTask implements Runnable{

	final List groupIds;
	final Context context;
	final ChatHelper.ExchangeStatusListener callback;
	
	public ExchangeStatusTask(List groupIds, Context context, ChatHelper.ExchangeStatusListener callback) {
		this.groupIds = groupIds;
		this.context = context;
		this.callback = callback;
	}
	

	@Override
	public void run() {
		
		List<String> ids = new ArrayList<String>();
		// Every element of groupIds must be a String, because the loop below reads them as
		// strings.
		ids.addAll(groupIds);
		
		List<ExchangeStatus> blocks = new ArrayList<ExchangeStatus>();
		List<ExchangeStatus> allResult = new ArrayList<ExchangeStatus>();
		
		String user = ChatHelper.getUserId(); 
		ExchangeStatusCache statusCache = ExchangeStatusCache.getInstance(context, user);
		
		for(String groupId : ids){
			if(ChatHelper.getFriendFlag(context, groupId) != 0){
				ExchangeStatus status = statusCache.getStatus(groupId);
				if(status == null){
					status = new ExchangeStatus(groupId, 0);
				}
				allResult.add(status);
			}else{
				ExchangeStatus block = new ExchangeStatus(groupId, 3);
				blocks.add(block);
			}
		}
		// Blocked entries go after the others, so the first callback lists groups with a nonzero
		// friend flag in input order, then the blocked groups.
		if(blocks.size() > 0){
			allResult.addAll(blocks);
		}
		
		if(callback != null){
			callback.onExchangeStatus(allResult);
		}
		
		// With no user id only the local answer is delivered and the server is not asked.
		if(TextUtils.isEmpty(user)){
			return;
		}

		List<ExchangeStatus> result = new ArrayList<ExchangeStatus>();
		
		if(ids.size() > 0){
			
			ExchangeStatusList statuses = BlockedIMApi.getExchangeStatus(ids);
			
			if(statuses != null){
				if(statuses.ret == 0){
					if(statuses.data != null){
						for(ExchangeStatus s : statuses.data){
							result.add(s);
						}
						
						if(callback != null){
							callback.onExchangeStatus(result);
						}
						// The cache is refreshed only after the listener has seen the server list.
						statusCache.updateStatuses(statuses);
						statusCache.save();
					}
				}
			}
		}
	}

}
