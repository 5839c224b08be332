/*
 * Stores robot-pushed messages (card updates, recommended cards, operation and news lists) in the
 * message content provider, reads single columns back, deletes them, and reports to a feedback
 * server. Each insert path builds ContentValues and fills the channel fields from a MsgChannelMsg
 * when one is given (msg_channel_type 0); otherwise it sets a local time (msg_channel_type 1). The
 * card-update and recommend paths update an existing row with the same data1 and type, and insert
 * a new row only when none exists. After a write, a feedback entity is queued through
 * ColorResolver.addFeedback, and a read feedback request is sent whose person id depends on the
 * stored msg_channel_type. feedback2Server later gathers the queued per-person feedback files,
 * posts them encrypted, and deletes them on a 200 response.
 */
package com.pelrofen.tmpmsg.robot;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.entity.RecommendEntity;
import com.pelrofen.encryptfile.ISEncryptFile;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.message.MsgChannelMsg;
import com.pelrofen.tianshu.message.data.OperationMessageV2;
import com.pelrofen.tianshu.message.data.OperationMessageV2List;
import com.pelrofen.tianshu.message.data.OperationMessageV2NewsList;
import com.pelrofen.tianshu.message.data.UpdateMessage01;
import com.pelrofen.tianshu.message.data.UpdateMessage02;
import com.pelrofen.util.MessageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so calls share no fields; they share only the message provider rows and
 * the feedback files.
 */
public class RobotMessageUtil {
	private static final String TAG = "RobotMessgeUtil";

	/**
	 * Endpoint that feedback2Server posts the encrypted feedback file to.
	 */
	private static final String CONN_URL = "https://download.msghost.example/app/msg_feedback?Platform=Android";

	/**
	 * Upserts a card-update message as a type "2" row keyed by data1 = vcf_id, and returns its row
	 * id. For example, if a type "2" row with _id 12 already holds the same vcf_id, that row is
	 * overwritten and 12 is returned.
	 */
	public static long insertCardUpdateMessage01(Context context,
			UpdateMessage01 message, MsgChannelMsg cMsg) {

		ContentValues values = new ContentValues();

		// Default for messages that did not arrive over the channel; the cMsg branch overwrites it
		// with 0. sendReadFeedback reads this column later to pick the person id.
		values.put("msg_channel_type", 1);

		if (cMsg != null) {
			values.put("msg_id", cMsg.msgid);
			values.put("peeruid", cMsg.peeruserid);
			values.put("seq_num", cMsg.seq_num);
			values.put("time", cMsg.time);
			values.put("client_read_time", cMsg.client_read_time);
			values.put("user_read_time", cMsg.user_read_time);
			values.put("msg_channel_type", 0);
		} else {
			// Seconds here, whereas insertOperationMessage stores milliseconds.
			values.put("time", System.currentTimeMillis() / 1000);
		}

		values.put("robot_msg_id", message.msg_id);
		values.put("type", "2");
		values.put("status", 1);
		values.put("data1", message.vcf_id);
		values.put("data_is_download", 0);
		values.put("status_process", 0);

		values.put("data7", 1);

		values.put("robot_sub_type", 1); // default to 1
		values.put("data7", 0);
		values.put("data_download_file", message.vcf_id);
		values.put("robot_file_name", message.source_file_name);
		values.put("robot_msg_name", message.source_folder_name);
		values.put("robot_person_id", message.source_person_id);
		values.put("robot_vcf_source_type", message.source_type);

		String vcf_id = message.vcf_id;
		String condition = "data1=? AND type='2'";

		// an existing row for the same vcf_id is updated instead of inserting a new one
		Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI, new String[] { "_id", "msg_id" },
				condition, new String[] { vcf_id }, null);
		// Stays -1 when no row matches, which sends the flow into the insert branch.
		long row_id = -1;
		String old_msg_id = null;
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				row_id = cursor.getLong(0);
				old_msg_id = cursor.getString(1);
			}

			cursor.close();
		}

		// The old row keeps its _id, but its previous channel message is deleted first so it is
		// not left behind when msg_id is replaced.
		if (row_id > 0) {
			Util.d(TAG, "insertCardUpdateMessage01 cardupdate message allready have");

			BcrApplication app = (BcrApplication) context.getApplicationContext();
			CardUpdateHelper.deleteChannelMessage(app, old_msg_id);

			Uri alterUrl = ContentUris.withAppendedId(MessageContract.CONTENT_URI,
					row_id);

			context.getContentResolver().update(alterUrl, values, null, null);
		} else {
			Uri u = context.getContentResolver().insert(MessageContract.CONTENT_URI,
					values);
			// The new row id is the last path segment of the URI that the provider returns.
			row_id = ContentUris.parseId(u);
		}

		// Feedback is queued only once a row exists. sendReadFeedback does blocking network I/O on
		// the calling thread, so this method must not run on the main thread.
		if (row_id > 0) {
			Application app = (Application) context.getApplicationContext();
			MsgFeedbackEntity entity = MsgFeedbackEntity.parser(message);
			ColorResolver.addFeedback(app, entity);

			// Must come after the row is written: sendReadFeedback looks the row up by
			// robot_msg_id to decide between device id and account uid.
			sendReadFeedback(context, message.msg_id);
		}

		return row_id;
	}

	/** sendReadFeedback on a thread of its own, for callers on the main thread. */
	public static void sendFeedbackAsync(Context context, final String msgId) {
		// Only the application context is captured by the thread, so a short-lived caller context
		// is not held while the request runs.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendReadFeedback(appContext, msgId);
			}
		}).start();
	}

	// 添加反馈
	public static boolean sendReadFeedback(Context context, String msgId) {
		// Reports operation 1 for msgId and returns true only on HTTP 200. Any exception, from the
		// query, the account lookup or the connection, is logged and gives false.
		try {
			// Kept only when the matching row has msg_channel_type 0. A type 1 row, or no matching
			// row at all, switches to the current account's uid.
			String personId = BcrApplication.deviceId;
			Cursor cursor = context.getContentResolver().query(
					MessageContract.CONTENT_URI,
					new String[] { "msg_channel_type" },
					"robot_msg_id=?",
					new String[] { String.valueOf(msgId) }, null);
			boolean isUid = false;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// For example, a row stored with a MsgChannelMsg holds 0, so isUid becomes
					// true and the device id is sent.
					int msgChannelType = cursor.getInt(0);
					isUid = msgChannelType == 0;
				}
				cursor.close();
			}
			if (!isUid) {
				BcrApplication application = (BcrApplication) context
						.getApplicationContext();
				personId = application.getCurrentAccount().getUid();
			}

			String rootUrl = "http://a.msghost.example/message/feedback";

			// Server env 1 and 2 select other hosts; any other value keeps the default host.
			if (BcrApplication.getServerEnv() == 1) {
				rootUrl = "http://a-sandbox.msghost.example/message/feedback";
			} else if (BcrApplication.getServerEnv() == 2) {
				rootUrl = "http://a12013.msghost.example/message/feedback";
			}

			// The query is person_id, msg_id and operation=1, appended as they are; for example,
			// person abc and msg 55 give ?person_id=abc&msg_id=55&operation=1.
			StringBuilder buffer = new StringBuilder(rootUrl);
			buffer.append("?person_id=");
			buffer.append(personId);
			buffer.append("&msg_id=");
			buffer.append(msgId);
			buffer.append("&operation=1");
			String urlString = buffer.toString();
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			// getResponseCode sends the request and waits for the status line; only the code is
			// used, and the body is never read.
			int code = connection.getResponseCode();
			Util.d(TAG, "feedback url=" + urlString + " code=" + code);
			connection.disconnect();
			return code == 200;
		} catch (Exception e) {
			e.printStackTrace();
			Util.d(TAG, "feedback msgId=" + msgId);
		}
		return false;
	}

	/**
	 * Runs FileTaskRunnable with the application context on a new thread and returns at once, so
	 * callers get no result or error.
	 */
	public static void startFileTask(Context context, String msgId) {
		Context appContext = context.getApplicationContext();
		new Thread(new FileTaskRunnable(appContext, msgId)).start();
	}

	/**
	 * Returns the first type '7' row whose data7 equals the argument, or null when none matches.
	 * Only the fields set below are filled.
	 */
	public static RecommendEntity findMessageByData7(Context cxt, String data7) {

		// String.valueOf turns a null data7 into the text "null", which is then matched literally.
		String selction = "type='7' AND data7=?";
		RecommendEntity result = null;
		Cursor c = cxt.getContentResolver().query(MessageContract.CONTENT_URI,
				null, selction, new String[] { String.valueOf(data7) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				result = new RecommendEntity();
				// Columns are looked up by name because a null projection returns every column in
				// the provider's order.
				result.id = c.getLong(c.getColumnIndex("_id"));
				result.msgId = c.getString(c.getColumnIndex("msg_id"));
				result.data2 = c.getString(c.getColumnIndex("data2"));
				result.vcfId = c.getString(c.getColumnIndex("data1"));

				result.downloadFile = c.getString(c
						.getColumnIndex("data_download_file"));
				result.data6 = c.getInt(c.getColumnIndex("data6"));

				result.subType = c.getInt(c.getColumnIndex("robot_sub_type"));

				String file_name = c.getString(c.getColumnIndex("robot_file_name"));
				String folder_name = c.getString(c.getColumnIndex("robot_msg_name"));
				String person_id = c.getString(c.getColumnIndex("robot_person_id"));
				String source_type = c.getString(c.getColumnIndex("robot_vcf_source_type"));

				result.sourceType = source_type;
				String dataString = c.getString(c.getColumnIndex("data7"));
				result.robotMsgId = c.getString(c.getColumnIndex("robot_msg_id"));
			}
			c.close();
		}

		return result;
	}

	/**
	 * Returns data2 of the first row with this robot_msg_id, or null when no row matches or the
	 * column is null.
	 */
	public static String getData2ByRobotMsgId(Context cxt, String robotMsgId) {
		String result = null;
		Cursor c = cxt.getContentResolver().query(MessageContract.CONTENT_URI,
				new String[] { "data2" },
				"robot_msg_id=?",
				new String[] { String.valueOf(robotMsgId) }, null);
		if (c != null) {

			if (c.moveToFirst()) {
				result = c.getString(0);
			}

			c.close();
		}
		return result;
	}


	/** The vcf id (data1) of a message row, or null. */
	public static String getSyncId(Context cxt, long rowId) {
		String result = null;
		// Querying the row's own item URI limits the result to that single row.
		Cursor c = cxt.getContentResolver().query(ContentUris.withAppendedId(MessageContract.CONTENT_URI, rowId),
				new String[] { "data1" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				result = c.getString(0);
			}
			c.close();
		}
		return result;
	}

	/**
	 * Starts DeleteFilesRunnable on a new thread with the context as passed, not its application
	 * context as the other thread starters use.
	 */
	public static void feedback2ServerInBackground(Context context) {
		Util.d(TAG, "feedback2serverInBackgroud");
		new Thread(new DeleteFilesRunnable(context)).start();
	}

	/**
	 * Upserts a recommended-card message as a type "7" row keyed by data1 = vcf_id. It stores
	 * robot_sub_type 4, the notice in data5 and the description in data3, then queues feedback and
	 * sends read feedback the same way as insertCardUpdateMessage01.
	 */
	public static long insertRecommendMessage(Context context,
			UpdateMessage02 message, MsgChannelMsg cMsg) {

		ContentValues values = new ContentValues();

		values.put("msg_channel_type", 1);

		if (cMsg != null) {
			values.put("msg_id", cMsg.msgid);
			values.put("peeruid", cMsg.peeruserid);
			values.put("seq_num", cMsg.seq_num);
			values.put("time", cMsg.time);
			values.put("client_read_time", cMsg.client_read_time);
			values.put("user_read_time", cMsg.user_read_time);
			values.put("msg_channel_type", 0);
		} else {
			values.put("time", System.currentTimeMillis() / 1000);
		}

		values.put("robot_msg_id", message.msg_id);
		values.put("type", "7");
		values.put("status", 1);
		values.put("data1", message.vcf_id);
		values.put("data_is_download", 0);
		values.put("status_process", 0);

		values.put("data5", message.notice);
		values.put("robot_sub_type", 4);

		values.put("data_download_file", message.vcf_id);
		values.put("data6", 0);

		values.put("robot_file_name", message.source_file_name);
		values.put("robot_msg_name", message.source_folder_name);
		values.put("robot_person_id", message.source_person_id);
		values.put("robot_vcf_source_type", message.source_type);
		values.put("data6", 1);

		values.put("data3", message.description);

		String vcf_id = message.vcf_id;
		// The type filter keeps a card-update row (type '2') with the same vcf_id from being
		// overwritten here.
		String condition = "data1=? AND type='7'";

		// an existing row for the same vcf_id is updated instead of inserting a new one
		Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI, new String[] { "_id", "msg_id" },
				condition, new String[] { vcf_id }, null);
		long row_id = -1;
		String old_msg_id = null;
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				row_id = cursor.getLong(0);
				old_msg_id = cursor.getString(1);
			}

			cursor.close();
		}

		if (row_id > 0) {
			Util.d(TAG, "insertRecommendMessage cardupdate02 message allready have");

			BcrApplication app = (BcrApplication) context.getApplicationContext();
			// The row keeps its _id, but its previous channel message is deleted before the update
			// replaces msg_id.
			CardUpdateHelper.deleteChannelMessage(app, old_msg_id);

			Uri alterUrl = ContentUris.withAppendedId(MessageContract.CONTENT_URI,
					row_id);

			context.getContentResolver().update(alterUrl, values, null, null);
		} else {
			Uri u = context.getContentResolver().insert(MessageContract.CONTENT_URI,
					values);
			row_id = ContentUris.parseId(u);
		}
		// Feedback is queued only when a row id was obtained; read feedback is sent on the calling
		// thread.
		if (row_id > 0) {
			Application app = (Application) context.getApplicationContext();
			ColorResolver.addFeedback(app, MsgFeedbackEntity.parser(message));

			sendReadFeedback(context, message.msg_id);
		}

		return row_id;
	}


	/**
	 * Always inserts a new row and never upserts. Returns the row id, or -1 when a news item from
	 * the channel is older than the limit. Time is stored in milliseconds, unlike the card
	 * inserts.
	 */
	public static long insertOperationMessage(Context context,
			OperationMessageV2 message, MsgChannelMsg cMsg, String listid, boolean isNews, long defaultTime) {
		ContentValues values = new ContentValues();

		values.put("msg_channel_type", 1);

		if (cMsg != null) {

			if (isNews) {
				// 10天内的
				final int limit = 864000;
				long diff = System.currentTimeMillis() / 1000 - cMsg.time;
				if (diff > limit) {
					// do nothing, droped
					return -1;
				}
			}

			values.put("msg_id", cMsg.msgid);
			values.put("peeruid", cMsg.peeruserid);
			values.put("seq_num", cMsg.seq_num);
			// Channel time arrives in seconds and is scaled so it matches defaultTime, which
			// callers take from currentTimeMillis.
			values.put("time", cMsg.time * 1000); // ms
			values.put("client_read_time", cMsg.client_read_time);
			values.put("user_read_time", cMsg.user_read_time);
			values.put("msg_channel_type", 0);
		} else {
			values.put("time", defaultTime); // ms
		}

		values.put("robot_msg_id", message.msg_id);

		// News items become type 8 rows and other operation items type 0, so the two lists are
		// queried apart.
		if (isNews) {
			values.put("type", "8");
		} else {
			values.put("type", "0");
		}

		values.put("status", 0);
		values.put("status_process", 0);

		// Fallback order for the summary: summary, then the middle page content, then the title.
		if (message.summary != null) {
			values.put("data1", message.summary);
		} else if (message.middle_page_info != null) {
			values.put("data1", message.middle_page_info.content);
		} else {
			values.put("data1", message.title);
		}

		values.put("data3", message.title);

		String msgNum = message.msg_num;
		if (!TextUtils.isEmpty(msgNum)) {
			values.put("data10", msgNum);
		}

		values.put("data4", message.icon);
		values.put("data8", 2);
		// An empty listid falls back to the item's own msg_id; if that is empty too, a fresh
		// generated id goes into data9, so the row is grouped with nothing else.
		if (TextUtils.isEmpty(listid)) {
			listid = message.msg_id;
		}

		values.put("data9", TextUtils.isEmpty(listid) ? IdGenerator.generateId() : listid);

		Util.d(TAG, "om.msg_type=" + message.msg_type);
		values.put("robot_sub_type", message.msg_type);
		// The whole message is kept as JSON in data6. On a JSONException, data6 is left unset and
		// the row is still inserted.
		try {
			JSONObject msgJo = message.toJSONObject();
			String jsonString = msgJo.toString();
			values.put("data6", jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Uri u = context.getContentResolver().insert(MessageContract.CONTENT_URI,
				values);
		long row_id = ContentUris.parseId(u);
		// No read feedback is sent here; the list methods send one for the whole list.
		if (row_id > 0) {
			Application app = (Application) context.getApplicationContext();
			ColorResolver.addFeedback(app, MsgFeedbackEntity.parser(message));
		}
		return row_id;
	}

	/**
	 * Inserts each operation item under one shared listid and one local timestamp, so all items of
	 * the list share data9 and, without a cMsg, the same time. Read feedback is sent for om.msg_id
	 * even when msg_list is null.
	 */
	public static void insertOperationMessageList(Context context,
			OperationMessageV2List om, MsgChannelMsg cMsg) {
		OperationMessageV2[] v2List = om.msg_list;
		if (v2List != null) {
			String listid = om.msg_id;
			if (TextUtils.isEmpty(listid)) {
				// A generated listid only groups the rows; it is not the id that read feedback is
				// sent for.
				listid = IdGenerator.generateId();
			}
			long time = System.currentTimeMillis();
			for (OperationMessageV2 v2 : v2List) {
				insertOperationMessage(context, v2, cMsg, listid, false, time);
			}
		}
		sendReadFeedback(context, om.msg_id);
	}

	/**
	 * Same as insertOperationMessageList but stores type 8 rows. Every item gets the same cMsg, so
	 * the 10-day age check drops either all items or none.
	 */
	public static void insertOperationNewsList(Context context,
			OperationMessageV2NewsList om, MsgChannelMsg cMsg) {
		OperationMessageV2[] v2List = om.msg_list;
		if (v2List != null) {
			String listid = om.msg_id;
			if (TextUtils.isEmpty(listid)) {
				listid = IdGenerator.generateId();
			}
			long time = System.currentTimeMillis();
			for (OperationMessageV2 v2 : v2List) {
				// listid is passed here, so every item of the list shares one data9.
				insertOperationMessage(context, v2, cMsg, listid, true, time);
			}
		}
		sendReadFeedback(context, om.msg_id);
	}

	/**
	 * Returns data1, the summary text written by insertOperationMessage, or null for a row id that
	 * is not positive or has no row.
	 */
	public static String getMessageSummary(Context context, long rowId) {
		if (rowId <= 0L) {
			return null;
		}
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(MessageContract.CONTENT_URI, rowId),
				new String[] { "data1" }, null, null, null);
		String summary = null;
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				summary = cursor.getString(0);
			}

			cursor.close();
		}
		return summary;
	}

	/**
	 * Synchronized because every run reuses the same temporary and encrypted file paths. Returns
	 * true only when data was found and the server answered 200; it returns false when there is
	 * nothing to send, on any other code and on any exception.
	 */
	public static synchronized boolean feedback2Server(Context context) {

		ByteArrayOutputStream bos = null;
		HttpURLConnection connection = null;
		FileInputStream is = null;
		OutputStream os = null;
		List<MsgFeedbackAllEntity> user1List = null;
		JSONArray jsonArray = null;

		try {

			Util.d(TAG, "urlString=" + CONN_URL);
			BcrApplication application = (BcrApplication) context.getApplicationContext();

			bos = new ByteArrayOutputStream();
			// Key of the device-level feedback file; its entries are sent with PersonID set to the
			// device id and PersonType DeviceID.
			String currentPersonid = "noaccount@default";
			// 1. 设备ID的请求
			FeedbackFileManager.readFeedbackFile((Application) application, bos, currentPersonid);
			// parseFeedback returns null for an empty file, so a device with no entries adds
			// nothing to the array.
			user1List = parseFeedback(bos.toString());

			String logStr = bos.toString();
			Util.d(TAG, "xxxxxxxxxbos=" + logStr);


			if (user1List != null && user1List.size() > 0) {
				jsonArray = new JSONArray();
				FeedbackUser feed1 = new FeedbackUser(null);
				feed1.Msgs = user1List
						.toArray(new MsgFeedbackAllEntity[user1List.size()]);
				feed1.PersonID = BcrApplication.deviceId;
				feed1.PersonType = "DeviceID";

				JSONObject jo = feed1.toJSONObject();
				jsonArray.put(jo);
			}

			// 2. 正式帐号的请求
			Util.closeQuietly(bos);
			// The account's own file is read and sent as UserID only while someone is logged in.
			if (!Util.isNotLoggedIn(context)) {
				currentPersonid = application.getCurrentAccount().getUid();
				bos = new ByteArrayOutputStream();
				FeedbackFileManager.readFeedbackFile((Application) application, bos, currentPersonid);
				user1List = parseFeedback(bos.toString());

				Util.d(TAG, "bos=" + bos.toString());

				if (user1List != null && user1List.size() > 0) {
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					FeedbackUser feed2 = new FeedbackUser(null);
					feed2.Msgs = user1List
							.toArray(new MsgFeedbackAllEntity[user1List.size()]);
					feed2.PersonID = currentPersonid;
					feed2.PersonType = "UserID";

					JSONObject jo2 = feed2.toJSONObject();
					jsonArray.put(feed2.toJSONObject());
				}
			}

			Util.d(TAG, "jsonArray=" + jsonArray);

			// With nothing collected the method returns false and leaves the feedback files in
			// place.
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject feedbackjsonObject = new JSONObject();
				feedbackjsonObject.put("Person", jsonArray);
				Util.info(TAG, "feedback data =" + feedbackjsonObject.toString());
				byte[] jsonByte = feedbackjsonObject.toString().getBytes();
				// The plain JSON goes to this temporary file; the encrypted copy at feedDir is
				// what gets uploaded.
				File tmpDir = new File(PathConstants.tmpDir + "tmpFeed");
				os = new FileOutputStream(tmpDir);
				os.write(jsonByte);
				os.flush();
				Util.closeQuietly(os);

				// 加密反馈文件
				ISEncryptFile.EncryptFileToRSAAESFile(PathConstants.tmpDir+"tmpFeed",PathConstants.feedDir);

				URL url = new URL(CONN_URL);

				connection = (HttpURLConnection) url.openConnection();
				// A 20 second connect timeout; the file is streamed into the POST body in chunks
				// of up to 1024 bytes.
				connection.setConnectTimeout(20000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.connect();
				OutputStream out = connection.getOutputStream();
				is = new FileInputStream(PathConstants.feedDir);
				byte[] buffer = new byte[1024];

				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.flush();
				out.close();
				int code = connection.getResponseCode();
				Util.d(TAG, "feedback2server code=" + code);
				// Both temporary files are removed once a response code has been read, whatever
				// that code is.
				if (tmpDir.exists()) {
					tmpDir.delete();
				}
				File encrpyfile=new File(PathConstants.feedDir);
				if(encrpyfile.exists()){
					encrpyfile.delete();
				}
				// The queued feedback files are deleted only on 200, so a failed send keeps them
				// for the next attempt.
				if (code == 200) {
					FeedbackFileManager.deleteFeedbackFiles((Application) context.getApplicationContext());

				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, including the early returns, so the connection and streams are
			// released.
			if (connection != null) {
				connection.disconnect();
			}

			Util.closeQuietly(bos);
			Util.closeQuietly(is);
			Util.closeQuietly(os);
		}

		return true;
	}

	/**
	 * Each line is "msgId type operation [subType]", separated by single spaces. For example, "m1
	 * 2 Show 1" then "m1 2 Delete" give one entity m1/2 with SubType "1" and Show then Delete
	 * passed to appendOperation. Returns null for empty input or on an exception, and list order
	 * follows the HashMap.
	 */
	private static List<MsgFeedbackAllEntity> parseFeedback(
			String source) {
		Map<String, MsgFeedbackAllEntity> map = null;
		BufferedReader br = null;
		try {
			int len = source.length();

			if (len > 0) {
				String line = null;
				map = new HashMap<String, MsgFeedbackAllEntity>();
				br = new BufferedReader(new StringReader(source));

				while ((line = br.readLine()) != null) {
					line = line.trim();
					// Two spaces in a row yield an empty token; for example, "m1  2 Show" splits
					// to m1, "", 2, Show and is skipped by the empty checks.
					String[] split = line.split(" ");
					if (split == null || split.length < 3 ) {
						continue;
					} else if (TextUtils.isEmpty(split[0])
							|| TextUtils.isEmpty(split[1])
							|| TextUtils.isEmpty(split[2])) {
						// 过滤出错的 显示操作和id不允许为空
						continue;
					}
					String key = split[0] + "::" + split[1];

					// Only the first line of a key sets SubType; a subType on a later line for the
					// same key is ignored.
					if (!map.containsKey(key)) {
						MsgFeedbackAllEntity entity = new MsgFeedbackAllEntity(null);
						entity.MsgId = split[0];
						entity.MsgType = split[1];
						entity.appendOperation(split[2]);
						if(split.length > 3 && !TextUtils.isEmpty(split[3])){
							// 消息的subtype
							entity.SubType = split[3];
						}else {
							entity.SubType = "";
						}
						map.put(key, entity);
						continue;
					}

					MsgFeedbackAllEntity entity = map.get(key);

					if (entity == null) {
						entity = new MsgFeedbackAllEntity(null);
						entity.MsgId = split[0];
						entity.MsgType = split[1];
						if (split.length > 3 && !TextUtils.isEmpty(split[3])){
							entity.SubType = split[3];
						} else {
							entity.SubType = "";
						}
					}

					entity.appendOperation(split[2]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		} finally {
			Util.closeQuietly(br);
		}

		Util.info(TAG, "map=" + map);
		return map != null ? new ArrayList<MsgFeedbackAllEntity>(map.values()) : null;
	}

	/**
	 * Deletes each card pair in turn; each call swallows its own exceptions.
	 */
	public static void deleteCardUpdateMessages(Context context, List<String> cardPairs) {
		for (String str : cardPairs) {
			deleteCardUpdateMessage(context, str);
		}
	}

	/**
	 * Finds the first type 7 row whose data1 equals cardPair. It deletes that row and its channel
	 * message, queues a "Delete" feedback typed by parserType("7", subType), then removes the
	 * downloaded card file. All exceptions are only logged.
	 */
	public static void deleteCardUpdateMessage(Context cxt, String cardPair) {
		if (TextUtils.isEmpty(cardPair)) {
			return;
		}

		Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "7");
		String[] projection = new String[] { "data_download_file",
				"msg_id", "robot_msg_id",
				"_id", "robot_sub_type" };
		String selection = "data1=?";
		Cursor c = cxt.getContentResolver().query(uri, projection, selection,
				new String[] { cardPair }, null);
		long id = -1;
		String file = null, msgId = null;
		String robotMsgId = null;
		// Used when no row matches; parserType then receives sub type 1.
		int subType = 1;
		if (c != null) {
			if (c.moveToNext()) {
				id = c.getLong(3);
				file = c.getString(0);
				msgId = c.getString(1);
				robotMsgId = c.getString(2);
				subType = c.getInt(4);
			}
			c.close();
		}

		try {
			if (id > 0) {
				MessageUtil.deleteMessageById(cxt.getApplicationContext(), id);
			}

			if (!TextUtils.isEmpty(msgId)) {
				BcrApplication appContext = (BcrApplication) cxt
						.getApplicationContext();

				CardUpdateHelper.deleteChannelMessage(appContext, msgId);
			}

			if (!TextUtils.isEmpty(robotMsgId)) {
				String type = MsgFeedbackEntity.parserType("7",
						subType);
				if (!TextUtils.isEmpty(type)) {
					MsgFeedbackEntity entity = new MsgFeedbackEntity(robotMsgId, type, "Delete");
					BcrApplication appContext = (BcrApplication) cxt
							.getApplicationContext();
					ColorResolver.addFeedback(appContext, entity);
				}
			}

			// Reached even when no row matched; the path is cardRecommendDir followed by the file
			// name read from data_download_file.
			CardUpdateHelper.deleteFile(CardExchangeUtil.cardRecommendDir + file);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Deletes the type 7 robot messages (recommended cards) whose data7 holds the card's user id
	 * or its sync cid; an empty value deletes nothing.
	 */
	public static void deleteMessagesByData7(Context cxt, String userId, String syncCid) {
		Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "7");
		// Each non-empty value runs its own delete, so rows matching either the user id or the
		// sync cid are removed.
		for (String data7 : new String[] { userId, syncCid }) {
			if (!TextUtils.isEmpty(data7)) {
				cxt.getContentResolver().delete(uri, "data7=?", new String[] { data7 });
			}
		}
	}

	/**
	 * 删除type为0的robot消息: data7匹配operationMsgId且sub type为4的消息,
	 * 以及data7匹配operationId且sub type为7的消息
	 *
	 * @param cxt
	 * @param operationMsgId
	 * @param operationId
	 */
	public static void deleteOperationMessages(Context cxt, String operationMsgId, String operationId) {
		// Two independent deletes on type 0 rows; an empty id skips its half only.
		Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "0");
		if (!TextUtils.isEmpty(operationMsgId)) {
			String where = "robot_sub_type=4 AND data7=?";
			cxt.getContentResolver().delete(uri, where, new String[] { operationMsgId });
		}

		if (!TextUtils.isEmpty(operationId)) {
			String where = "robot_sub_type=7 AND data7=?";
			cxt.getContentResolver().delete(uri, where, new String[] { operationId });
		}
	}

}
