/*
 * Runs e-card sync on its own background HandlerThread. startDownload posts a message, and
 * ECardHandler calls syncECard on that thread's looper. syncECard first checks login and the
 * channel connection. It then walks friend rows so each distinct e-card is handled once: it finds
 * the matching local card row, fetches remote info through CardServiceApi, then saves or refreshes
 * local data. Progress goes to SyncManager throughout. The static context is set by getInstance,
 * and syncECard reads it later on the background thread.
 */
package com.pelrofen.tsapp.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.service.StringCallback;
import com.pelrofen.camcard.data.ECardInfo;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tsapp.message.CamCardPolicy;
import com.pelrofen.tsapp.service.ChannelService;

public class ECardSync {
	/**
	 * Replaced on every getInstance call and read only on the background thread by syncECard.
	 */
	static Context context = null;

	/**
	 * Eager singleton, so loading the class already starts the background thread.
	 */
	private static ECardSync instance = new ECardSync();
	private Handler handler = null;
	private HandlerThread thread = null;
	private ECardSync() {
		thread = new HandlerThread("ECardDownloadThread");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
		// getLooper blocks until the freshly started thread has prepared its looper, so the thread
		// must be started first.
		handler = new ECardHandler(thread.getLooper());
	}

	/**
	 * Keeps the application context rather than the caller's, so the static field does not pin an
	 * Activity.
	 */
	public static ECardSync getInstance(Context ctx) {
		ECardSync.context = ctx.getApplicationContext();
		return instance;
	}

	public void startDownload(){
		Util.d("ECardDownloadThread", "startDownload");
		// Dropping a pending message makes repeated calls collapse into one queued sync. A sync
		// already running is not interrupted, so a call during it queues one more run.
		handler.removeMessages(MSG_SYNC_ECARD);
		handler.sendEmptyMessage(MSG_SYNC_ECARD);
	}

	/**
	 * Every path that returns normally ends with updateProgress(-1): logged out, offline, a loop
	 * break, or the end of the cursor.
	 */
	private void syncECard(){
		Util.d("ECardDownloadThread", "ECard >>>>>> begin syncECard");
		if(Util.isNotLoggedIn(context)){
			Util.d("ECardDownloadThread", "ECard >>>>>> AccountLogOut");
			SyncManager.getInstance(context).updateProgress(-1);
			return;
		}
		if(!CamCardPolicy.isOnline()){
			Util.d("ECardDownloadThread", "ECard >>>>>> CamCardTS Socket is DisConnected");
			try{
				// When offline, this only asks ChannelService to start the channel and abandons
				// this run; startDownload has to be called again later.
				Intent intent = new Intent(context, ChannelService.class);
				intent.setAction("com.pelrofen.camcard.ACTION_START_CHANNEL");
				intent.putExtra("EXTRA_CHANNELS", new String[]{"CamCardTS"});
				context.startService(intent);
				SyncManager.getInstance(context).updateProgress(-1);
			}catch(Exception e){
				e.printStackTrace();
				SyncManager.getInstance(context).updateProgress(-1);
			}
			return;
		}
		Uri uri = CardContract.Friend.CONTENT_URI;
		String[] projection = {"user_id", "time", "sync_cid"};
		String seletion = "type=0 AND data2!=1";
		// Sorting by user_id puts rows of the same e-card next to each other, which the
		// currentEcardId comparison below relies on to fetch each e-card once.
		Cursor c = context.getContentResolver().query(uri, projection, seletion, null, "user_id,time ASC ");
		String currentEcardId = null;
		int count = 0;
		if(c!=null){
			String userId = ((BcrApplication) context.getApplicationContext()).getUserId(context); 
			// The walk also stops if the connection drops mid-way, leaving the remaining rows for
			// a later run.
			while(c.moveToNext()&&CamCardPolicy.isOnline()){
				String ecardId = c.getString(0);
				long vcfUpdateTime = c.getLong(1);
				String cid = c.getString(2);
				if(TextUtils.isEmpty(ecardId)){
					continue;
				}
				if(!TextUtils.equals(currentEcardId, ecardId)){
					// count is the number of distinct e-cards reached so far and is what gets
					// reported as progress.
					count++;
					long cardId = -1;
					long cardTime = -1;
					//查找同一个名片的名片基本信息
					uri = ProviderSyncHelper.CardsColumns.CONTENT_URI;
					projection = new String[]{"_id", 
							"upload_time"
							,"cardtype"
							,"sort_name_pinyin"
							,"sort_comapny_pinyin"};
					// A card matches either by raw ecardid or by the sync_cid encoded from the
					// current user and this e-card; only the first match is used.
					seletion = "ecardid=? OR sync_cid=?";
					String cardNamePinyin = null;
					String cardCompanyPinyin = null;
					Cursor c1 = context.getContentResolver().query(uri, projection, seletion, new String[]{ecardId, ECardSyncHelper.encodeIds(userId, ecardId)}, null);
					if(c1!=null){
						if(c1.moveToFirst()){
							cardId = c1.getLong(0);
							cardNamePinyin = c1.getString(3);
							cardCompanyPinyin = c1.getString(4);
							// cardTime stays -1 unless cardtype is nonzero. For example, a card
							// with cardtype 0 and upload_time 500 keeps cardTime -1, so a remote
							// upload_time of 500 is treated as newer and saved.
							if(c1.getInt(2)!=0){
							    cardTime = c1.getLong(1);
							}
						}
						c1.close();
						c1 = null;
					}
					ECardInfo ecardInfo = CardServiceApi.fetchECardInfo(ecardId, cardTime);
					// Login is rechecked after the network call so a logout during the fetch ends
					// the walk.
					if(Util.isNotLoggedIn(context)){
						break;
					}
				    if(ecardInfo.ret==0){
				    	if(ecardInfo.upload_time > cardTime){
				    		// The last argument is true when the friend row has no sync_cid yet;
				    		// the returned id replaces cardId and may be a newly created card.
				    		cardId = ECardSyncHelper.saveECardResolved(context, cardId, ecardInfo, vcfUpdateTime, ecardId,TextUtils.isEmpty(cid));
				    		if(cardId > 0){
				    			ECardSyncHelper.updatePinyinIndex(context, cardId, ecardId, ecardInfo.getNamePy(), ecardInfo.getCorpPy());
				    		}
				    	}else if (cardId > 0){
				    		ECardSyncHelper.updateCreditInfo(context, cardId, ecardInfo.zmxy_status, ecardInfo.is_add_qiye);
				    		ECardSyncHelper.updatePinyinIndex(context, cardId, ecardId, cardNamePinyin, cardCompanyPinyin);
				    	}
						if(cardId>0){
							ECardSyncHelper.updateContactType(context, cardId);
				    	}
				    }else{
				    	// For a nonzero ret only the pinyin index is refreshed, and only if a
				    	// local card exists.
				    	if(cardId>0){
				    		ECardSyncHelper.updatePinyinIndex(context, cardId, ecardId, cardNamePinyin, cardCompanyPinyin);
				    	}
				    }
					
					if(cardId>0){
						// The callback runs on the background thread, not the main thread.
						Activity activity = ((BcrApplication)context.getApplicationContext()).getCurrentActivity();
						if(activity!=null && (activity instanceof StringCallback)){
							((StringCallback)activity).onTextReady(ecardId);
						}
					}
					currentEcardId = ecardId;
				}
				// This runs for every row, not only the first of each e-card, writing the encoded
				// id onto cards matched by ecardid.
				if(TextUtils.isEmpty(cid)){
					ContentValues cv = new ContentValues();
					cv.put("sync_cid", ECardSyncHelper.encodeIds(userId, ecardId));
					context.getContentResolver().update(ProviderSyncHelper.CardsColumns.CONTENT_URI, cv, "ecardid=?", new String[]{ecardId});
				}

				// Rows after the first of the same e-card report the same count again.
				SyncManager.getInstance(context).updateProgress(count);
	           }
			c.close();
			c = null;
			// Sent only when the friend query returned a cursor.
			CamCardProvider.sendNotify(2);
		}
		
		SyncManager.getInstance(context).updateProgress(-1);
	}

	/**
	 * Bound to the background looper; only MSG_SYNC_ECARD messages do anything.
	 */
	class ECardHandler extends Handler{

		public ECardHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MSG_SYNC_ECARD){
				syncECard();
			}
		}
	}
	
	private static final int MSG_SYNC_ECARD = 200;
}
