/*
 * Builds the friend list screen: it queries the Friend table for sync cids, optionally filtered by
 * EXTRA_FRIENDS_TYPE, turns them into one comma-separated string of quoted values, and passes that
 * with its own arguments to the list fragment from AppUtils.createFragment(0, 0), added under
 * fragmentTag. The nested Activity finds that fragment by the same tag so back and home can close
 * its search first. Outside choice mode, a button opens the group chat list.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.group.GroupChatListFragment;
import com.pelrofen.camcard.provider.CardContract;

public class FriendsListFragment extends Fragment implements View.OnClickListener{

	/**
	 * Host screen that adds the fragment with the intent extras as its arguments.
	 */
	public static class Activity extends ActionBarActivity{
		FriendsListFragment fragment;
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				// Only a tagged fragment that implements ChatListener is cast to
				// FriendCardsListFragment and asked to close its search; a true result consumes
				// the home press.
				Fragment f = getSupportFragmentManager().findFragmentByTag(fragment.fragmentTag);
				if (f instanceof ChatCallbackHolder.ChatListener) {
					if (((FriendCardsListFragment)f).closeSearchIfOpen()) {
						return true;
					}
				}
			}
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.empty_content);
			
			fragment = new FriendsListFragment();
			fragment.setArguments(getIntent().getExtras());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content, fragment, null);
			ft.commit();
		}
		
		@Override
		public void onBackPressed() {
			Fragment f = fragment.getActivity().getSupportFragmentManager().findFragmentByTag(fragment.fragmentTag);
			boolean handled = false;
			if (f instanceof ChatCallbackHolder.ChatListener) {
				if (((FriendCardsListFragment)f).closeSearchIfOpen()) {
					handled = true;
				}
			}
			if (!handled) {
				super.onBackPressed();
			}
		}
	}
	
	
	/**
	 * Tag shared between onCreateView, which adds the list under it, and the nested Activity,
	 * which looks the list up by it.
	 */
	public String fragmentTag = "friendCardsTag";
	/**
	 * -1 means no type filter, so the query returns every friend row.
	 */
	int friendsType = -1;
	private boolean choiceMode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friends_list, null);
		// Choice mode hides the group button, so selection screens only offer friends.
		if (choiceMode) {
			view.findViewById(R.id.btn_favorite_group).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.btn_favorite_group).setOnClickListener(this);
		}
		Fragment fragment = AppUtils.createFragment(0, 0);
		Bundle bundle = new Bundle();
		Context context = getActivity();
		String selection = null;
		if (friendsType != -1) {
			selection = AppUtils.concatStringInt("type=", friendsType);
		}
		Cursor cursor = context.getContentResolver().query(CardContract.Friend.CONTENT_URI, new String[]{"sync_cid", "user_id"}, selection, null,null);
		StringBuilder syncCidBuilder = new StringBuilder();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (syncCidBuilder.length() > 0) {
					syncCidBuilder.append(",");
				}
				String syncCid = cursor.getString(0);
				// Rows without a stored sync cid get one from the ChatCallbackHolder callbacks,
				// using the row's user id.
				if (TextUtils.isEmpty(syncCid)) {
					String userId = cursor.getString(1);
					ChatCallbackHolder callbacks = ChatCallbackHolder.getInstance();
					syncCid = callbacks.getCallbacks().getSyncCid(userId);
				}
				// Each cid is SQL-quoted and separated by commas, so cids a and b give 'a','b'.
				syncCidBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(syncCid)));
			}
			cursor.close();
		}
		// No rows give a null extra rather than an empty string.
		bundle.putString("EXTRA_SYNC_CIDS", syncCidBuilder.length() > 0 ? syncCidBuilder.toString() : null);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// The caller's arguments are added after the cid string, so a key present in both
			// takes the caller's value.
			bundle.putAll(arguments);
		}
		fragment.setArguments(bundle);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.list_fragment, fragment, fragmentTag);
		ft.commit();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.c_title_friends_list);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the type filter and choice mode are set before the query
		// and button setup use them.
		Bundle arguments = getArguments();
		if (arguments != null) {
			friendsType = arguments.getInt("EXTRA_FRIENDS_TYPE", -1);
			choiceMode = arguments.getBoolean("EXTRA_CHOICE_MODE", false);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_favorite_group:
			startActivity(new Intent(getActivity(), GroupChatListFragment.Activity.class));
			break;
		}
		
	}

}
