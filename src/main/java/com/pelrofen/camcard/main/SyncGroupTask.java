/*
 * Adds, renames or deletes a contact group on a background thread, then reports back on the main
 * thread. doInBackground picks the operation from the Options value, takes its arguments from
 * params, and for add and delete re-reads the group order and submits it through CardServiceApi.
 * Each operation returns a message string or null; onPostExecute shows any non-empty message as a
 * toast and then calls the listener. Deleting only marks the group row, so later queries filter on
 * sync_state to hide deleted groups.
 */
package com.pelrofen.camcard.main;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.main.activitys.ContactsGroupActivity;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;

import java.util.ArrayList;

public class SyncGroupTask extends AsyncTask {

	public interface OnCompleteListener {
		public void onComplete();
	};
	
	public static enum Options {
		ADD, EDIT, DELETE;
	};

	private Context context;
	private Options option;
	private OnCompleteListener callback;

	public SyncGroupTask(Context context, Options option,int position, OnCompleteListener callback) {
		this.context = context;
		this.option = option;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Holds the message for the toast. Any exception is printed and leaves it null, so the
		// listener still runs, with no toast.
		String error = null;
		boolean needSort = false;
		try {
			ContentResolver resolver = context.getContentResolver();
			String result = null;
			// ADD expects the name in params[0] and DELETE expects the Long group id there; EDIT
			// expects the new name in params[0] and the Long id in params[1], and an EDIT with an
			// id of 0 or less does nothing.
			if (option == Options.ADD) {
				needSort = true;
				result = createCategory((String) params[0], null);
			} else if (option == Options.DELETE) {
				needSort = true;
				result = deleteGroup((Long) params[0]);
			} else if (option == Options.EDIT && (Long) params[1] > 0) {
				result = updateGroup((String) params[0], null, (Long) params[1]);
			}
			if (needSort){
				String cols[] = { "_id", "group_name", "COUNT", "sync_group_id" };
				// Selects the groups still shown, excluding those marked deleted with sync_state
				// 2, in display order. Column 3 is sync_group_id, and each one gets a .group
				// suffix in the submitted list.
				Cursor cursor=resolver.query(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, cols, "_id IN( SELECT _id FROM groups WHERE sync_state!=2)",null , "group_view_index ASC");
				if (cursor != null) {
					ArrayList<String> groupIds = new ArrayList<String>();
					while (cursor.moveToNext()){
						groupIds.add(cursor.getString(3) + ".group");
					}
					CardServiceApi.submitGroupOrderFiles(groupIds,0);
					cursor.close();
				}
			}
			error = result;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return error;
	}

	@Override
	protected void onPostExecute(Object result) {
		// For delete this holds a success text, which is shown as a toast too.
		String error = (String) result;
		if (!TextUtils.isEmpty(error)) {
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
		if (callback != null) {
			callback.onComplete();
		}
	}

	/**
	 * Validates the name, refuses a duplicate and inserts the group at the top of the order.
	 * Returns a message for the toast, or null on success or when the query yields no cursor.
	 */
	private String createCategory(String name, String description) {
		if (name == null || name.trim().length() <= 0) {
			return context == null ? null : context.getString(R.string.category_is_null);
		}
		String newName = name.trim();
		// Length is checked after trimming, so 80 characters pass and 81 are refused.
		if (newName.length() > 80) {
			return context == null ? null : context.getString(R.string.c_msg_group_name_too_long);
		}

		// The duplicate check and the insert use the name exactly as given, including surrounding
		// spaces.
		String escapedName = Util.escapeSql(name);
		ContentValues values = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[] { "_id" }, "group_name ='"
				+ escapedName + "'", null, null);

		if (cursor != null) {
			String msg = null;
			if (cursor.getCount() == 0) {
				// have not this category,insert new record;
				SQLiteDatabase db = ContactsDatabaseHelper.getInstance(context).getWritableDatabase();
				// Every existing group moves down one place so that the new group can take index 1
				// at the top.
				db.execSQL("update groups set group_index=group_index+1");
				
				values = new ContentValues();
				values.put("group_name", name);
				values.put("group_desc", description);
				values.put("group_index", 1);
				Uri retUri = context.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values);
				// Sync is requested before the insert result is checked.
				ProviderSyncHelper.requestAutoSync(context.getApplicationContext());
				if (retUri == null) {
					Util.d("writeCardCateTable", "writeCardCateTable failed");
				} else {
					LogAgent2.trace(5002);
					Util.d("writeCardCateTable", "name =" + name + " description =" + description);
				}
			} else {
				//have in the list 
				msg = context.getString(R.string.card_category_exist);
			}
			cursor.close();
			return msg;
		} else {
			Util.d("SyncGroupTask", "writeCardCateTablecursor is null");
		}
		return null;
	}

	/**
	 * Renames group id. The duplicate query excludes the group itself, so saving an unchanged name
	 * succeeds, and after the update the group gets sync state 3. Returns a message for the toast
	 * or null.
	 */
	private String updateGroup(String name, String description, long id) {

		if (name == null || name.trim().length() <= 0) {
			return context.getString(R.string.category_is_null);
		}
		String newName = name.trim();

		if (newName.length() > 80) {
			return context.getString(R.string.c_msg_group_name_too_long);
		}

		String escapedName = Util.escapeSql(name);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
				new String[] { "_id", "group_icon" },
				new StringBuilder().append("group_name").append(" ='").append(escapedName).append("'").append(" and ")
						.append("_id")
						.append(" <> ").append(id).toString(), null, null);

		if (cursor != null) {
			String msg = null;
			int count = cursor.getCount();
			if (count > 0) {
				//have in the list 
				msg = context.getString(R.string.card_category_exist);
			} else {
				LogAgent2.trace(5003);
				//update group table
				ContentValues values = new ContentValues();
				values.put("group_name", name);
				values.put("group_desc", description);
				context.getContentResolver().update(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values, "_id =" + id, null);
				Util.d("updateCardCateTable", "name =" + name + " description =" + description);
				ProviderSyncHelper.updateGroupSyncState(context.getApplicationContext(), id, 3, true);
			}
			cursor.close();
			return msg;
		} else {
			Util.d("updateCardCateTable", "cursor is null");
		}

		return null;
	}

	/**
	 * Clears the group as the selected group, gives its cards sync state 3, drops its card links
	 * and marks the group row with sync state 2 instead of deleting it. Returns a failure text
	 * only when the first group query yields no cursor, and a success text otherwise.
	 */
	private String deleteGroup(long id) {
		String[] interestedColumns = ContactsGroupActivity.GROUP_COLUMNS;
		// This query only checks that the provider answers; its rows are never read.
		Cursor cursor = context.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, interestedColumns, null, null,
				"group_index ASC");
		if (cursor == null) {
			Util.d(SyncGroupTask.class.getSimpleName(), "onDelete Failed");
			return context.getString(R.string.cc_base_10_group_delete_failed);
		} else {
			cursor.close();
		}

		SharedPreferences settingPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		long selected = settingPreferences.getLong("setting_select_group_id", -1);
		if (id == selected) {
			// A stored selection that points at the deleted group falls back to -1, the default
			// used when nothing is stored.
			settingPreferences.edit().putLong("setting_select_group_id", -1L).commit();
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor tmp = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, id), new String[] { "_id" }, null, null, null);
		if (tmp != null) {
			// Cards are read through the group before the links are deleted below, and each one
			// gets sync state 3.
			while (tmp.moveToNext()) {
				long cardId = tmp.getLong(0);
				ProviderSyncHelper.updateSyncState(context.getApplicationContext(), cardId, 3, true);
			}
			tmp.close();
		}

		// delete group_relationship table
		resolver.delete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, "group_id=" + id, null);

		int pos = -1;
		Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.GroupsColumns.CONTENT_URI, id);
		Cursor cursor2 = context.getContentResolver().query(uri, ContactsGroupActivity.GROUP_COLUMNS, null, null, null);
		if (cursor2 != null) {
			if (cursor2.moveToNext()) {
				// The value in column 3 minus one is taken as the group's position; it is only
				// logged.
				pos = cursor2.getInt(3) - 1;
			}
			cursor2.close();
		}
		Util.d(SyncGroupTask.class.getSimpleName(), "onDelete() pos = " + pos);
		// group table doesn't delete ,instead its sync state is changed to deleted
		ProviderSyncHelper.updateGroupSyncState(context.getApplicationContext(), id, 2, true);

		return context.getString(R.string.cc_base_10_group_delete_success);
	}
}
