/*
 * Shows a chat contact's avatar, name, title and company as a header, and opens that contact's
 * card or a short card page when tapped. newInstance passes a ContactInfo, a clickable flag and a
 * source code through the fragment arguments to onCreate, which also refreshes the contact and
 * gets the shared image loader. onCreateView decides whether the header is tappable, fills the
 * text views and loads the avatar. onClick picks the destination according to chatEnabled, and a
 * result under request code 151 opens company info.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.image.ChatHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrofen.camcard.ImIntents;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.util.ChatImageLoader;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

import java.io.File;

public class HeadInfoFragment extends Fragment implements View.OnClickListener{
	private RoundRectImageView avatarView;
	private TextView nameView, titleView, companyView;
	private ContactInfo contact;
	private int from = 0;
	boolean chatEnabled = true;
	private ChatImageLoader imageLoader = null;
	private boolean clickable= true;

	/**
	 * The two-argument overload passes clickable as true, matching the default onCreate uses when
	 * EXTRA_NEXT is absent.
	 */
	public static HeadInfoFragment newInstance(ContactInfo info, boolean clickable, int from) {
		HeadInfoFragment f = new HeadInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable("contact_info", info);
		
		args.putBoolean("EXTRA_NEXT", clickable);
		args.putInt("EXTRA_FROM", from);
		f.setArguments(args);
		return f;
	}
	
	public static HeadInfoFragment newInstance(ContactInfo info, int from) {
		return newInstance(info, true, from);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, contact stays null and imageLoader is never created.
        if(args != null) {
	        contact = (ContactInfo) args.getSerializable("contact_info");
	        clickable = args.getBoolean("EXTRA_NEXT", true);
	        from = args.getInt("EXTRA_FROM", 0);
	        InfoFlowUtil.refreshContactInfo(getActivity(), contact);

            imageLoader = ChatImageLoader.getInstance(new Handler());
        } 
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.headinfo_fragment, null);
		avatarView = (RoundRectImageView) root.findViewById(R.id.img_card_info_head);
		nameView = (TextView) root.findViewById(R.id.tv_card_info_name);
		titleView = (TextView) root.findViewById(R.id.tv_card_info_title);
		companyView = (TextView) root.findViewById(R.id.tv_card_info_org);
		
		if(root != null) {
			// The header is tappable when there is no contact or it has a positive card id;
			// otherwise only when chat is disabled and a user id exists. A false clickable flag
			// then removes the listener in every case.
			if (contact == null || contact.getCardId() > 0) {
				root.setOnClickListener(this);
			} else if(!chatEnabled) {
				if(!TextUtils.isEmpty(contact.getUserId())) {
					root.setOnClickListener(this);
				}
			}
			if(!clickable ) {
				root.setOnClickListener(null);
			}
			// With no contact, the text views keep their layout content and no avatar is loaded.
			if (contact == null) {
				return root;
			}
			nameView.setText(contact.getName());
			if(TextUtils.isEmpty(contact.getTitle())) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(contact.getTitle());
			}
			String org = contact.getCompany();
			if(TextUtils.isEmpty(org)) {
				companyView.setVisibility(View.GONE);
			} else {
				companyView.setVisibility(View.VISIBLE);
				companyView.setText(org);
			}
			// Taps on the company line reach onClick but are dropped by its id check.
			companyView.setOnClickListener(this);
			avatarView.setHeadName(VCardTextUtil.getNameInitial(contact.getName()), contact.getName());

            // The avatar stored under the user id wins. The contact's own local path is used only
            // when that file is missing and the path is non-empty; otherwise the stored-avatar
            // path is passed as is.
            String filename = Const.AVATAR_DIR + contact.getUserId();
			String path = contact.getAvatarLocalPath();
			File file = new File(filename);
			if(!file.exists() && !TextUtils.isEmpty(path)) {
				filename = contact.getAvatarLocalPath();
			}
            imageLoader.loadAvatar(filename, avatarView, new AvatarLoadCallback(this));

		}
		
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	


	@Override
	public void onClick(View v) {
		if(R.id.tv_card_info_org != v.getId()) {
			// Only a from value of 0 logs the click event.
			if(from == 0) {
				/**
				 * 聊天详情_点击进入好友信息页
				 */
				LogAgent2.logEvent(5842);
			}
			if (chatEnabled) {
				String userId = contact.getUserId();
				if (!TextUtils.isEmpty(userId)) {
					// Tapping one's own header opens the user's own card view. Other users are
					// mapped to a local contact id and viewed only when an id greater than 0 is
					// found.
					if (TextUtils.equals(ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId(), userId)) {
						ImIntents.openCardView(getActivity(), -1, true);
					} else {
						long openId = ChatHelper.getContactIdByUserId(getActivity(), userId);
						if (openId > 0) {
							ChatCallbackHolder.getInstance().getCallbacks().viewCard(openId);
						}
					}
				}
			} else {
				// With chat disabled, the contact's fields are copied into the short card intent
				// supplied by the chat callbacks.
				Intent shortCardIntent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(getActivity(), Const.Enum_Jump_Intent.SHORT_CARD);
				shortCardIntent.putExtra("EXTRA_USER_ID", contact.getUserId());
				shortCardIntent.putExtra("EXTRA_COMPANY_NAME", contact.getCompany());
				shortCardIntent.putExtra("EXTRA_TITLE", contact.getTitle());
				shortCardIntent.putExtra("EXTRA_DEPARTMENT", contact.getDepartment());
				shortCardIntent.putExtra("EXTRA_PERSONAL_NAME", contact.name);
				shortCardIntent.putExtra("EXTRA_AVATAR_PATH", contact.getAvatarLocalPath());

				startActivity(shortCardIntent);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request 151 opens company info, passing the contact's company and
		// the cardview tag.
		if(resultCode == Activity.RESULT_OK && requestCode == 151) {
			ChatCallbackHolder.getInstance().getCallbacks().showCompanyInfo((ActionBarActivity)getActivity(), contact.getCompany(), null, "cardview");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
