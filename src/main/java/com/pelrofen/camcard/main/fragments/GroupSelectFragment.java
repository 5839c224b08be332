/*
 * Lets the user choose which groups one or more cards belong to, in a checklist whose first row is
 * an ungrouped entry with id -1. Row taps and search results keep that entry checked only when no
 * real group is. onCreate takes the groups from the arguments or loads them from the provider, and
 * pre-checks a single card's groups. onActivityCreated then records the ids checked at the start;
 * cancel restores that selection, and saving uses it to find links to remove. The fragment and its
 * adapter share one list, so taps edit the data that is later returned or saved. Done returns the
 * list to the caller or writes the links in one provider batch on a background task, and the
 * nested Activity hosts the fragment and sends back and menu presses to it.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.GroupsCountColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.RelationshipColumns;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.view.FlowLayout2;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public class GroupSelectFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
		
    // data
    ArrayList<GroupData> groups = new ArrayList<GroupData>();
    // view
    GroupAdapter adapter = null;
    /**
     * Ids of groups checked when the activity was created. Cancel restores these checks, and
     * saving deletes links only for groups in this list that are now unchecked.
     */
    private ArrayList<Long> checkedIds = new ArrayList<Long>();
    /**
     * Card ids from the arguments. Saving runs only when this list is not empty, and the
     * single-card case pre-checks that card's groups.
     */
    private ArrayList<Long> cardIds = null;
    private ListView listView = null;
    private SwitchCompat tipsSwitch = null;
    
    private TextView searchKeyView = null;
    /**
     * Builds the checklist from the provider. An ungrouped entry with id -1 and the count of cards
     * in no group comes first, then real groups in group_view_index order, skipping rows with
     * sync_state 2 and the group whose sync id is MyCards. For example, 3 ungrouped cards and
     * groups A and B give [(-1, ungrouped, 3), A, B].
     */
    final ArrayList<GroupData> loadGroups() {
        ArrayList<GroupData> ret = new ArrayList<GroupData>();
        ContentResolver cResolver = getActivity().getContentResolver();
        // A null cursor or an empty result leaves the ungrouped count at 0.
        Cursor cursor = cResolver.query(CardsColumns.NOT_IN_GROUP_URI,
                new String[] { "count(_id)" }, null, null, null);
        int notInGroupCount = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                notInGroupCount = cursor.getInt(0);
            }
            cursor.close();
        }

        String ungrouped = getActivity().getString(R.string.ungrouped_label);
        // add fake group with id -1 for not in group
        ret.add(new GroupData(-1L, ungrouped, notInGroupCount));
        Cursor gCursor = cResolver
                .query(GroupsCountColumns.CONTENT_URI,
                        new String[] { "_id",
                                "group_name", "COUNT",
                                "sync_group_id" },
                        "_id IN( SELECT _id FROM groups WHERE sync_state!=2)",
                        null, "group_view_index ASC ");
        if (gCursor != null) {
            while (gCursor.moveToNext()) {
            	int cursorIndex = 0;
                long id = gCursor.getLong(cursorIndex++);
                String groupName = gCursor.getString(cursorIndex++);
                int number = gCursor.getInt(cursorIndex++);
                // The sync id is trimmed so that a padded value still matches the MyCards check
                // below.
                String mSyncGroupId = gCursor.getString(cursorIndex++).trim();
                if ("MyCards".equals(mSyncGroupId))
                    continue;
                GroupData data = new GroupData(id, groupName, number);
                ret.add(data);
            }
            gCursor.close();
        }

        return ret;
    }
    
    /**
     * Creates a new adapter over the groups list itself, since setGroups keeps the reference, so
     * checks made through adapter.getGroups() are checks on groups. It runs again after
     * reloadGroups replaces the list.
     */
    final void setupAdapter() {
        adapter = new GroupAdapter(getActivity());
        adapter.setGroups(groups);
        listView.setAdapter(adapter);
    }

    /**
     * Adds a group named name at the top of the ordering. A blank name, a name longer than 80
     * characters after trimming, or a name already stored shows a toast instead. Nothing happens
     * if the lookup cursor is null.
     */
    final void createGroup(String name, String desc) {
    	if(name == null || name.trim().length() <= 0)
    	{
    		AppUtils.showFragmentToast(this,R.string.category_is_null,Toast.LENGTH_LONG);
    		return;
    	}
    	if (name.trim().length() > 80) {
            AppUtils.showFragmentToast(this, R.string.c_msg_group_name_too_long, Toast.LENGTH_LONG);
            return;
        }
    	Uri queryUri = ProviderSyncHelper.GroupsColumns.CONTENT_URI;
        String selection = "group_name =?";
        String[] projection = new String[] {"_id"};
        Cursor contactCursor = getActivity().getContentResolver().query(queryUri, projection,
                        selection, new String[] { name }, null);
        if(contactCursor!=null){
            // Existing indexes are shifted up by one first so that index 1 is free for the new
            // group; for example, groups at 1 and 2 move to 2 and 3.
            if(contactCursor.getCount() == 0){
                // 移动以前group的位置
                ContactsDatabaseHelper.getInstance(getActivity()).getWritableDatabase()
                        .execSQL("update groups set group_index=group_index+1");
                // 添加分组
                ContentValues mValues = new ContentValues();
                mValues.put("group_name", name);
                mValues.put("group_desc", desc);
                mValues.put("group_index", 1); //新添加的分组排在前面
                getActivity().getContentResolver().insert(
                        ProviderSyncHelper.GroupsColumns.CONTENT_URI, mValues);
                // A sync is requested only after a group has actually been inserted.
                ProviderSyncHelper.requestAutoSync(getActivity());
            } else {
                // 提示名称重复
    			AppUtils.showFragmentToast(this,R.string.card_category_exist,Toast.LENGTH_LONG);
            }
            contactCursor.close();
        }
    }

    final void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Runs GroupListLoader with this fragment on a new thread rather than on the UI thread.
     */
    final void loadGroupsAsync() {
        Thread thread = new Thread(new GroupListLoader(this));
        thread.start();
    }
    
    /**
     * Runs after onCreate has loaded and pre-checked the groups, so the ids collected here are the
     * selection the screen opened with. The adapter is attached only now, after onCreateView has
     * added the header and the footer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (groups != null && groups.size() > 0) {
            for (GroupData data : groups) {
                if (data.isChecked()) {
                    checkedIds.add(data.getId());
                }
            }
        }
        setupAdapter();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (requestCode == 3009
    			&& resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
    		// Search results are separate GroupData objects, so their checks are copied onto the
    		// entries of groups with the same id rather than replacing the list.
    		ArrayList<GroupData> datas = (ArrayList<GroupData>) intent.getSerializableExtra("EXTRA_DATA_AFTER_SEARCH");
    		if (datas != null) {
    			for (GroupData data : datas) {
    				for (int i = 0; groups != null && i < groups.size(); i++) {
    					if (data.getId() == groups.get(i) .getId()) {
    						groups.get(i).setChecked(data.isChecked());
    					}
    				}
    			}
    			// Counts checked real groups and finds the ungrouped entry's position. For
    			// example, if the results check group A while ungrouped was checked, the count is
    			// 1, so ungrouped is unchecked below.
    			int checkedCategroyCount = 0;
    			int allGroupPosition = -1;
    			for (int i = 0; i < groups.size(); i++) {
    				if (groups.get(i).getId() != -1
    						&& groups.get(i).isChecked()) {
    					checkedCategroyCount++;
    				} else if (groups.get(i).getId() == -1) {
    					allGroupPosition = i;
    				}
    			}
	    		if (allGroupPosition >= 0) {
	    			if (groups.get(allGroupPosition).isChecked()) {
	    				// the ungrouped entry can't stay checked together with other groups
	    				if (checkedCategroyCount > 0) {
	    					groups.get(allGroupPosition).setChecked(false);
	    				}
	    			} else {
	    				// if no group is checked then the ungrouped entry must be checked
	    				if (checkedCategroyCount == 0) {
	    					groups.get(allGroupPosition).setChecked(true);
	    				}
	    			}
	    		}
	    		adapter.notifyDataSetChanged();
				return;
    		}
    	}
    }
    
    /**
     * For the header row, opens a name dialog whose OK button goes to CreateGroupClickListener
     * along with the edit text. For the tip row, toggles the switch and stores its state.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 1 is the id given to the "add group" header view
        if (id == 1) {
            final EditText editText = new EditText(getActivity());
            editText.setSingleLine();
            editText.setBackgroundResource(R.drawable.global_edittext_bg);
            editText.setHint(R.string.group_name_hint);
            editText.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setTitle(R.string.new_cate_title);
            int margin = getResources().getDimensionPixelOffset(
                    R.dimen.dialog_margin);
            builder.setView(editText, margin, 0, margin, 0);
            AppUtils.showDialogTwoButtons(builder, R.string.button_ok,
                    new CreateGroupClickListener(this, editText), R.string.button_cancel, null);
            PermissionRequester.showSoftInput(getActivity(), editText);
        } else if (id == R.id.container_before_save) {
			tipsSwitch.toggle();
			if (tipsSwitch.isChecked())
				LogAgent2.trace(100575);
			// prefs is the field set in onCreate, which runs before any click can arrive. commit
			// writes the flag synchronously.
			prefs.edit()
					.putBoolean("KEY_SHOW_SELECT_GROUP_TIPS",
							tipsSwitch.isChecked()).commit();
		}
    }
    
	/**
	 * Reads card ids, a prepared group list and two flags from the arguments. When no list is
	 * passed, it loads one and, for exactly one card with a positive id, checks the groups that
	 * card is linked to.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogAgent2.trace(100578);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			cardIds = (ArrayList<Long>) bundle
					.getSerializable("EXTRA_CARDID_LIST");
			groups = (ArrayList<GroupData>) bundle.getSerializable("EXTRA_GROUP_DATA");
			handleDirectly = bundle.getBoolean("EXTRA_HANDLE_DIRECTLY",false);
			needShowSkipTip = bundle.getBoolean("NEED_SHOW_SKIP_GROUP_SELECT_TIP", false);
		}
		if (groups == null) {
			groups = loadGroups();
			// With several cards or none, nothing is pre-checked in a freshly loaded list.
			if(cardIds != null && cardIds.size() == 1 && cardIds.get(0)>0) {
			    long cardId = cardIds.get(0);
               
                Cursor c = getActivity().getContentResolver().query(
                        RelationshipColumns.CONTENT_URI,
                        new String[] { "group_id" },
                        "contact_id = " + cardId, null,
                        null);

                // If the card has no links, or the query returns null, the ungrouped entry is
                // checked instead. Link rows whose group id is not in the list change nothing.
                if (c != null && c.moveToFirst()) {
                    do {
                        long groupId = c.getLong(0);
                        for (GroupData group : groups) {
                            if (group.getId() == groupId) {
                                group.setChecked(true);
                            }
                        }
                    } while (c.moveToNext());
                    c.close();
                } else {
                    // check show ungroup group
                    for (GroupData add : groups) {
                        if (add.getId() == -1L) {
                            add.setChecked(true);
                            break;
                        }
                    }
                }
                if (c != null) {
                    c.close();
                }
			}
		}
		// Needed so that onCreateOptionsMenu is called to add the done item.
		setHasOptionsMenu(true);
		
		// Loaded here so that onCreateView and onClick can read the field.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 2 is the done action that onOptionsItemSelected matches.
        MenuItem item = menu.add(0, 2, 0,
                R.string.button_done);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
	
	/**
	 * Builds the list with an add-group header and an optional skip-tip row. While the over-limit
	 * preference is unset and there are fewer than six groups, it also adds a footer of
	 * recommended group names that don't exist yet.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.card_group_select,null);
		
		View saveTipsContainer = contentView
				.findViewById(R.id.container_before_save);
		// This local prefs shadows the field. Both are the default shared preferences: the local
		// one serves the over-limit flag and the field serves the tip switch.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		if (needShowSkipTip) {
			saveTipsContainer.setVisibility(View.VISIBLE);
			saveTipsContainer.setOnClickListener(this);
		} else {
			saveTipsContainer.setVisibility(View.GONE);
		}
		tipsSwitch = (SwitchCompat) contentView
				.findViewById(R.id.ck_before_save_tips);
		tipsSwitch.setChecked(this.prefs.getBoolean("KEY_SHOW_SELECT_GROUP_TIPS",
				false));

		View view = View.inflate(getActivity(),
				R.layout.item_group_manager_add, null);
		// onClick tests id 1 to recognize this header. As a header it sits at list position 0,
		// which onItemClick skips.
		view.setId(1);
		view.setOnClickListener(this);
		listView = (ListView) contentView
				.findViewById(R.id.lv_card_group_select);
		listView.addHeaderView(view);
		// When the list came from loadGroups, the size includes the ungrouped entry, so five real
		// groups already reach 6. That sets the flag, which suppresses the footer on this and
		// later screens while it stays set.
		if(!prefs.getBoolean("KEY_GROUPCOUNT_OVER_LIMITE",false)){
			if (groups != null && groups.size() >= 6) {
				AppUtils.putBooleanPref(prefs,"KEY_GROUPCOUNT_OVER_LIMITE",true);
			} else {
				LogAgent2.trace(100579);
				mLayoutInflater = LayoutInflater.from(getActivity());
				tagMarginHorizontal = getResources().getDimensionPixelSize(R.dimen.tag_view_margin_horizontal);
				tagMarginVertical = getResources().getDimensionPixelSize(R.dimen.tag_view_margin_vertical);
				View footerView = View.inflate(getActivity(), R.layout.fg_group_select_footer, null);
				recommendContainer = (FlowLayout2) footerView.findViewById(R.id.fl_recommedn_group_container);
				recommendContainer.removeAllViews();
				FlowLayout2 tempContainer = recommendContainer;
				ArrayList<GroupData> tempGroups = groups;

				String[] recommendGroups = getResources()
						.getStringArray(R.array.cc_625_recommend_group);
				// A recommended name is offered only if no group has exactly that name, compared
				// with TextUtils.equals. For example, if a group already carries the first
				// recommended name, no tag is made for it.
				for (String string_name : recommendGroups) {
					boolean groupExisted = false;
					for (GroupData group : groups) {
						groupExisted = TextUtils.equals(string_name,
								group.getName());
						if (groupExisted)
							break;
					}
					if (!groupExisted) {
						final TextView tagTextView = (TextView) mLayoutInflater
								.inflate(R.layout.c_tag_textview, null);
						tagTextView.setText(string_name);
						tagTextView
								.setBackgroundResource(R.drawable.im_group_tag_white_bg);
						tagTextView
								.setTextColor(getResources().getColor(R.color.color_212121));
						tagTextView
								.setPadding(
										getResources()
												.getDimensionPixelSize(R.dimen.tag_view_padding_horizontal),
										getResources()
												.getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
										getResources()
												.getDimensionPixelSize(R.dimen.tag_view_padding_horizontal),
										getResources()
												.getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
						ViewGroup.MarginLayoutParams tagLayoutParams = new ViewGroup.MarginLayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						tagLayoutParams.setMargins(tagMarginHorizontal,
								tagMarginVertical, tagMarginHorizontal,
								tagMarginVertical);
						tagTextView.setLayoutParams(tagLayoutParams);
						// A tap on a tag goes to GroupNameClickListener along with this fragment,
						// the name and the tag view.
						tagTextView
								.setOnClickListener(new GroupNameClickListener(
										this, string_name, tagTextView));
						tempContainer.addView(tagTextView);
					}
                }

                // The footer is added even when every recommendation already exists and the
                // container is empty.
                listView.addFooterView(footerView);
            }
        }
        listView.setOnItemClickListener(this);
        RelativeLayout searchRl = (RelativeLayout)contentView.findViewById(R.id.select_search_group_container);
        searchKeyView = (TextView)contentView.findViewById(R.id.select_search_group_key);
        // Taps on the search key view go to SearchGroupClickListener with this fragment.
        searchKeyView.setOnClickListener(new SearchGroupClickListener(this));

		return contentView;
	}
	
    /**
     * Position 0 is the header and positions after the last group belong to the footer, so index -
     * 1 maps into the group list. id comes from GroupAdapter.getItemId, so -1 means the ungrouped
     * entry. With groups [ungrouped, A], tapping an unchecked A (index 2) checks A and unchecks
     * ungrouped. Tapping A again unchecks it and, with no real group left, checks ungrouped.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        if (index == 0) {
            //增加分组
            return;
        }
        // With a header and n groups, the footer sits at index n + 1, which is greater than
        // getCount() = n.
        if (index > adapter.getCount()) {
            return;
        }
        ArrayList<GroupData> list = adapter.getGroups();
        GroupData data = list.get(index - 1); // for add group view.
        if (id != -1) {
            GroupData unGroupData = data;
            adapter.getGroups().get(index - 1).setChecked(!unGroupData.isChecked());
            boolean hasCheckCustomGroup = false;
            for (GroupData tempData : adapter.getGroups()) {
                if (tempData.getId() != -1) {
                    if (tempData.isChecked()) {
                        hasCheckCustomGroup = true;
                        break;
                    }
                }
            }
            if (!hasCheckCustomGroup) {
                // if no custom group is checked then the ungrouped entry must be checked
                for (GroupData tempData : adapter.getGroups()) {
                    if (tempData.getId() == -1) {
                        tempData.setChecked(true);
                        break;
                    }
                }
            } else {// if any custom group is checked then the ungrouped entry is unchecked
                for (GroupData tempData : adapter.getGroups()) {
                    if (tempData.getId() == -1) {
                        tempData.setChecked(false);
                        break;
                    }
                }
            }
        } else {
            // Tapping the ungrouped entry while it is checked does nothing, so it can't be
            // unchecked directly; checking a real group is what clears it.
            if (data.isChecked()) {
                return;
            }
            adapter.getGroups().get(index - 1).setChecked(true);
            if (id == -1) { // checking the ungrouped entry unchecks every other group
                for (GroupData tempData : adapter.getGroups()) {
                    if (tempData.getId() != -1) {
                        tempData.setChecked(false);
                    }
                }
            }

        }
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Done either hands the edited list back with RESULT_OK or saves it to the provider. With
        // handleDirectly set and no cards, it just consumes the tap.
        if (id == 2) {
        	if (!handleDirectly) {
        		// backpress
        		Intent intent = new Intent();
        		intent.putExtra("EXTRA_BACK_GROUPS", (ArrayList)adapter.getGroups());
        		getActivity().setResult(FragmentActivity.RESULT_OK, intent);
        		getActivity().finish();
        	} else if (cardIds != null && cardIds.size() > 0) {
        		// The save runs off the UI thread, and the activity finishes only after it
        		// succeeds.
        		SaveGroupsTask task = new SaveGroupsTask(adapter.getGroups());
				task.execute(new String[0]);
        	}
            return true;
        }else if(id == android.R.id.home){
        	// The up button acts like back and discards the edits.
        	returnResult();
        	return true;
        }
        return false;
    }
    
    /**
     * Resets every group's check to the ids in checkedIds, discarding the edits, then returns the
     * list with RESULT_CANCELED and finishes. For example, if the screen opened with A checked and
     * the user switched to B, the result again has A checked and B unchecked.
     */
    private void returnResult(){
    	for (int i = 0; i < groups.size(); i++) {
    		if (checkedIds.contains(groups.get(i).getId())) {
    			groups.get(i).setChecked(true);
    		} else {
    			groups.get(i).setChecked(false);
    		}
    	}
    	Intent intent = new Intent();
    	intent.putExtra("EXTRA_BACK_GROUPS", groups);
    	getActivity().setResult(FragmentActivity.RESULT_CANCELED, intent);
    	getActivity().finish();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Set from the arguments. When true, the done button writes the links itself instead of
     * returning the selection.
     */
    private boolean handleDirectly = false;
    /**
     * Written by the save on the background thread and read right after it there to build the
     * task's result.
     */
    private boolean saveFailed = false;
    /**
     * Raw AsyncTask: doInBackground returns a Boolean that onPostExecute casts back. The progress
     * dialog is created in onPreExecute on the UI thread and can't be cancelled while the save
     * runs.
     */
    private class SaveGroupsTask extends AsyncTask {
		private ProgressDialog2 progressDialog = null;
		private ArrayList<GroupData> groups = null;
		private Context context = null;
		public SaveGroupsTask(ArrayList<GroupData> groups) {
			this.groups = groups;
			// The context is taken at construction, while the fragment is attached, and is then
			// used on the background thread.
			this.context = getActivity();
		}
		@Override
		protected Object doInBackground(Object... params) {
			saveFailed = false;
			saveGroupSelection(groups, context);
			return !saveFailed;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean updateSucc = (Boolean) result;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On failure, or if the fragment no longer has an activity, the dialog is dismissed
			// but the screen stays open.
			if (getActivity() != null && Boolean.TRUE.equals(updateSucc)) {
				Intent intent = new Intent();
				intent.putExtra("EXTRA_BACK_GROUPS", this.groups);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog2(context);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
	}
    
    /**
     * If the ungrouped entry is checked, every link of each card is deleted, which removes the
     * cards from all groups. The scan stops at the first checked negative id. Otherwise
     * card-group pairs not already stored are inserted, and the links of groups that were checked
     * at the start and are now unchecked are deleted. Each change is followed by a sync operation
     * for that card.
     */
    private void saveGroupSelection(ArrayList<GroupData> groups,Context context) {
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>(); 
        boolean isInsertUnGrouped = false;
        // Holds the checked group ids in list order. In the ungrouped case it is not used further.
        ArrayList<Long> ids = new ArrayList<Long>();
        Uri uri = RelationshipColumns.CONTENT_URI;
        for (GroupData group : groups) {
            if (group.isChecked()) {
                ids.add(group.getId());
                if (group.getId() < 0) {
                    isInsertUnGrouped = true;
                    break;
                }
            }
        }
        if (isInsertUnGrouped) {
            ContentProviderOperation.Builder builder = null;
            ContentProviderOperation syncOperation = null;
            // One delete per card removes all of its links, whichever groups were unchecked.
            for (long cardId : cardIds) {

                builder = ContentProviderOperation.newDelete(uri);
                String where = "contact_id=" + cardId;
                builder.withSelection(where, null);
                list.add(builder.build());

                syncOperation = ProviderSyncHelper.buildSyncOperation(context, cardId, 3, true);
                if (syncOperation != null) {
                    list.add(syncOperation);
                }
            }
        } else {
            StringBuilder conditions = null;
            // Builds an SQL list of card ids; for example, cards [5, 7] give (5,7).
            StringBuilder is = AppUtils.newBuilderOf("(");
            boolean isTheFirst = true;
            for (long cardId : cardIds) {
                if (!isTheFirst)
                    is.append(",");
                else
                    isTheFirst = false;
                is.append(cardId);
            }
            is.append(")");
            // ArrayList.toString gives [3, 4], which becomes (3, 4). With cards (5,7) the query
            // selects group_id in(3, 4) AND contact_id in(5,7).
            StringBuilder newids = new StringBuilder(ids.toString().replace("[", "(").replace("]", ")"));
            // Existing links are recorded as cardId-groupId strings such as 5-3, so that each pair
            // can be tested with contains.
            ArrayList<String> allCreated = new ArrayList<String>();
            conditions = AppUtils.newBuilderOf("group_id in").append(newids.toString());
            conditions.append(" AND ").append("contact_id").append(" in").append(is.toString());
            Cursor existCursor = context.getContentResolver().query(uri,
                    new String[] { "contact_id", "group_id" }, conditions.toString(), null,
                    null);
            if (existCursor != null) {
                if (existCursor.moveToFirst()) {
                    do {
                        allCreated.add(existCursor.getLong(0) + "-" + existCursor.getLong(1));
                    } while (existCursor.moveToNext());
                }
                existCursor.close();
            }
            ContentProviderOperation.Builder builder = null;
            ContentProviderOperation syncOperation = null;
            for (long cardId : cardIds) {
                for (long groupId : ids) {
                    // Only pairs not already stored are inserted. With 5-3 stored and ids [3, 4],
                    // card 5 gets only a link to group 4.
                    if (!allCreated.contains(cardId + "-" + groupId)) {
                        builder = ContentProviderOperation.newInsert(uri);
                        builder.withValue("group_id", groupId);
                        builder.withValue("contact_id", cardId);
                        list.add(builder.build());

                        syncOperation = ProviderSyncHelper.buildSyncOperation(context, cardId, 3, true);
                        if (syncOperation != null) {
                            list.add(syncOperation);
                        }
                    }
                }
                for (GroupData group : groups) {
                    // A link is deleted only for a real group (id > 0) that was checked at the
                    // start and is unchecked now. Groups that were never checked are left alone.
                    if (!group.isChecked() && group.getId() > 0 && checkedIds.contains(group.getId())) {
                        builder = ContentProviderOperation.newDelete(uri);
                        builder.withSelection("contact_id=? AND group_id=?",
                                new String[] { String.valueOf(cardId), String.valueOf(group.getId()) });
                        list.add(builder.build());

                        syncOperation = ProviderSyncHelper.buildSyncOperation(context, cardId, 3, true);
                        if (syncOperation != null) {
                            list.add(syncOperation);
                        }
                    }
                }
            }
        }
        try {
            // All deletes, inserts and sync operations go in one batch. A failure is logged and
            // no result is set, so the screen stays open.
            context.getContentResolver().applyBatch(ProviderSyncHelper.authority, list);
            // A sync is requested only when the batch did not throw.
            ProviderSyncHelper.requestAutoSync(context);
        } catch (Exception e) {
            saveFailed = true;
            e.printStackTrace();
        }
    }

    // reloads the groups, checks the one with the given name and keeps the other checks
    static void reloadGroups(GroupSelectFragment fragment, String checkedName) {
        // fragment.groups is replaced first, but the adapter still holds the old list, which
        // supplies the previous checks.
        fragment.groups = fragment.loadGroups();
        ArrayList<GroupData> oldGroups = fragment.adapter.getGroups();
        for (GroupData data : fragment.groups) {
            if (data.getName().equals(checkedName)) {
                data.setChecked(true);
                continue;
            }
            for (GroupData oldData : oldGroups) {
                if (oldData.getId() == data.getId()) {
                    // The old check of the ungrouped entry is not carried over, so it ends
                    // unchecked unless its name equals checkedName. Groups absent from the old
                    // list keep the state loadGroups gave them.
                    data.setChecked(oldData.getId() == -1L ? false : oldData.isChecked());
                    break;
                }
            }
        }
        // checkedIds is left unchanged, so cancel still restores the opening selection.
        fragment.setupAdapter();
    }
    
    /**
     * Adapter over the shared group list. getItemId returns the group id, so the ungrouped entry
     * reports -1 to onItemClick. Rows are recycled through a ViewHolder stored in the view's tag.
     */
    private class GroupAdapter extends BaseAdapter {
        
        private LayoutInflater inflater = null;
        private ArrayList<GroupData> groups = new ArrayList<GroupData>();
        
        public GroupAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        
        public void setGroups(ArrayList<GroupData> groups) {
            this.groups = groups;
        }
        
        @Override
        public int getCount() {
            return groups.size();
        }
        
        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return groups.get(position).getId();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.card_group_select_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_card_group_item_data);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ck_card_group_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(groups.get(position).getName());
            viewHolder.checkBox.setChecked(groups.get(position).isChecked());
            return convertView;
        }
        
        public class ViewHolder {
            public TextView titleView = null;
            public CheckBox checkBox = null;
        }

        /**
         * Returns the live list, so checks that callers set show up after notifyDataSetChanged.
         */
        public ArrayList<GroupData> getGroups() {
            return this.groups;
        }
    }
    
    /**
     * Container for the recommended-name tags, set only when the footer is built.
     */
    private FlowLayout2 recommendContainer = null;
	/**
	 * Tag margins in pixels, -1 until onCreateView reads them.
	 */
	private int tagMarginHorizontal = -1;
	private int tagMarginVertical = -1;
	private LayoutInflater mLayoutInflater = null;
	private SharedPreferences prefs = null;
	/**
	 * From the arguments; when true, the row with the tip switch is shown.
	 */
	private boolean needShowSkipTip = false;
    

	/**
	 * Hosts the fragment, passing its intent extras as the fragment's arguments. Back and menu
	 * presses go to the fragment, so back discards the edits through returnResult.
	 */
	public static class Activity extends ActionBarActivity {
        private GroupSelectFragment fragment = null;

        @Override
        public void onBackPressed() {
        	if(fragment!=null){
        		fragment.returnResult();
        	}else{
        		super.onBackPressed();
        	}
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            // fragment is null on each new activity instance, so every onCreate makes a fresh
            // fragment that replaces the content.
            if (fragment == null) {
	            fragment = new GroupSelectFragment();
	    		Bundle args = getIntent().getExtras();
	    		fragment.setArguments(args);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment, null);
            transaction.commit();
        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if(fragment!=null){
                return fragment.onOptionsItemSelected(item);
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
