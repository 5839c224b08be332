/*
 * Header card showing one contact's name, title, company and avatar. newInstance packs the
 * contact, a clickable flag and a source type into arguments. onCreate unpacks them, refreshes the
 * contact and gets the avatar loader, and onCreateView then uses both. Tapping the card opens the
 * user's own card, opens an existing chat session, or launches the short-card screen. A successful
 * result for request 151 shows the contact's company info.
 */
package com.pelrofen.camcard.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

public class ContactCardFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Source type. Only the value 0 logs an analytics event on click.
	 */
	private int fromType = 0;
	
	ContactInfo contactInfo; 
	/**
	 * Chooses the click path: true looks up the user id for the own-card or session route, false
	 * builds the short-card intent.
	 */
	boolean localContact = true;
	TextView nameView;
	RoundRectImageView headView;
	TextView titleView;
	TextView orgView;

	private AvatarLoader avatarLoader = null;
	
	/**
	 * When false, onCreateView removes the card's click listener after it may have been set.
	 */
	boolean clickable = true;

	
	public static ContactCardFragment newInstance(ContactInfo contactInfo, boolean clickable, int fromType) {
		ContactCardFragment fragment = new ContactCardFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("contact_info", contactInfo);
		bundle.putBoolean("EXTRA_NEXT", clickable);
		bundle.putInt("EXTRA_FROM", fromType);
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request 151 acts; other codes are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 151:
				ChatCallbackHolder.getInstance().getCallbacks().showCompanyInfo(
						(ActionBarActivity) getActivity(), contactInfo.getCompany(),
						null, "cardview");
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// A tap on the company line hits this empty branch, so it never runs the card action.
		if (R.id.tv_card_info_org == vid) {
		} else {
			// Event 5842 is logged only for source type 0, before any navigation.
			if (0 == fromType) {
				getActivity();
				LogAgent2.logEvent(5842);
			}
			if (localContact) {
				String id = contactInfo.getUserId();
				// A contact without a user id can be neither opened as your own card nor matched
				// to a session.
				if (TextUtils.isEmpty(id)) {
					return;
				}
				String myId = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
				if (TextUtils.equals(myId, id)) {
					// Matching the current user's id opens their own card view, passing -1 and
					// true.
					ImIntents.openCardView(getActivity(), -1L, true);
				} else {
					long sessionId = ChatHelper.getSessionId(getActivity(), id);
					// A session id of zero or less is taken as no existing chat, so nothing opens.
					if (sessionId > 0) {
					    ChatCallbackHolder.getInstance().getCallbacks().openSession(sessionId);
					}
				}
			} else {
			    Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(
			            getActivity(), Const.Enum_Jump_Intent.SHORT_CARD);
				// The short-card screen gets the contact's id, company, title, department, name
				// and local avatar path as extras.
				intent.putExtra("EXTRA_USER_ID", contactInfo.getUserId());
				intent.putExtra("EXTRA_COMPANY_NAME", contactInfo.getCompany());
				intent.putExtra("EXTRA_TITLE", contactInfo.getTitle());
				intent.putExtra("EXTRA_DEPARTMENT", contactInfo.getDepartment());
				intent.putExtra("EXTRA_PERSONAL_NAME", contactInfo.name);
				intent.putExtra("EXTRA_AVATAR_PATH", contactInfo.getAvatarLocalPath());
				startActivity(intent, null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments are expected from newInstance; without them contactInfo and avatarLoader stay
		// null.
		if (bundle != null) {
			contactInfo = (ContactInfo) bundle.getSerializable("contact_info");
			clickable = bundle.getBoolean("EXTRA_NEXT", true);
			fromType = bundle.getInt("EXTRA_FROM", 0);
			// The contact is refreshed here, before onCreateView reads its fields.
			InfoFlowUtil.refreshContactInfo(getActivity(), contactInfo);
			avatarLoader = AvatarLoader.getInstance(new Handler());
		}
	}

	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.headinfo_fragment, null);
		headView = (RoundRectImageView) view.findViewById(R.id.img_card_info_head);
		nameView = (TextView) view.findViewById(R.id.tv_card_info_name);
		titleView = (TextView) view.findViewById(R.id.tv_card_info_title);
		orgView = (TextView) view.findViewById(R.id.tv_card_info_org);
		// The card listens for clicks if there is no contact, the contact has a card id above 0,
		// or it is non-local with a user id. Example: a local contact with card id 0 gets no
		// listener.
		if (null == contactInfo || contactInfo.getCardId() > 0
				|| (!localContact && !TextUtils.isEmpty(contactInfo.getUserId()))) {
			view.setOnClickListener(this);
		}
		
		// This runs after the check above, so clickable false always wins.
		if (!clickable) {
			view.setOnClickListener(null);
		}
		nameView.setText(contactInfo.getName());

		// 设置title
		if (TextUtils.isEmpty(contactInfo.getTitle())) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(contactInfo.getTitle());
		}
		// 设置company
		String org = contactInfo.getCompany();
		if (TextUtils.isEmpty(org)) {
			orgView.setVisibility(View.GONE);
		} else {
			orgView.setVisibility(View.VISIBLE);
			orgView.setText(org);
		}
		orgView.setOnClickListener(this);
		
		// A text avatar built from the name goes in first, so the view shows something before or
		// without a loaded image.
		headView.setTextAvatar(ChatMediaUtils.getNameIndexKey(contactInfo.getName()),
				contactInfo.getName());
		// Path choice: the file named by user id under AVATAR_DIR is used if it exists. Otherwise
		// a non-empty avatarLocalPath is used; if that is also empty, the missing user-id path is
		// still passed.
		String userImg = Const.AVATAR_DIR + contactInfo.getUserId();
		
		String avtarPath = userImg;
		if (!AppUtils.fileExists(userImg) 
				&& !TextUtils.isEmpty(contactInfo.getAvatarLocalPath())) {
			avtarPath = contactInfo.getAvatarLocalPath();
		}
		
		// ViewBitmapCallback only replaces the text avatar when a bitmap arrives.
		avatarLoader.displayAvatar(avtarPath, headView, new ViewBitmapCallback(this));
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
	}
	
}
