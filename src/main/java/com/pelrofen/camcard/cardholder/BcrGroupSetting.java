/*
 * Lets the user pick groups for a set of contacts, create new groups inline, and save the contacts
 * into the chosen groups. The contact ids arrive as the "idList" long array in the launching
 * intent; without it, the screen finishes as cancelled on resume. reloadGroups queries the groups
 * provider into a multi-select list and reapplies savedSelection, which onPause and the buttons
 * fill from the list so checks survive reloads. Saving starts SaveGroupsTask, and
 * updateContactGroups writes relationship rows for each contact and group pair while reporting
 * progress to the handler.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.ArrayList;

public class BcrGroupSetting extends Activity implements View.OnClickListener {
	ProgressDialog progressDialog;
	/**
	 * Also reused as the request code that onActivityResult checks for a returned group image.
	 */
	private final int PROGRESS_DIALOG = 11;
	private final String logTag = "BcrGroupSetting";
	
	MulSelectListView listView;
	GroupCursorAdapter2 groupAdapter;
	ArrayList groupIds;
	/**
	 * The selection captured before the list is rebuilt; reloadGroups applies it once and then
	 * sets it to null.
	 */
	private ArrayList savedSelection;
	long[] idList;
	private final int CONFIRM_DIALOG = 10;
	private static final String[] projection = new String[] {"_id", 
		"group_name", "group_desc", "group_icon"};
	private Bitmap groupIcon = null;
    private Cursor cursor = null;
	private Uri imageUri = null;
	
	Logger log = LoggerFactory.getLogger(logTag);
	
	/**
	 * Replaces the cursor and adapter with a fresh query of every group except the one whose
	 * sync_gid is 'MyCards', then restores any saved selection. scrollToEnd selects the last row
	 * and is used after a group is added.
	 */
	private void reloadGroups(boolean scrollToEnd) {
		if (cursor != null) {
			cursor.close();
		} 
        cursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                projection, "sync_gid<>'MyCards'", null, null);
        if (cursor == null) {
        	cancelAndFinish();
        }
        
        groupAdapter = new GroupCursorAdapter2(this, LayoutIds.bcrgroup_item_multiselect, cursor, new String[] {
        		"group_name"},
                new int[] { ViewIds.name });
        
        listView.setMode(ViewMode.MULTI_SELECT);
        listView.setCursorAdapter(groupAdapter);
        
        if (savedSelection != null) {
        	// The array has one slot beyond the saved ids, so saved ids 4 and 9 give {4, 9, 0}.
        	long[] idl = new long[savedSelection.size() + 1];
        	for(int i = 0; i < idl.length - 1; i++) {
        		idl[i] = (Long)savedSelection.get(i);
        	}
        	listView.selectByIds(idl);
        	savedSelection.clear();
        	savedSelection = null;
        }
        
        if (scrollToEnd) {
            listView.selectPosition(groupAdapter.getCount() - 1);
        } 
	}
	
	private void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	View searchView;
	View footerView;
	
	private boolean searchHidden = true;
	private Handler handler = new GroupHandler(this);
	
	/**
	 * Adds each contact in idList to every selected group, reporting progress to the handler.
	 */
	final void updateContactGroups() {
		// Needs idList set. A null groupIds counts as zero groups, so each contact then gets only
		// the progress message and the sync-state update.
		int count = idList.length;
		int gcount = 0;
		if (groupIds != null) {
			gcount = groupIds.size();
		}
		ContentResolver resolver = getContentResolver();
		for (int i = 0; i < count; i++) {
			long id = idList[i];
			        	
			// arg1 is the contact's 1-based position, so the third contact reports 3.
			handler.sendMessage(
					Message.obtain(handler, 1000, i + 1, 0));
			        	
			        	
			for (int j = 0; j < gcount; j++) {
				// Deleting any row for this contact and group before inserting means repeated
				// saves do not pile up rows for a pair already present.
				resolver.delete(
						ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
						"contact_id=" 
						+ id + " AND group_id" 
						+ " = " + groupIds.get(j), null);
			        	
				ContentValues values = new ContentValues();
				values.put("contact_id", id);
				values.put("group_id", (Long)groupIds.get(j));
				resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
			}
			
			log.debug("Update contact groups >>>>>>>>> " 
					+ id + "\t" + gcount);
			ProviderSyncHelper.updateSyncState(getApplicationContext(),
            		id, 3, true);
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only successful results reach super.onActivityResult; every other result code is dropped
		// here.
		if (resultCode == RESULT_OK) {
			if (requestCode == PROGRESS_DIALOG) {
				// The bitmap from the "data" extra is kept only when storage is ready, because
				// onClick later writes it to a file when a group is saved.
				if (((BcrApplication)this.getApplication()).isStorageReady()) {
					if (intent != null) {
						groupIcon = (Bitmap) intent.getParcelableExtra("data");
					}
				}
				
				Log.i(logTag, "Picked Image URI=" + imageUri);
			}
			
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.save_group_btn) {
			// Trimmed immediately, so whitespace-only input becomes empty and gets the
			// enter-a-name toast. The description is stored as typed.
			String group_name = ((EditText)findViewById(ViewIds.group_txt)).getText().toString().trim();
			String group_desc = ((EditText)findViewById(ViewIds.group_desc)).getText().toString();
			if (group_name != null) {
				Uri ret;
				try {
					if (group_name != null && group_name.trim().length() > 0) {
						group_name = group_name.trim();
						if (group_name.length() > 80) {
							Toast.makeText(this, StringIds.cc_35_1_save_error_name_error, Toast.LENGTH_LONG).show();
						} else {
							// If checkName throws, the catch-all below skips the insert, but the
							// selection is still saved and the list reloaded.
							CardUtils.checkName(group_name);
							Cursor cursor = this.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
									new String[]{ "_id" }, 
									"group_name =?", new String[]{group_name}, null);
							try {
							// No row with this exact name means the group is new; an existing name
							// produces only the already-exists toast.
							if (!cursor.moveToNext()) {
								ContentValues values = new ContentValues();
								values.put("group_name", group_name);
								values.put("group_desc", group_desc);
								// The icon is written under PathConstants.imageDir and the row
								// stores that path. groupIcon is then cleared so the next new
								// group does not reuse the picture.
								if (groupIcon != null) {
									String strFile = CardUtils.generateFileName();
									String path = PathConstants.imageDir + strFile;
									CardUtils.saveBitmap(path,groupIcon);
									values.put("group_icon", path);
									groupIcon = null;
								}
								
								ret = this.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values);
								ContentUris.parseId(ret);
							} else {
								long group_id = cursor.getLong(0);
								Toast.makeText(this, StringIds.cc_35_custom_group_already_exists, Toast.LENGTH_LONG).show();
							}
							} finally {
								cursor.close();
							}
						} 
					} else {
						Toast.makeText(this, StringIds.cc_3_7_19_group_input_new_group_name, 
								Toast.LENGTH_LONG).show();
					}
					
				} catch (Exception e) { // catch all exception
					e.printStackTrace();
				}
				// Runs whether or not a group was inserted, keeping the user's checks across the
				// rebuilt list.
				savedSelection = listView.getSelectedNoteIds();
				reloadGroups(true);
			}
		
			searchHidden = true;
			// Set to GONE here, while the cancel button and the back key use INVISIBLE, which
			// keeps the panel's space in the layout.
			searchView.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			listView.setEnabled(true); 
      } else if (id == ViewIds.cancel_btn) {
    	searchView.setVisibility(View.INVISIBLE);
    	
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		savedSelection = listView.getSelectedNoteIds();
		  
		searchHidden = true;
		listView.setEnabled(true);
	  } else if (id == ViewIds.save_set) {
		    // Only when isCheckedAll returns true is the selection stored in groupIds and saved
		    // through SaveGroupsTask; otherwise the screen closes at once with result code 5.
		    if (listView.isCheckedAll()) {
		    	if (groupIds != null) {
		    		groupIds.clear();
		    	}
		    	
		    	groupIds = listView.getSelectedNoteIds();
				new SaveGroupsTask(this).execute();
			} else {
				setResult(5);
				finish();
			} 
	  } else if (id == ViewIds.cancel_set) {
			setResult(8);
			finish();
	  } 
	 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(LayoutIds.bcrgroup_multiselect);
		
		listView = (MulSelectListView) findViewById(ViewIds.listview);
		listView.enableFlag();
        
        savedSelection = null;
		
		searchView = findViewById(ViewIds.top_search);
		footerView = findViewById(ViewIds.tab_group_bottom);
		
		findViewById(ViewIds.save_group_btn).setOnClickListener(this);
	    findViewById(ViewIds.cancel_btn).setOnClickListener(this);
		
		findViewById(ViewIds.save_set).setOnClickListener(this);
		findViewById(ViewIds.cancel_set).setOnClickListener(this);
		
	    String cardTitle = getIntent().getStringExtra("title");
		if (cardTitle != null) {
			// The character class strips newlines, carriage returns and also '|' characters, so a
			// title "Ann\nLee" shows as "AnnLee". The final text is the custom-groups label
			// followed by the name in parentheses.
			cardTitle = cardTitle.replaceAll("[\\n|\\r]", "");
		} else {
			cardTitle = getString(StringIds.contact);
		}
	    cardTitle = getString(StringIds.cc_35_custom_groups) + " (" 
	    		+ cardTitle + ")";
		
		TextView title = (TextView)findViewById(ViewIds.title);
		title.setText(cardTitle);
		
		// Read once. A missing "idList" leaves idList null, which onResume turns into a cancelled
		// finish.
		idList = getIntent().getExtras().getLongArray("idList");
		
		listView.setOnItemClickListener(new GroupItemClickListener(this));
		((BcrApplication)this.getApplication()).increaseActivities();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG: {
			progressDialog = new ProgressDialog(this);
			String msg = getString(StringIds.cc_35_bu_group_update_ing);
			progressDialog.setMessage(msg + "...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
	        return progressDialog;
		    }
		case CONFIRM_DIALOG: {
			Dialog dialog = (new AlertDialog.Builder(this))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(StringIds.cc_35_bu_update_sure)
                .setPositiveButton(StringIds.cc_base_OK, 
                		new PositiveClickListener(this))
                .setNegativeButton(
                		StringIds.cc_base_cancel, 
                		new NegativeClickListener(this)).create();
 			return dialog;
		    }
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (dialog instanceof ProgressDialog) {
			ProgressDialog pDialog = ((ProgressDialog)dialog);
			// Applied each time the dialog is shown, because onCreateDialog runs only once per
			// dialog id.
			pDialog.setMax(maxProgress);
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	int maxProgress = 100;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 2 opens the new-group panel with empty fields and focus on the name. The list stays
		// disabled until a save, cancel or back press re-enables it.
		case 2:
			searchHidden = false;
			((EditText)findViewById(ViewIds.group_txt)).setText("");
			findViewById(ViewIds.group_txt).requestFocus();
			((EditText)findViewById(ViewIds.group_desc)).setText("");
			searchView.setVisibility(View.VISIBLE); 
			listView.setEnabled(false);
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Back first closes an open new-group panel and consumes the key. Only with the panel
        	// closed does it check isCheckedAll and show the confirmation dialog.
        	if (searchView.getVisibility() == View.VISIBLE) {
        		searchView.setVisibility(View.INVISIBLE);
        		
        		searchHidden = true;
        		listView.setEnabled(true);
				return true;
        	}
        	
        	if (listView.isCheckedAll()) {
        		showDialog(CONFIRM_DIALOG);
        		return true;
			}
        	break;
        	
		case KeyEvent.KEYCODE_MENU:
			// While the new-group panel is open, the menu key is consumed.
			if (!searchHidden) {
				return true;
			}
			break;
		}
		
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		// onStop drops the adapter, so the checks are captured here first and reapplied by the
		// reloadGroups call in onResume.
		savedSelection = listView.getSelectedNoteIds();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (this.idList != null) {
			this.reloadGroups(false);
		} else { 
			cancelAndFinish();
		}
		searchView.getVisibility();
        super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (cursor != null) {
			// Passing null detaches the cursor from the adapter; onResume queries again and builds
			// a new adapter.
			groupAdapter.changeCursor(null);
			BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
		groupAdapter = null;
		listView.setAdapter(null);
    }
}
