/*
 * Lists cards for picking, in one of two modes set by the EXTRA_CHOICE_MODE extra. Multi-select,
 * the default, tracks checked card ids in selectedIds through onActionItemChecked and returns them
 * as a long array from Save. Single-choice hides the bottom buttons and sorts by name. In both
 * modes row taps go through SelectGroupMembersItemClickListener. Rows come from one loader that
 * starts in onStart, is destroyed in onStop and restarts on each search edit. onCreateLoader
 * builds the uri, columns and filter from the current mode and query, and onLoadFinished restores
 * check marks from selectedIds.
 */
package com.pelrofen.camcard.main.activitys;


import com.pelrofen.util.PermissionRequester;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;

import log.Log2;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.main.fragments.IndexAdapter;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.main.views.ActionModeListView;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;

public class SelectGroupMembersActivity extends ActionBarActivity 
		implements ActionModeListView.ItemCheckCallback, SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener {

	private static final int LOADER_MEM_ID = 104;
	private ActionModeListView actionModeListView;
	private IndexAdapter indexAdapter;
	private long cateId;
	private String orderType;
	/**
	 * Checked card ids in the order they were checked; onActionItemChecked adds an id only if it
	 * is absent. The list outlives each reload, so onLoadFinished can re-check rows and Save can
	 * return it.
	 */
	ArrayList<Long> selectedIds = new ArrayList<Long>();

	/**
	 * Sort settings come from EXTRA_SORT_TYPE (default 0) and EXTRA_SORT_SQU (default 1).
	 * Single-choice mode forces both to 0, and they are passed to indexAdapter.setSortMode.
	 */
	int sortType;
	int sortSequence;
	
	/**
	 * Stays null until restartLoader first runs. That is how restartLoader chooses initLoader over
	 * restartLoader, and how onStop knows a loader exists.
	 */
	CursorLoaderCallbacks loaderCallbacks = null;
	/**
	 * When the intent sets it, onCreateLoader also excludes every id in selectedIds from the rows.
	 */
	boolean selectAll = false;
	private View searchOverlay;
	SearchView searchView;
	String queryText;
	CharSequence title;
	/** The section letters of the cards loaded last (the loader works them out), for the fast scroll. */
	CharSequence alphabet;

	private ImageLoader2 imageLoader = null;

	/**
	 * true keeps multi-select with Save and Discard. false hides the bottom bar and allows a
	 * single pick in name order.
	 */
	boolean choiceMode = true;

	/**
	 * Set from EXTRA_SHOW_MYCARD. When true, the user's own card is shown as a list header built
	 * by createMyCardItem.
	 */
	private boolean showMyCard = false;

	/**
	 * Header added by onLoadFinished on SDK above 17; the reference is kept so the header can be
	 * removed while a search query is active.
	 */
	private View myCardHeaderView;

	boolean noSelection = false;// 如果在无选择的状态下进入本Activity，则表明是选择联系人，否则是选择卡片

	public SelectGroupMembersActivity() {
		Log2.getLogger("SelectGroupMembersActivity");
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader2.getInstance(new Handler());
        setContentView(R.layout.select_group_members);
        Intent intent = getIntent();
        // Without an intent these keep their field defaults: multi-select, no select-all and no
        // own-card header.
        if(intent != null ){
        	choiceMode = intent.getBooleanExtra("EXTRA_CHOICE_MODE", true);
        	selectAll = intent.getBooleanExtra("SelectGroupMembers.selectedall", false);
        	showMyCard = intent.getBooleanExtra("EXTRA_SHOW_MYCARD", false);
        }
        // Multi-select wires Save and Discard to onClick. Single-choice hides them and the whole
        // bottom bar.
        if (choiceMode) {
        	findViewById(R.id.saveItemButton).setOnClickListener(this);
        	findViewById(R.id.discardItemButton).setOnClickListener(this);
        }else {
        	LogAgent2.logEvent(100097);
			findViewById(R.id.saveItemButton).setVisibility(View.GONE);
			findViewById(R.id.discardItemButton).setVisibility(View.GONE);
		}
        if (!choiceMode) {
        	findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        	
		}
        actionModeListView = (ActionModeListView)findViewById(R.id.itemlistview);

        // On SDK 17 and below the own-card header is added once here, before setAdapter, and never
        // removed. Newer SDKs add it in onLoadFinished instead.
        if(Build.VERSION.SDK_INT <= 17  ){
        	if(showMyCard){
        		actionModeListView.addHeaderView(createMyCardItem());
        	}
        }
        if (choiceMode) {
        	actionModeListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        	actionModeListView.setActionModeCallback(this);
		}else {
			actionModeListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
        ImageView emptyView = (ImageView)findViewById(R.id.img_listview_emptyview);
        
        // The empty image is attached as the list's empty view in every case except the own-card
        // header on SDK 17 and below, where it stays hidden.
        if(!showMyCard){
        	emptyView.setVisibility(View.VISIBLE);
        	actionModeListView.setEmptyView(emptyView);
        }else if(Build.VERSION.SDK_INT <= 17 ){
        	emptyView.setVisibility(View.GONE);
        }else{
        	emptyView.setVisibility(View.VISIBLE);
        	actionModeListView.setEmptyView(emptyView);
        }
        actionModeListView.setFastScrollEnabled(true);
        // While a swipe menu is open a row click does nothing; in single-choice mode it returns the tapped card.
        actionModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击侧滑菜单后，禁用点击条目(判断当前是否有侧滑菜单显示)
				if(actionModeListView.getCandelMenuView() != null){
					//取消侧滑菜单并且恢复选择状态
					actionModeListView.getRightViewWidth();
					return;
				}
				new SelectGroupMembersItemClickListener(SelectGroupMembersActivity.this).onItemClick(parent, view, position, id);
			}
		});
        Intent oldIntent = getIntent();
        // cateId defaults to 0 and is appended to the OUTSIDE_GROUP_URI queries in multi-select
        // mode.
        cateId = oldIntent.getLongExtra("SelectGroupMembers.cateId", 0L);
        orderType = oldIntent.getStringExtra("SelectGroupMembers.orderType");
        sortType = oldIntent.getIntExtra("EXTRA_SORT_TYPE", 0);
        sortSequence = oldIntent.getIntExtra("EXTRA_SORT_SQU", 1);

        // 单选模式下按照首字母A～Z排序
        if (!choiceMode) {
        	// Single-choice replaces any passed order with name pinyin ascending, then newest
        	// sort_time first.
        	orderType = "UPPER(sort_name_pinyin)  ASC , sort_time DESC" ; //order by
        	sortType = 0;
        	sortSequence = 0;
		}
        
        // Negative ids other than -1 close the screen. finish only schedules that, so the rest of
        // onCreate still runs.
        if(cateId < 0L && cateId != -1L){
        	finish();
        }
        Handler h = new Handler();
        IndexAdapter.IndexMode indexMode = IndexAdapter.IndexMode.AddMember;
        // The adapter starts without a cursor; onLoadFinished swaps the loaded one in.
        indexAdapter = new IndexAdapter(this, R.layout.main_people_list_item, null,
        		new String[] { "_id" },
        		new int[] { R.id.nameText }, h, indexMode,
        		new SelectGroupMembersIndexProvider(this));
        //点选ListView，如果从无选择的状态开始，则以单选联系人进行操作，否则是选择卡片
        if (!choiceMode) {
        	// A selectIds extra replaces selectedIds with the passed list. If selectAll is also
        	// set, those ids are then left out of the rows.
        	if (oldIntent.hasExtra("SelectGroupMembers.selectIds")){
        		noSelection = false;
        		selectedIds = (ArrayList<Long>) oldIntent.getSerializableExtra("SelectGroupMembers.selectIds");
    		}
        	else{
        		noSelection = true;
        	}
        	// 根据是否要选择不同的标头显示
        	if (noSelection) {
        		setTitle(R.string.c_select_contact);
        	}
        	else {
        		setTitle(R.string.c_title_pick_one_receiver);
        	}
        }
        
        indexAdapter.setSortMode(sortType, sortSequence);
        actionModeListView.setAdapter(indexAdapter);
        searchOverlay = findViewById(R.id.rl_search_overlay);
        // Tapping the overlay only hides it; the search view stays open.
        searchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	loadIndustryChoice();
            }
        });
    }
	/**
	 * Builds the own-card header row from ChatHelper.getMyContactInfo(). Tapping it returns the own
	 * card, as a tapped row returns its card.
	 */
	private View createMyCardItem(){
		View itemView = LayoutInflater.from(SelectGroupMembersActivity.this).inflate(R.layout.main_people_list_item, null);
		final ContactInfo cardInfo = ChatHelper.getMyContactInfo();
   		itemView.findViewById(R.id.header_layout_me).setVisibility(View.VISIBLE);
   		((TextView)itemView.findViewById(R.id.header_me)).setText(R.string.label_mycard);
   		((TextView)itemView.findViewById(R.id.nameText)).setText(cardInfo.getName());
   		((TextView)itemView.findViewById(R.id.tagContentTextView)).setText(cardInfo.getCompany());
   		((TextView)itemView.findViewById(R.id.createdTimeText)).setText(cardInfo.getTitle());
   		final ImageView bigAvatar = (ImageView)itemView.findViewById(R.id.cardImageView);
   		final ImageView frontImg = (ImageView)itemView.findViewById(R.id.cardImageView_avatar);
   		((RoundRectImageView)frontImg).setTextAvatar(ChatMediaUtils.getNameIndexKey(cardInfo.getName()), cardInfo.getName());
   		// The round avatar view is used when a local avatar exists or when there is no front
   		// thumbnail. The card image is shown only when a thumbnail exists and there is no local
   		// avatar. For example, an empty avatar path with a thumbnail takes the card-image branch.
   		if (!TextUtils.isEmpty(cardInfo.getAvatarLocalPath()) || TextUtils.isEmpty(cardInfo.getFrontImageThumb())) {
   			bigAvatar.setVisibility(View.GONE);
   			final int[] size = {getResources().getDimensionPixelSize(R.dimen.list_item_img_width), getResources().getDimensionPixelSize(R.dimen.list_item_img_height)};
   			imageLoader.loadAvatar(cardInfo.getAvatarLocalPath(), null, null, frontImg, new SelectGroupMembersContactAvatarLoader(SelectGroupMembersActivity.this, cardInfo), true, size, null, 0, 2);
		}else {
			frontImg.setVisibility(View.GONE);
	   		imageLoader.loadImage(cardInfo.getFrontImageThumb(), bigAvatar, new SelectGroupMembersAvatarLoader(SelectGroupMembersActivity.this));
		}
		// The header row handles its own click, passing the own ContactInfo.
		itemView.setOnClickListener(new SelectGroupMembersContactClickListener(SelectGroupMembersActivity.this, cardInfo));
		return itemView;
	}
	
	 /**
	  * Collapses and clears the search, then hides the overlay and the soft keyboard. Clearing a
	  * non-empty field fires onQueryTextChange, which restarts the loader so the unfiltered list
	  * returns.
	  */
	 final void exitSearch() {
	        searchView.setIconified(true);
	        queryText = null;
	        searchView.setQuery(queryText, false);
	        searchView.clearFocus();
	        loadIndustryChoice();
	        PermissionRequester.hideSoftInput(this);
	    }

	    /**
	     * The first call creates the callbacks and initialises the loader. Later calls restart it,
	     * so onCreateLoader rebuilds the query from the current fields.
	     */
	    private void restartLoader() {
	        LoaderManager lm = getSupportLoaderManager();
	        if (loaderCallbacks == null) {
	        	loaderCallbacks = new CursorLoaderCallbacks();
	            lm.initLoader(LOADER_MEM_ID, null, loaderCallbacks);
	        } else
	            lm.restartLoader(LOADER_MEM_ID, null, loaderCallbacks);
	    }

	    /**
	     * True while the search view is expanded; false before onCreateOptionsMenu has created it.
	     */
	    public boolean saveIndustryChoice() {
	        return searchView == null ? false : !searchView.isIconified();
	    }

	/**
	 * A query counts only while the view is expanded and queryText is non-empty, so leftover text
	 * in a collapsed view does not filter the list.
	 */
	public boolean hasSearchQuery() {
	    	
	        return (searchView == null) ? false
	                : (!searchView.isIconified() && !TextUtils.isEmpty(queryText));
	    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_member_menu, menu);

        MenuItem mi = menu.findItem(R.id.menu_add_item_search_cards);
        // The menu item may not supply an action view; in that case a SearchView is created and
        // attached to it.
        searchView = (SearchView) mi.getActionView();
        if (searchView == null) {
			searchView = new SearchView(this, null, androidx.appcompat.R.attr.searchViewStyle);
			mi.setActionView(searchView);
		}
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
            searchView.setQueryHint(getString(R.string.search_contacts));
            searchView.setIconified(true);

            // Capping the width at the display width lets the expanded search view span the whole
            // bar.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            searchView.setMaxWidth(width);

            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                    	SelectGroupMembersActivity.this.showSearchOverlay();
                }
            });
            
            ((android.widget.EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                	// Runs alongside onQueryTextChange on every edit. It is added after
                	// SearchView's own watcher, so it runs second and leaves queryText trimmed:
                	// for example, " ann " becomes "ann". Edits made while the view is collapsed
                	// are ignored here.
                	if (!searchView.isIconified()) {
                		SelectGroupMembersActivity.this.queryText = s.toString().trim();
                		SelectGroupMembersActivity.this.restartLoader();
                		SelectGroupMembersActivity.this.loadIndustryChoice();
                	}
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

	class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        CursorLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader l, Object data){
			Cursor c = (Cursor)data;
            // Search highlighting and the search text follow hasSearchQuery at the moment the data
            // arrives.
            indexAdapter.setShowSearchTag(SelectGroupMembersActivity.this.hasSearchQuery());
            if (hasSearchQuery()) {
                indexAdapter.setSearchText(queryText);
            }

            indexAdapter.swapCursor(c);
            
            // Check marks are rebuilt from selectedIds for every row, cleared as well as set,
            // because a position may hold a different card after a reload. Header rows shift
            // positions: with the own-card header, cursor row 0 is list position 1.
            for (int i = 0; i < c.getCount(); i++) {
				long id = actionModeListView.getItemIdAtPosition(i + actionModeListView.getHeaderViewsCount());
				if(selectedIds.contains(id)){
					actionModeListView.setItemChecked(i + actionModeListView.getHeaderViewsCount(), true);
				}else {
					actionModeListView.setItemChecked(i + actionModeListView.getHeaderViewsCount(), false);
				}
			}
			// The title count is the size of selectedIds, which can include ids outside the
			// current rows, such as cards hidden by a search.
			if(choiceMode){
				setTitle(getString(R.string.c_select_card_num,selectedIds.size()));
			}

           // On newer SDKs the own-card header is removed during a search and added back when the
           // query is cleared. The check getHeaderViewsCount() < 1 keeps it to a single copy.
           if(Build.VERSION.SDK_INT > 17){
	             if(hasSearchQuery()){
	            	 actionModeListView.removeHeaderView(myCardHeaderView);
	             }else{
	            	 if(showMyCard && actionModeListView.getHeaderViewsCount() < 1){
	            		 myCardHeaderView = createMyCardItem();
	            		 actionModeListView.addHeaderView(myCardHeaderView);
	            	 }
	             }
           }
        }

        @Override
        public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle data) {      
			String[] projection = {"_id", "sort_time", "sort_name_pinyin", "recognize_state", "sort_comapny_pinyin", "sync_state", "sync_cid", "cloud_task_display", "last_modified_time", "ecardid", "cardtype", "sort_family_name_pinyin", "sort_given_name_pinyin"};
			
            // Search queries use this wider projection, which adds search, note, visit_log and
            // visit_result.
            String[] projection_with_company_note = {"_id", "sort_time", "sort_name_pinyin", "recognize_state", "sort_comapny_pinyin", "sync_state", "sync_cid", "cloud_task_display", "last_modified_time", "search", "note", "ecardid", "cardtype" , "visit_log", "visit_result", "sort_family_name_pinyin", "sort_given_name_pinyin"};

            long accountId = ((BcrApplication) getApplicationContext()).getCurrentAccountId();
            String where = null;
            
            if (hasSearchQuery() && !TextUtils.isEmpty(queryText)) {
                where = PeopleFragment.buildSearchSelection(queryText);
            }
            // When the account id is positive, the own card is excluded, plus selectedIds when
            // selectAll is set. removeList always holds at least the own-card id, so ids is never
            // empty. For example, selectAll with selected [5, 9] and own card 3 gives (_id NOT IN
            // (5,9,3)), joined to any search filter with AND.
            if (accountId > 0) {
            	ArrayList<Long> removeList = new ArrayList<Long>();
            	if(selectAll){
            		removeList.addAll(selectedIds);
            	}
            	removeList.add(Util.getMyCardId(SelectGroupMembersActivity.this));
            	String ids = "" ;
            	if (buildIdsString(removeList) != null) {
            		ids = buildIdsString(removeList);
            	}

                if (where != null) {
                    where = new StringBuilder(where).append(" AND (").append("_id").append(" NOT IN ").append(ids).append(")").toString();
                } else {
                   where = new StringBuilder().append("(").append("_id").append(" NOT IN ").append(ids).append(")").toString();
                }
            }
            Uri uri;
            // Single-choice reads the plain CONTENT_URI. Multi-select reads the OUTSIDE_GROUP_URI
            // form with cateId appended as its last path segment. Search uses the
            // CardSearchColumns uris; otherwise the CardDataAllColumns uris are used.
            if (hasSearchQuery() && !TextUtils.isEmpty(queryText)) {
            	uri = !choiceMode ? ProviderSyncHelper.CardSearchColumns.CONTENT_URI
            			: ContentUris.withAppendedId(ProviderSyncHelper.CardSearchColumns.OUTSIDE_GROUP_URI, cateId);
            }else {
            	uri = !choiceMode ? ProviderSyncHelper.CardDataAllColumns.CONTENT_URI
            			: ContentUris.withAppendedId(ProviderSyncHelper.CardDataAllColumns.OUTSIDE_GROUP_URI, cateId);
			}
            return new SelectGroupMembersCursorLoader(SelectGroupMembersActivity.this, uri,
                 (hasSearchQuery() && !TextUtils.isEmpty(queryText)) ? projection_with_company_note : projection,
                 where, null, orderType);
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader l) {
            // Drops the adapter's cursor when the loader is reset, for example by destroyLoader in
            // onStop.
            indexAdapter.swapCursor((Cursor) null);
        }
    }
	 /**
	  * Formats ids as a SQL list: [5, 9] gives "(5,9)", with the last comma removed by
	  * deleteCharAt. A null or empty list gives null.
	  */
	 private String buildIdsString(ArrayList<Long> list) {
	    	StringBuffer buf = new StringBuffer();
	        if (list != null && list.size() > 0) {
	            buf.append("(");
	            for (Long cid : list) {
	                buf.append(cid);
	                buf.append(",");
	            }
	            buf.deleteCharAt(buf.length() - 1);
	            buf.append(")");
	        }
	        return buf.length() == 0 ? null : buf.toString();
	    }
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
	}
	/**
	 * Mirrors list check changes into selectedIds: a check adds the id once, and an uncheck
	 * removes it by value. The title count updates either way.
	 */
	@Override
	public void onActionItemChecked(ActionMode mode, int position, long id, boolean checked) {
		if(checked){
			if(! selectedIds.contains(id)){
				selectedIds.add(id);
			}
		}else{
			selectedIds.remove((Long)id);
		}

		setTitle(getString(R.string.c_select_card_num, selectedIds.size()));
	}
	
	@Override
	 protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        ((BcrApplication) getApplication()).checkActivity(SelectGroupMembersActivity.this, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list loads on every start. Because onStop destroys the loader, fresh data loads each
        // time the screen comes back.
        restartLoader();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(loaderCallbacks != null){
            getSupportLoaderManager().destroyLoader(LOADER_MEM_ID);
        }

    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case android.R.id.home:
        		// Up first closes an open search and consumes the event; otherwise the event gets
        		// the default handling.
        		if(saveIndustryChoice()){
                    exitSearch();
        		}else{
        			return super.onOptionsItemSelected(item);
        		}
        		break;
        	default:
        		return super.onOptionsItemSelected(item);
        }
        return true;
    }

	public void showSearchOverlay() {
        searchView.setIconified(false);
        searchOverlay.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onBackPressed() {
        // Back first collapses an open search; it leaves the screen only when search is closed.
        if (searchView != null && saveIndustryChoice()) {
            exitSearch();
        } else
            super.onBackPressed();
    }

    public void loadIndustryChoice() {
		searchOverlay.setVisibility(View.GONE);
	}
    
	@Override
	public boolean onClose() {
		// Returning false keeps SearchView's default handling of the close action.
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String text) {
		// Returning false leaves submit to SearchView's default handling; the results already
		// follow each text change.
		return false;
	}
	@Override
	public boolean onQueryTextChange(String text) {
    	// Stores the raw text and reloads. The overlay shows only while search is expanded with
    	// empty text; otherwise it is hidden.
    	queryText = text;
    	restartLoader();
    	if (TextUtils.isEmpty(queryText) && !searchView.isIconified())
            showSearchOverlay();
        else
            loadIndustryChoice();
    	return false;
	}
	@Override
	public void onClick(View v) {
		int id  = v.getId();
		switch (id) {
		case R.id.discardItemButton:
			
			finish();
			break;
		case R.id.saveItemButton : //确定
			Intent back = new Intent();
			// Save unboxes selectedIds into a long[] in the same order. An empty selection sets no
			// result, so the caller gets the default RESULT_CANCELED.
			long[] longIds = new long[selectedIds.size()];
			for (int i = 0; i < selectedIds.size(); i++) {
				longIds[i] = selectedIds.get(i);
			}
			if (longIds.length > 0) {
				back.putExtra("SelectGroupMembers.selectIds", longIds);
				
				setResult(RESULT_OK, back);
			}
			finish();
			break;

		default:
			break;
		}
		
	}
	
}
