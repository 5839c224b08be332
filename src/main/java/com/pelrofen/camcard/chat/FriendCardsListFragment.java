/*
 * Lists a user's chat friends as cards in an indexed list, filtered by a search query, and either
 * opens the tapped card or, in choice mode, returns its contact id. Arguments are read in
 * onCreate, the list and its empty view are built in onCreateView, the IndexAdapter is attached in
 * onActivityCreated, and onResume starts loader 100 with callbacks given the EXTRA_SYNC_CIDS
 * string. The search view is created with the options menu; each text change stores the query,
 * retitles the empty view and restarts the loader. The nested Activity hosts the fragment and
 * sends back and home presses to exitSearch first.
 */
package com.pelrofen.camcard.chat;

import androidx.loader.app.LoaderManager;


import com.pelrofen.util.PermissionRequester;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.fragments.IndexAdapter;
import com.pelrofen.camcard.main.views.ActionModeListView;

public class FriendCardsListFragment extends Fragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, 
		SearchView.OnCloseListener, ChatCallbackHolder.ChatListener, View.OnClickListener {
	
	/**
	 * Retitled by onQueryTextChange to a no-match message while a query is typed, and to the
	 * empty-friends message otherwise.
	 */
	private TextView emptyText = null;
	/**
	 * Stays null until the first initLoader call and doubles as the flag that chooses between
	 * initLoader and restartLoader for loader 100.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = null;
	private boolean choiceMode = false;
	private String choiceConfirmMsg = null;
	/**
	 * Holds the latest search text; it is set by onQueryTextChange and cleared by exitSearch.
	 */
	CharSequence searchQuery = null;
	
	IndexAdapter adapter;
	SearchView searchView = null;
	String query = null;
	ActionModeListView listView;
    /**
     * Overlay shown over the list while the search box is open but empty; tapping it closes the
     * search through onClick.
     */
    View searchOverlay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friedn_cards_listview, null);
		listView = (ActionModeListView) view.findViewById(R.id.listview_friend_cards_list);

		searchOverlay = view.findViewById(R.id.rl_search_overlay);
		searchOverlay.setOnClickListener(this);
		listView.setFastScrollEnabled(false);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollbarFadingEnabled(false);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			listView.setFastScrollAlwaysVisible(false);
		}
		listView.setOnItemClickListener(this);
		
		View emptyView = view.findViewById(R.id.container_header_tips);
		emptyText = (TextView) emptyView.findViewById(R.id.textView1);
		// choiceMode is already set here because onCreate runs before onCreateView.
		if (choiceMode) {
			emptyView.setBackgroundResource(R.drawable.layer_color_white);
		}
        listView.setEmptyView(emptyView);
        return view;
	}
	
	
	 void hideSearchOverlay() {
		 searchOverlay.setVisibility(View.GONE);
	 }
	
	/**
	 * Requires arguments to be set; getArguments is dereferenced without a null check. Loader id
	 * 100 is shared with restartLoader, so both calls always address the same loader.
	 */
	private void initLoader() {
		Bundle bundle = getArguments();
		String syncCIds = bundle.getString("EXTRA_SYNC_CIDS");
		int type = bundle.getInt("EXTRA_FRIENDS_TYPE", -1);
		// Because onResume calls this each time, only the first resume creates the callbacks and
		// later resumes restart the loader.
		if (loaderCallbacks == null) {
			loaderCallbacks = new FriendCardsLoaderCallbacks(this, syncCIds);
			LoaderManager.getInstance(this).initLoader(100, null, loaderCallbacks);
		} else {
			LoaderManager.getInstance(this).restartLoader(100, null, loaderCallbacks);
		}
	}
	
	private void restartLoader() {
		if (loaderCallbacks == null) {
			initLoader();
		} else {
			LoaderManager.getInstance(this).restartLoader(100, null, loaderCallbacks);
		}
	}
	
	public boolean closeSearchIfOpen() {
		if (isSearchExpanded()) {
			exitSearch();
			return true;
		}
		return false;
	}
	
	public boolean isSearchExpanded() {
		// Returns false until onCreateOptionsMenu has made the search view, so back and home act
		// normally before the menu exists.
		return searchView != null ? !searchView.isIconified() : false;
	}
	
	public boolean hasSearchQuery() {
		// True only when the search box is expanded and the stored query is non-empty; for
		// example, an open box with no text gives false.
		return searchView != null ? !searchView.isIconified() && !TextUtils.isEmpty(query) : false;
	}
	
	public void exitSearch() {
		if (searchView != null) {
			// The assignment inside the call clears the stored query and the visible text
			// together, and false keeps the change from being submitted.
			searchView.setQuery(query = null, false);
			searchView.setIconified(true);
			searchView.clearFocus();
			hideSearchOverlay();
			PermissionRequester.hideSoftInput(getActivity());
			// Reloads the list after the query is cleared.
			restartLoader();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new IndexAdapter(getActivity(), R.layout.im_people_list_item, null, new String[] {"_id"}, new int[] {R.id.nameText}, new Handler(), IndexAdapter.IndexMode.IM, new FriendCardsTitleProvider(FriendCardsListFragment.this));
		adapter.setSortMode(0, 0);    
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rl_search_overlay) {
			if (isSearchExpanded()) {
				exitSearch();
			}
		}
	}
	
	/**
	 * Host screen that adds the fragment with the intent extras as its arguments, so choice mode
	 * and sync cids pass straight through.
	 */
	public static class Activity extends ActionBarActivity{
		private FriendCardsListFragment fragment = null;
		@Override
		public void onBackPressed() {
			// A back press first collapses an open search, and only closes the screen when no
			// search is open.
			if (fragment.isSearchExpanded()) {
				fragment.exitSearch();
			} else {
				super.onBackPressed();
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.empty_content);
			fragment = new FriendCardsListFragment();
			fragment.setArguments(getIntent().getExtras());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content, fragment, null);
			ft.commit();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				// Home closes an open search and consumes the event; otherwise default home
				// handling runs.
				if(fragment.closeSearchIfOpen()) {
					return true;
				}
			}
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			choiceMode = arguments.getBoolean("EXTRA_CHOICE_MODE", false);
			choiceConfirmMsg = arguments.getString("EXTRA_CHOICE_MODE_CONFIRM_MSG");
		}
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.im_friend_menu, menu);
		if (choiceMode) {
			menu.findItem(R.id.menu_show_im_friend).setVisible(false);
		}
		final MenuItem searchMenuItem = menu.findItem(R.id.menu_search_frient);
		searchView = (SearchView) searchMenuItem.getActionView();
		// Creates and attaches a search view when the menu item has no action view, so searchView
		// is set once the menu is built.
		if (searchView == null) {
			searchView = new SearchView(getActivity());
			searchMenuItem.setActionView(searchView);
		}
		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
	        searchView.setIconified(true);
	        searchView.setOnCloseListener(this);
	        searchView.setQueryHint(this.getString(R.string.search_contacts));
	        // Caps the expanded search box at the display width, so it can span the bar.
	        searchView.setMaxWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
	        searchView.setOnSearchClickListener(new FriendCardsClickListener(this));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initLoader();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			
		}
		return false;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (choiceMode) {
			String dialogMsg = choiceConfirmMsg;
			if (dialogMsg == null) {
				Intent data = new Intent();
				data.putExtra("contact_id", id);
				// Activity here is the nested host class, which inherits RESULT_OK from the
				// platform Activity; the caller receives the row id under contact_id.
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			} else {
				// Only a message with %s gets the row's name: a message "Send card to %s?" on a
				// row showing the name of the tapped card becomes "Send card to" followed by that
				// name.
				if (dialogMsg.contains("%s")) {
					IndexAdapter.ViewHolder holder = (IndexAdapter.ViewHolder) view.getTag(R.id.people_list_row);
					String name = holder.nameText.getText().toString();
					dialogMsg = String.format(dialogMsg, name);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.c_text_share_dlg_title);
				builder.setMessage(dialogMsg);
				builder.setNegativeButton(R.string.cancle_button, null);
				AppUtils.showDialogPositive(builder, R.string.send_btn, new FriendSelectClickListener(this, id));
				
			}
		} else {
			Intent intent = new Intent(getActivity(), CardViewFragment.Activity.class);
			intent.putExtra("contact_id", id);
			startActivity(intent, null);
		}
		
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		
		// Returning false leaves submission to the SearchView's default handling; filtering
		// happens on every text change instead.
		return false;
	}


	@Override
	public boolean onQueryTextChange(String qry) {
		query = qry;
		if (hasSearchQuery()) {
			emptyText.setText(R.string.cc_62_no_match_contacts);
		} else {
			emptyText.setText(R.string.c_im_friends_list_empty_title);
		}
		restartLoader();
		// With empty text and the box open, the box is kept expanded and focused and the overlay
		// covers the list; with text typed the overlay is hidden so results can be tapped.
		if (TextUtils.isEmpty(query)) {
			if (searchView.isIconified()) {
				hideSearchOverlay();
			} else {
				searchView.setIconified(false);
				searchOverlay.setVisibility(View.VISIBLE);
				searchView.requestFocus();
			}
		} else {
			hideSearchOverlay();
		}
		return false;
	}


	@Override
	public boolean onClose() {
		hideSearchOverlay();
		// Returning false lets the SearchView clear and collapse itself after the overlay is
		// hidden.
		return false;
	}

}
