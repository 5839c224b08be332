/*
 * Turns each call of the IM server's request-and-reply protocol into a blocking static method.
 * Each request method puts its arguments into a JSONObject and passes it to sendJsonRequest with a
 * numeric command code. It then wraps the returned JSON in a response type such as Stoken, MsgList
 * or GroupInfo. sendJsonRequest may first start the IM channel service and wait, then sends over
 * ISSocketMessageCenter and parks the calling thread until BlockedImApiObserver hands over a
 * reply. File uploads and downloads skip the socket and go through the shared imApi, which needs
 * setCredentials and setChannel to be called first.
 */
package com.pelrofen.camcard.chat.service;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.cloud.AppConfig;
import app.util.AppUtils;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.encryptfile.ISEncryptFile;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.BlackList;
import com.pelrofen.tianshu.imhttp.Buddy;
import com.pelrofen.tianshu.imhttp.ExchangeStatusList;
import com.pelrofen.tianshu.imhttp.GroupApi;
import com.pelrofen.tianshu.imhttp.LinkMsgData;
import com.pelrofen.tianshu.imhttp.MsgList;
import com.pelrofen.tianshu.imhttp.RemindList;
import com.pelrofen.tianshu.imhttp.RequireExchangeStoken;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.UnregMsgResult;
import com.pelrofen.tianshu.imhttp.UploadResult;
import com.pelrofen.tianshu.imhttp.group.CreateGroup;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.imhttp.group.GMemberList;
import com.pelrofen.tianshu.imhttp.group.Gid;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.imhttp.group.GroupSharedLinkInfo;
import com.pelrofen.tianshu.imhttp.group.NotificationList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedIMApi {

	/**
	 * Read only by sendJsonRequest, to start the channel service; while it is null, that start
	 * step is skipped and requests go straight to the socket.
	 */
	static Application application;
	/**
	 * Shared by every file transfer method in this class; its baseUrl and token stay unset until
	 * setCredentials fills them in.
	 */
	static GroupApi imApi = new GroupApi(null, null);

	public static void setApplication(Application app){
		application = app;
	}

	public static GroupApi getImApi() {
		return imApi;
	}
	
	/**
	 * Sends command 5008 with remind as a string. Returns null only if building the request JSON
	 * fails; a failed send still yields a Stoken built from the error object that sendJsonRequest
	 * returns.
	 */
	public static Stoken setRemind(String uid, int remind) throws BaseException {
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("uid", uid);
			jObj.put("remind", String.valueOf(remind));
			JSONObject jsonObject = sendJsonRequest(jObj, 5008);
            stokenResult = new Stoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stokenResult;
	}
	
	/**
	 * Command 5114, with the timeline sent as a decimal string.
	 */
	public static NotificationList getNotifications(long timeline) {
		NotificationList notifictionList = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("timeline", String.valueOf(timeline));
			JSONObject jsonObject = sendJsonRequest(jObj, 5114);
            notifictionList = new NotificationList(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notifictionList;
	}
	
	/**
	 * Command 5103; the reply is wrapped in a Stoken.
	 */
	public static Stoken deleteGroup(String gid) throws BaseException {
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			JSONObject jsonObject = sendJsonRequest(jObj, 5103);
			stokenResult = new Stoken(jsonObject);
			// A ret of 111 is rewritten to 0, so callers that test ret == 0 treat this reply as a
			// successful delete.
			if (stokenResult.ret == 111) {
				stokenResult.ret = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stokenResult;
	}
	
	/**
	 * Fills in the endpoint and token that imApi's file transfers use, and installs a
	 * CacheDataLoadRunnable as imApi's completion runnable; call it before any upload or download.
	 */
	public static void setCredentials(String url, String token) {
		imApi.baseUrl = url;
		imApi.token = token;
		imApi.setCompletionRunnable(new CacheDataLoadRunnable());
	}
	
	/**
	 * Command 5002 for one-to-one messages after the given timeline, which is sent as a string.
	 */
	public static MsgList getMessages(long timeline) {
		MsgList msgList = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("timeline", String.valueOf(timeline));
			JSONObject jsonObject = sendJsonRequest(jObj, 5002);
			msgList = new MsgList(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgList;
	}

	/**
	 * Command 5011; null is returned if the JSON cannot be built or the reply is null.
	 */
	public static LinkMsgData getLinkMessage(String url) throws BaseException {
		LinkMsgData linkMsgData = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("url", url);
			JSONObject jsonObject = sendJsonRequest(jObj, 5011);
            if (jsonObject != null) {
                linkMsgData = new LinkMsgData(jsonObject);
                // The requested url is copied into the result's data only when ret is 0, so
                // callers find the source url next to the fetched fields.
                if (linkMsgData.ret == 0) {
                    linkMsgData.data.url = url;
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return linkMsgData;
	}
	
	public static void setChannel(int channel) {
		
		// Only forwards the channel to imApi.setEnv; socket requests are not affected here.
		BlockedIMApi.imApi.setEnv(channel);
		
	}
	
	/**
	 * The recipient uid is stringified and the message is nested as a JSON object under "msg";
	 * command 5000.
	 */
	public static Stoken sendMessage(AbstractMessge abMessage){
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("to_uid", String.valueOf(abMessage.to_uid));
			jObj.put("msg", abMessage.toJSONObject());
			JSONObject jsonObject = sendJsonRequest(jObj, 5000);
            stokenResult = new Stoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return stokenResult;
	}
	
	/**
	 * Command 5009; unlike most callers here, the timeline is put as a number, not a string.
	 */
	public static RemindList getRemindList(long timeline) {
		RemindList remindList = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("timeline", timeline);
			JSONObject jsonObject = sendJsonRequest(jObj, 5009);
			remindList = new RemindList(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return remindList;
	}
	
	/**
	 * Blocks the caller until the reply arrives, so it must run off the main thread. The result is
	 * the server's reply object or a locally built Stoken JSON: code -9998 when the socket layer
	 * refuses the send, and -9999 when waiting is interrupted or any exception occurs. Null comes
	 * back only if building that -9999 object itself fails.
	 */
	public static JSONObject sendJsonRequest(JSONObject postJsonObject, int cmd) {
	    // Used only inside the branch guarded by application != null.
	    ContextWrapper context = application;
	    boolean disConnected = ISSocketMessageCenter.messageCenter().isChannelDisConnected("IM");
        ChatMediaUtils.logInfo("ISIM-BlockedIMAPI", "makeSureServiceRun disconnected=" + disConnected + ",  isConnected=" + CCIMPolicy.isOnline()
                + "  isKickoff"+CCIMPolicy.isKickedOut());
        // Start the IM channel service and give it time to connect before sending
        if (application != null && disConnected && !CCIMPolicy.isKickedOut()) {
            try {
                Intent serviceIntent;
                serviceIntent = new Intent("com.pelrofen.camcard.ACTION_START_CHANNEL");
                serviceIntent.setPackage(context.getPackageName());
                serviceIntent.putExtra("EXTRA_CHANNELS", new String[] { "IM" });
                context.startService(serviceIntent);
                // A fixed three-second pause for the channel to come up; connection state is not
                // checked again, so a slow connect just lets the send below fail.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	    JSONObject jsonObjec = null;
        try {
            ChatMediaUtils.logInfo("ISIM-BlockedIMAPI", "sendJsonMsg("+cmd+")");
            ChatMediaUtils.logDebug("ISIM-BlockedIMAPI", ": "+postJsonObject.toString());
            
            // The one-slot queue is the hand-off point: the observer gets it together with cmd and
            // puts the reply into it, while this thread waits on take().
            ArrayBlockingQueue<JSONObject> blockResult = new ArrayBlockingQueue<JSONObject>(1);
            int result=ISSocketMessageCenter.messageCenter().sendJSON(postJsonObject, cmd, "IM", 10,
                    new BlockedImApiObserver(cmd,blockResult));
            ChatMediaUtils.logInfo("ISIM-BlockedIMAPI", "sendJSON("+cmd+"):"+result);
            // A result of 0 means the send was not accepted, so the method returns -9998 at once
            // instead of waiting for a reply that will not come.
            if(result==0){
                return new Stoken(-9998,null,0).toJSONObject();
            }else{
                try {
                    // take() has no timeout; it returns only once the observer has put an object
                    // into the queue, or when the thread is interrupted.
                    jsonObjec=blockResult.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        
        // Reached with null after an interrupt or a caught exception; the -9999 object keeps
        // callers' wrappers from being built on null.
        if(jsonObjec==null){
            try {
                jsonObjec=new Stoken(-9999,null,0).toJSONObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return jsonObjec;
	}
	
	 /**
	  * Command 5125; the result stays null when no reply object comes back.
	  */
	 public static GroupSharedLinkInfo getGroupSharedLink(String gid) {
    	GroupSharedLinkInfo groupSharedLink = null;
        try{
            JSONObject jObj = new JSONObject();
            jObj.put("gid", gid);
            JSONObject jsonObject = sendJsonRequest(jObj, 5125);
            if(jsonObject!=null){
            	groupSharedLink = new GroupSharedLinkInfo(jsonObject);
            }
        }catch(JSONException je){
            je.printStackTrace();
        }
        return groupSharedLink;
    }
	
	/**
	 * Command 5102; the four fields are sent unchanged, with null values passed straight to
	 * JSONObject.put.
	 */
	public static Stoken updateProfile(String gid, String name,
			String company, String position) throws BaseException {
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			jObj.put("name", name);
			jObj.put("company", company);
			jObj.put("position", position);

			JSONObject jsonObject = sendJsonRequest(jObj, 5102);
            stokenResult = new Stoken(jsonObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stokenResult;
	}
	
	/**
	 * Command 5108, with the remind value stringified.
	 */
	public static Stoken setGroupRemind(String gid, int remind) throws BaseException {
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			jObj.put("remind", String.valueOf(remind));
			JSONObject jsonObject = sendJsonRequest(jObj, 5108);
			stokenResult = new Stoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stokenResult;
	}
	
	/**
	 * Command 5112; the reply is parsed by GroupInfo.
	 */
	public static GroupInfo getGroupInfo(String gid) {
		GroupInfo groupInfo = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			JSONObject jsonObject = sendJsonRequest(jObj, 5112);
			groupInfo = new GroupInfo(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupInfo;
	}
	
	/**
	 * Streams the avatar through TianShuAPI into avatarPath. The result is whether that file
	 * exists afterwards, so a download that threw leaves false, because the partial file is
	 * deleted. A download that returned normally leaves true even if it wrote nothing.
	 */
	public static boolean downloadAvatar(String uid, String avatarPath) {
		
	    File tempFile = new File(avatarPath);
	    FileOutputStream fos = null;
	    try {
	      fos = new FileOutputStream(tempFile);
	      TianShuAPI.downloadPersonData(uid, "mycard_avatar.jpg", "register", "CamCard_Profile", fos);
	    } catch (Exception e) {
	      e.printStackTrace();
	      // Removes the partly written file so that the exists() check below reports failure.
	      tempFile.delete();
	    } finally {
	      if (fos != null)
	        try {
	      	  fos.close();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	    }
	    return tempFile.exists();
	}

	/**
	 * Delegates to imApi.downloadMemberHeadPic with the four arguments unchanged; its
	 * BaseException reaches the caller.
	 */
	public static void uploadFile(String fileId, String uid,
			String profileKey, String newFilePath) throws BaseException {
		imApi.downloadMemberHeadPic(fileId, uid, profileKey, newFilePath);
	}
	
	/**
	 * Retries exactly once when the first upload fails with code 105; a second failure, or any
	 * other code, is thrown to the caller.
	 */
	public static UploadResult uploadMessageFile(String newFilePath, GroupApi.ResultCallback callback) throws BaseException{
		try {
			return imApi.uploadFile(newFilePath, callback);
		} catch (BaseException e) {
			e.printStackTrace();
			if (e.getCode() == 105) {
				return imApi.uploadFile(newFilePath, callback);
			} else {
				throw e;
			}
		}
	}
	
	/**
	 * Downloads through imApi, with the same single retry on code 105. For type 1 it then
	 * recompresses the file at the path fileId + profileKey, which callers such as downloadMessage
	 * build from a directory and a file name.
	 */
	public static void downloadThumbnail(String fileId, String profileKey, int type, int width, int height) throws BaseException {
		try {
			imApi.downloadFile(fileId, profileKey, type, width, height);
		} catch (BaseException e) {
			e.printStackTrace();
			if (e.getCode() == 105) {
				imApi.downloadFile(fileId, profileKey, type, width, height);
			} else {
				throw e;
			}
		}
		if (type == 1) {
			// Both sides 0 or less means no bound, so the limit is 4800; otherwise the larger side
			// wins, e.g. 320 x 240 gives 320 and -1 x 500 gives 500.
			int maxSize = (width <= 0 && height <= 0 ? 4800 : Math.max(width, height));
			File file  = new File(AppUtils.concatTwo(fileId, profileKey));
			File tempFile = new File(AppUtils.concatTwo(fileId, "temp"));
			// Compresses into a side file first; on success the side file replaces the download,
			// otherwise it is deleted and the uncompressed download stays.
			if (ChatMediaUtils.compressImageCached(maxSize, file.getAbsolutePath(), tempFile.getAbsolutePath(), 80) >= 0) {
				tempFile.renameTo(file);
			} else {
				tempFile.delete();
			}
		}
	}
	
	/**
	 * Fetches the file of a received message off the main thread, as the message list's retry
	 * tasks do: a voice (type 3) is kept encrypted under imOriginalDir (where a tap plays it), a card (type 2) is fetched to
	 * FILE_DIR and opened into imOriginalDir, anything else goes to imOriginalDir. The listener
	 * hears whether it came, with kind as its type.
	 */
	public static void downloadMessage(final Context context, final String fileName, final int type,
			final int kind, final ChatHelper.ShareResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Becomes true only when every step of the chosen branch finished without
				// BaseException; other exception types are not caught here and end the thread
				// without a callback.
				boolean success = false;
				try {
					if (type == 3) {
						downloadThumbnail(Const.imOriginalDir, fileName, 3, -1, -1);
						// Source and destination are the same path, so the downloaded voice file
						// is replaced in place by its encrypted form.
						ISEncryptFile.EncryptFileToFile(Const.imOriginalDir + fileName, Const.imOriginalDir + fileName);
					} else if (type == 2) {
						downloadThumbnail(Const.FILE_DIR, fileName, 2, -1, -1);
						// The card file stays in FILE_DIR and its decrypted photo is written under
						// the same name into imOriginalDir.
						ChatMediaUtils.decryptVcardPhoto(Const.FILE_DIR + fileName, Const.imOriginalDir + fileName);
					} else {
						downloadThumbnail(Const.imOriginalDir, fileName, type, -1, -1);
					}
					success = true;
				} catch (BaseException e) {
					e.printStackTrace();
				}
				// The listener is optional and is called on this worker thread, not on the main
				// thread; kind is passed as a string.
				if (listener != null) {
					listener.onShareResult(context, success, String.valueOf(kind));
				}
			}
		}).start();
	}

	/**
	 * vcfId must be non-null because endsWith is called on it. A missing suffix is added, e.g.
	 * "abc" becomes "abc.vcf". With notifyServer false no request is sent and null is returned;
	 * otherwise command 5007 runs.
	 */
	public static Stoken addBuddy(String touid, String vcfId, boolean notifyServer) {
		if (!vcfId.endsWith(".vcf")) {
			vcfId = AppUtils.concatTwo(vcfId, ".vcf");
		}
		Stoken stokenResult = null;
		Buddy buddy = new Buddy(null);
		buddy.status = (notifyServer ? 0 : 1);
		buddy.uid = touid;
		buddy.vcf_id = vcfId;
		buddy.time = System.currentTimeMillis();

		if (notifyServer) {
			JSONObject jsonObject;
			try {
				JSONObject jObj = new JSONObject();
				jObj.put("to_uid", touid);
				jObj.put("vcf_id", vcfId);
				jsonObject = sendJsonRequest(jObj, 5007);
				stokenResult = new Stoken(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return stokenResult;
	}
	
	/**
	 * Command 5004, with the timeline sent as a string.
	 */
	public static BlackList getBlackList(long timeline) {
		BlackList blackList = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("timeline", String.valueOf(timeline));
			JSONObject jsonObject = sendJsonRequest(jObj, 5004);
			blackList = new BlackList(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return blackList;
	}
	
	/**
	 * Writes fromWork and fromDepart into the caller's message object before it is serialized, so
	 * the change stays visible to the caller. vcf_id_m is always sent, even when empty, and
	 * fromType is sent as a string; command 5001.
	 */
	public static UnregMsgResult sendUnregMessage(AbstractMessge abMessage,
			String to_email, String to_mobile, String vcf_id,
			String fromWork, String fromDepart, String public_vcf_id, int fromType) {
		UnregMsgResult unregMsgResult = null;
		try {
			abMessage.from_company=fromWork;
			abMessage.from_position=fromDepart;
			
			JSONObject jObj = new JSONObject();
			jObj.put("email", to_email);
			jObj.put("mobile", to_mobile);
			jObj.put("msg", abMessage.toJSONObject());
			jObj.put("vcf_id", vcf_id);
			jObj.put("vcf_id_m", public_vcf_id);
			jObj.put("from_type", "" + fromType);
			
			JSONObject jsonObject = sendJsonRequest(jObj, 5001);
			unregMsgResult = new UnregMsgResult(jsonObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return unregMsgResult;
	}
	
	/**
	 * Same command 5001 as sendUnregMessage, but vcf_id_m is sent only when non-empty and no
	 * from_type is sent; note the argument order differs, with public_vcf_id before fromWork.
	 */
	public static UnregMsgResult sendUnregMessageWithVcf(AbstractMessge abMessage,
			String to_email, String to_mobile, String vcf_id,
			String public_vcf_id, String fromWork, String fromDepart) {
		UnregMsgResult unregMsgResult = null;
		try {
			abMessage.from_company=fromWork;
			abMessage.from_position=fromDepart;
			
			JSONObject jObj = new JSONObject();
			jObj.put("email", to_email);
			jObj.put("mobile", to_mobile);
			jObj.put("msg", abMessage.toJSONObject());
			jObj.put("vcf_id", vcf_id);
			if (!TextUtils.isEmpty(public_vcf_id)) {
				jObj.put("vcf_id_m", public_vcf_id);
			}
			
			JSONObject jsonObject = sendJsonRequest(jObj, 5001);
			unregMsgResult = new UnregMsgResult(jsonObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return unregMsgResult;
	}
	
	/**
	 * Command 5005; contactAddMode is sent as a string under "op".
	 */
	public static Stoken updateBuddyContact(String touid, String name, String position, String company, String vcfId, int contactAddMode) throws BaseException {
		Stoken stokenResult = null;
		
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("uid", touid);
			jObj.put("name", name);
			jObj.put("position", position);
			jObj.put("company", company);
			jObj.put("op", "" + contactAddMode);
			jObj.put("vcf_id", vcfId);

			JSONObject jsonObject = sendJsonRequest(jObj, 5005);

            stokenResult = new Stoken(jsonObject);
            
		} catch(JSONException je) {
			je.printStackTrace();
		}
		
		return stokenResult;		
	}

	public static void setHandler(Handler handler) {
		
	}
	
	/**
	 * 创建群
	 */
	public static Gid createGroup(CreateGroup newGroup) throws BaseException {
		Gid gid = null;
		try{
	        JSONObject jobj = newGroup.toJSONObject();
	        if (AppConfig.getInstance().isInternationalVersion()) {
                jobj.put("from_abroad","1");
            }
	        JSONObject jsObject = sendJsonRequest(jobj, 5100);
            gid = new Gid(jsObject);
	    }catch(JSONException je){
	        je.printStackTrace();
	    }
		return gid;
	}
	
	/**
	 * 增加成员
	 */
	public static Gid addGroupMembers(String gid, GMember[] members) throws BaseException {
		Gid gidResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			JSONArray jOut = new JSONArray();
			for (GMember member : members) {
				jOut.put(member.toJSONObject());
			}
			jObj.put("gmember", jOut);
			if (AppConfig.getInstance().isInternationalVersion()) {
                jObj.put("from_abroad","1");
            }
			JSONObject jsonObject = sendJsonRequest(jObj, 5101);
			
			gidResult = new Gid(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return gidResult;
	}
	
	/**
	 * Addressed by the message's to_gid, with the message nested under "msg"; command 5104.
	 */
	public static Stoken sendGroupMessage(AbstractMessge abMessage) {
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("to_gid", abMessage.to_gid);
			jObj.put("msg", abMessage.toJSONObject());
			JSONObject jsonObject = sendJsonRequest(jObj, 5104);
            stokenResult = new Stoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return stokenResult;
	}
	
	 /**
	  * Command 5105; the timeline and direction are both stringified.
	  */
	 public static MsgList getGroupMessages(String groupid, long timeline, int direction) {
		MsgList msgList = null;
		try{
			JSONObject jObj = new JSONObject();
			jObj.put("gid", groupid);
			jObj.put("timeline", String.valueOf(timeline));
			jObj.put("direction", String.valueOf(direction));
			JSONObject jsonObject = sendJsonRequest(jObj, 5105);
			msgList = new MsgList(jsonObject);
		}catch(JSONException je){
			je.printStackTrace();
		}
		return msgList;
	}
	
	/**
	 * Command 5109, with the save flag stringified.
	 */
	public static Stoken setGroupSaveFlag(String gid, int saveFlag) throws BaseException {
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			jObj.put("save_flag", String.valueOf(saveFlag));
			JSONObject jsonObject = sendJsonRequest(jObj, 5109);
			stokenResult = new Stoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stokenResult;
	}
	
	/**
	 * type picks the key for out: 0 puts uid, 1 email, 2 mobile. Any other type sends only type
	 * and name; command 5110.
	 */
	public static Stoken addGroupMember(String gid, int type, String out, String name) {
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			jObj.put("type", String.valueOf(type));
			if (type == 0) {
				jObj.put("uid", out);
			} else if (type == 1) {
				jObj.put("email", out);
			} else if (type == 2) {
				jObj.put("mobile", out);
			}
			jObj.put("name", name);
			JSONObject jsonObject = sendJsonRequest(jObj, 5110);
            stokenResult = new Stoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stokenResult;
	}
	
	/**
	 * The timestamp goes under the key "timeline"; command 5113.
	 */
	public static GMemberList getGroupMembers(String gid, long timestamp) {
		GMemberList gMemberList = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			jObj.put("timeline", String.valueOf(timestamp));
			JSONObject jsonObject = sendJsonRequest(jObj, 5113);
			gMemberList = new GMemberList(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gMemberList;
	}

	/**
	 * Picks the target type. A non-empty to_uid gives 0 and ignores email and mobile. Otherwise
	 * email gives 1 and mobile gives 2, and when both are given both keys are sent but mobile
	 * wins, because it is assigned last. With none of them the type is 3. Command 5115.
	 */
	public static RequireExchangeStoken requestExchange(String from_name,
			String message, String to_uid, String to_mobile, String to_email,
			String fromWork,String fromDepart,
			String to_name, String vcf_id, String vcf_id_m, int vcfFlag,
			String msgId, String devid, String pid, String cid, String  towork, String  toDepart) {
		RequireExchangeStoken logic = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("from_name", from_name);
			jObj.put("from_company", fromWork);
			jObj.put("from_position", fromDepart);
			jObj.put("to_name", to_name);
			int type = 3;
			if (!TextUtils.isEmpty(to_uid)) {
				jObj.put("to_uid", to_uid);
				type = 0;
			} else {
				if (!TextUtils.isEmpty(to_email)) {
					jObj.put("to_email", to_email);
					type = 1;
				}
				if (!TextUtils.isEmpty(to_mobile)) {
					jObj.put("to_mobile", to_mobile);
					type = 2;
				}
			}
			jObj.put("type", String.valueOf(type));
			if (!TextUtils.isEmpty(vcf_id)) {
				// Adds a missing ".vcf" suffix, e.g. "card7" becomes "card7.vcf"; an empty vcf_id
				// sends no key at all.
				if (!vcf_id.endsWith(".vcf")) {
					vcf_id += ".vcf";
				}
				jObj.put("vcf_id", vcf_id);
			}
			if (!TextUtils.isEmpty(vcf_id_m)) {
				jObj.put("vcf_id_m", vcf_id_m);
			}
			jObj.put("from_type", "" + vcfFlag);
			jObj.put("id", msgId);
			jObj.put("msg", message);
			
			// Device, person and company ids and the target's company and position travel nested
			// under "content_data", not at the top level.
			JSONObject jExtra = new JSONObject();
			jExtra.put("device_id", devid);
			jExtra.put("person_id", pid);
			jExtra.put("company_id", cid);
			jExtra.put("to_company", towork);
			jExtra.put("to_position", toDepart);
			jObj.put("content_data", jExtra);
			jObj.put("req_save", "0");
			if (AppConfig.getInstance().isInternationalVersion()) {
                jObj.put("from_abroad","1");
            }
			JSONObject jsonObject = sendJsonRequest(jObj, 5115);
            logic = new RequireExchangeStoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return logic;
	}
	
	/**
	 * Uses the same target-type rules and command 5115 as requestExchange, but sends no vcf_id_m,
	 * id or content_data.
	 */
	public static RequireExchangeStoken requestExchangeSimple(String from_name,
			String message, String to_uid, String to_mobile, String to_email,
			String vcf_id, String fromWork, String fromDepart, String to_name, int vcfFlag) throws BaseException {
		RequireExchangeStoken logic = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("from_name", from_name);
			jObj.put("from_company", fromWork);
			jObj.put("from_position", fromDepart);
			jObj.put("to_name", to_name);
			int type = 3;
			if (!TextUtils.isEmpty(to_uid)) {
				jObj.put("to_uid", to_uid);
				type = 0;
			} else {
				if (!TextUtils.isEmpty(to_email)) {
					jObj.put("to_email", to_email);
					type = 1;
				}
				if (!TextUtils.isEmpty(to_mobile)) {
					jObj.put("to_mobile", to_mobile);
					type = 2;
				}
			}
			jObj.put("type", String.valueOf(type));
			if (!TextUtils.isEmpty(vcf_id)) {
				if (!vcf_id.endsWith(".vcf")) {
					vcf_id += ".vcf";
				}
				jObj.put("vcf_id", vcf_id);
			}
			jObj.put("from_type", "" + vcfFlag);
			jObj.put("msg", message);
			jObj.put("req_save", "0");
			if (AppConfig.getInstance().isInternationalVersion()) {
                jObj.put("from_abroad","1");
            }
			JSONObject jsonObject = sendJsonRequest(jObj, 5115);
            logic = new RequireExchangeStoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return logic;
	}
	
	/**
	 * Always type "10"; the emails and mobiles arrays are added only when their list is non-null
	 * and non-empty, keeping the caller's order. Command 5115.
	 */
	public static RequireExchangeStoken requestExchangeBatch(String from_name, String from_position, String from_company,
			String to_name, ArrayList<String> emails, ArrayList<String> phones,
			String message, String vcf_id, int vcfFlag) {
		RequireExchangeStoken logic = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("type", "10");
			jObj.put("from_name", from_name);
			jObj.put("from_position", from_position);
			jObj.put("from_company", from_company);
			jObj.put("to_name", to_name);
			if (emails != null && emails.size() > 0) {
				JSONArray jArrayEmail = new JSONArray();
				for (String email : emails) {
					jArrayEmail.put(email);
				}
				jObj.put("emails", jArrayEmail);
			}
			if (phones != null && phones.size() > 0) {
				JSONArray jArrayMobile = new JSONArray();
				for (String phone : phones) {
					jArrayMobile.put(phone);
				}
				jObj.put("mobiles", jArrayMobile);
			}
			jObj.put("msg", message);
			if (!TextUtils.isEmpty(vcf_id)) {
				if (!vcf_id.endsWith(".vcf")) {
					vcf_id += ".vcf";
				}
				jObj.put("vcf_id", vcf_id);
			}
			jObj.put("from_type", "" + vcfFlag);
			jObj.put("req_save", "0");
			if (AppConfig.getInstance().isInternationalVersion()) {
                jObj.put("from_abroad","1");
            }
			JSONObject jsonObject = sendJsonRequest(jObj, 5115);
			logic = new RequireExchangeStoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return logic;
	}

	/**
	 * person_id and device_id are sent only when non-empty; req_save comes from contactFlag and
	 * res_save is always "0". Command 5117.
	 */
	public static Stoken saveExchangeRecord(String msg_id, String vcf_id,
			String uid, String counterVcfId, int exchangeFlag,
			String deviceId, String personId, int contactFlag, String from_name,
			String to_name) throws BaseException {
		Stoken stokenResult = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("uid", msg_id);
			jObj.put("vcf_id", vcf_id);
			jObj.put("to_vcf_id", counterVcfId);
			jObj.put("id", uid);
			jObj.put("from_type", "" + exchangeFlag);
			
			if (!TextUtils.isEmpty(personId)) {
				jObj.put("person_id", personId);
			}
			if (!TextUtils.isEmpty(deviceId)) {
				jObj.put("device_id", deviceId);
			}
			jObj.put("req_save", "" + contactFlag);
			jObj.put("res_save", "0");
			jObj.put("from_name", from_name);
			jObj.put("to_name", to_name);
			JSONObject jsonObject = sendJsonRequest(jObj, 5117);
            stokenResult = new Stoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stokenResult;
	}

	/**
	 * Sends the caller's object unchanged under command 5119; no key is added here, so there is no
	 * JSONException to catch.
	 */
	public static Stoken sendSyncRequest(JSONObject jObj) {
		JSONObject jsonObject = sendJsonRequest(jObj, 5119);
        Stoken stoken= new Stoken(jsonObject);
		return stoken;
	}

	/**
	 * Command 5120; sendRequest goes out as a string under need_send_em, and null is returned only
	 * if building the JSON fails.
	 */
	public static Stoken updateBuddyInfo(String toUid, String message,
			String newName, String newPos, String newCompany,
			String countrySimFlag, int sendRequest) {
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", toUid);
			jObj.put("msg", message);
			jObj.put("name", newName);
			jObj.put("position", newPos);
			jObj.put("company", newCompany);
			jObj.put("profile_key", countrySimFlag);
			jObj.put("need_send_em", "" + sendRequest);
			JSONObject jsonObject = sendJsonRequest(jObj, 5120);
			Stoken stoken= new Stoken(jsonObject);
			return stoken;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Command 5121; op and needSendEm are stringified, and null is returned only if building the
	 * JSON fails.
	 */
	public static Stoken updateGroupMember(String gid, String gname, String uid,
			String name, int op, String position, int needSendEm) {
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("gid", gid);
			jObj.put("msg", name);
			jObj.put("gname", gname);
			jObj.put("to_uid", uid);
			jObj.put("op", "" + op);
			jObj.put("name", position);
			jObj.put("need_send_em", "" + needSendEm);
			JSONObject jsonObject = sendJsonRequest(jObj, 5121);
			Stoken stoken= new Stoken(jsonObject);
			return stoken;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends an empty object under command 5122. getInt, getString and getJSONArray throw when ret,
	 * err or a data array is missing, as in the local -9998/-9999 error objects. That is caught
	 * and gives null; otherwise each data entry is copied in order.
	 */
	public static String[] queryStringList() {
		JSONObject jDataObj;
		try {
			jDataObj = sendJsonRequest(new JSONObject(), 5122);
			int ret = jDataObj.getInt("ret");
			String err = jDataObj.getString("err");
			JSONArray jArray = jDataObj.getJSONArray("data");
			if (jArray != null) {
				String[] strList = new String[jArray.length()];
				for (int i = 0; i < strList.length; i++) {
					strList[i] = jArray.getString(i);
				}
				return strList;
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * to_uid and to_gid are each sent only when non-empty, and a null info becomes an empty
	 * description; command 5015.
	 */
	public static Stoken sendReport(String toUid, String gid, int reportFlag, String info) {
		try {
			JSONObject jObj = new JSONObject();
			if (!TextUtils.isEmpty(toUid)) {
				jObj.put("to_uid", toUid);
			}
			if (!TextUtils.isEmpty(gid)) {
				jObj.put("to_gid", gid);
			}
			jObj.put("type", "" + reportFlag);
			jObj.put("description", info == null ? "" : info);
			JSONObject jsonObject = sendJsonRequest(jObj, 5015);
			Stoken stoken= new Stoken(jsonObject);
			return stoken;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * tcids must be non-null; the ids go out in list order under "uids", command 5014.
	 */
	public static ExchangeStatusList getExchangeStatus(List<String> tcids) {
		try {
			JSONObject jObj = new JSONObject();
			JSONArray jArray = new JSONArray();
			for (String uid : tcids) {
				jArray.put(uid);
			}
			jObj.put("uids", jArray);
			JSONObject jsonObject = sendJsonRequest(jObj, 5014);
			return new ExchangeStatusList(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A null or empty msgId sends an empty object under command 5018 rather than failing locally.
	 */
	public static Stoken markRead(String msgId) {
		try {
			JSONObject jObj = new JSONObject();
			if (!TextUtils.isEmpty(msgId)) {
				jObj.put("id", msgId);
			}
			JSONObject jsonObject = sendJsonRequest(jObj, 5018);
			return new Stoken(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
