/*
 * Shows up to three requirement images for the person on the viewed card and opens that person's
 * info flow. loadRequirements first shows cached requirements from InfoFlowSettings, then
 * RequirementsTask fetches fresh ones when online, caches them, updates uid and redraws the images
 * through showRequirementImages. submitInfo collects the card's phones and emails and starts
 * TypesSubmitTask in the background. It then asks a logged-out user to log in, or calls
 * openInfoflowPage, which chooses the list page or the tip page by whether requirement types are
 * known. When pendingSubmit is set, a finished fetch runs submitInfo once.
 */
package com.pelrofen.camcard.fragment;


import com.pelrofen.camcard.chat.image.ChatHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.util.ChatDialogs;
import com.pelrofen.camcard.infoflow.MyInfoFlowList;
import com.pelrofen.camcard.infoflow.OtherInfoflowListActivity;
import com.pelrofen.camcard.infoflow.WarmTipActivity;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.entity.RequairementsInfo;
import com.pelrofen.camcard.infoflow.entity.RequairementsParams;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.util.InfoFlowSettings;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tmpmsg.TempPolicy;
import com.pelrofen.tsapp.service.RequestSender;
import com.pelrofen.util.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The Class LastInfoflowsFragment.
 */
public class LastInfoflowsFragment  extends Fragment{

	public static LastInfoflowsFragment newInstance() {
		return new LastInfoflowsFragment();
	}
	
	/** The user id. */
	private String userId = null;
	
	/** The card id. */
	protected long cardId = -1;
	
	/** The friendship name. */
	private String friendshipName = null;
	
	/** The uid. */
	private String uid;
	
	/** The requirement types. */
	private ArrayList<Integer> requirementTypes = new ArrayList<Integer>();
	
	/** The requirement images. */
	private ImageView[] requirementImages = new ImageView[3];
	
	/** The card info. */
	private CardInfoData cardInfo;
	
	/** The context. */
	private Context context;
	
	/** The requirements loaded. */
	private boolean requirementsLoaded = false;
	
	/** The info loaded. */
	boolean infoLoaded;
	
	/** The about request layout. */
	LinearLayout aboutRequestLayout;
	
	/** The progress dialog. */
	private ProgressDialog2 progressDialog;
	
	/** The pending submit. */
	boolean pendingSubmit;
	
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for TypesSubmitTask, which reads the version string from it on a background thread.
        context = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_last_info_flows, container, false);
        aboutRequestLayout = (LinearLayout) rootView.findViewById(R.id.about_request_ll);
        aboutRequestLayout.setVisibility(View.VISIBLE);
        requirementImages[0] = (ImageView) aboutRequestLayout.findViewById(R.id.image1);
        requirementImages[1] = (ImageView) aboutRequestLayout.findViewById(R.id.image2);
        requirementImages[2] = (ImageView) aboutRequestLayout.findViewById(R.id.image3);
        // A click anywhere on the root view goes to LastInfoflowsClickListener.
        rootView.setOnClickListener(new LastInfoflowsClickListener(this));
        // Requirements load here only if card info is already present. This must come after the
        // slots are bound, because showRequirementImages touches all three.
        if(cardInfo != null){
            loadRequirements();
        }
        return rootView;
    }
	
    @Override
    public void onStart() {
        super.onStart();
        // Fallback name used in the login dialog text and in both info flow intents.
        if (TextUtils.isEmpty(friendshipName)){
            friendshipName = getString(R.string.cc_info_1_2_other);
        }
    }
	
	/**
	 * Dismiss progress.
	 */
	public void dismissProgress(){
		// Only a dialog that is showing is dismissed and dropped. A hidden one is kept and reused
		// by showProgress.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Show progress.
	 */
	public void showProgress(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog2(getActivity());
		}
		progressDialog.show();
	}
	
	/**
	 * Submit info.
	 */
	public void submitInfo(){
		FragmentActivity activity = getActivity();
		final ArrayList<String> userPhones = new ArrayList<String>();
		final ArrayList<String> userEmails = new ArrayList<String>();
		userPhones.clear();
		userEmails.clear();
		if(cardInfo != null){
			for(PhoneData phoneData:cardInfo.getPhones()){
				userPhones.add(phoneData.getValue());
			}
			for(EmailData emailData:cardInfo.getEmails()){
				userEmails.add(emailData.getValue());
			}
		}
		String currentUserId = ChatHelper.getUserId();
		// Viewing one's own card goes straight to the user's own list and skips the submit task
		// and the dialogs.
		if (TextUtils.equals(currentUserId, userId)) {
			startActivity(new Intent(LastInfoflowsFragment.this.getActivity(), MyInfoFlowList.class));
			return;
		}
		
		final boolean localMode = Util.isNotLoggedIn(getActivity());
		
		// The submit task runs only when online. Offline, a logged-out user gets a network error
		// toast, while a logged-in user still reaches openInfoflowPage.
		if(Util.isNetworkAvailable(getActivity())){
			TypesSubmitTask typesSubmitTask = new TypesSubmitTask(localMode);
			typesSubmitTask.execute(userPhones,userEmails);
		}
		
		if(localMode){
			if(!Util.isNetworkAvailable(getActivity())){
				Toast.makeText(getActivity(), R.string.c_tips_title_network_error, Toast.LENGTH_SHORT).show();
			}else{
				ShareUtil.sendUserBehavior(getActivity(), System.currentTimeMillis()/1000, 110100, null);
				// The login button hands the collected phones and emails to
				// SharePreOperationListener; cancel only closes the dialog.
				AlertDialog dlg = new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.cc_info_1_2_note))
				.setMessage(getString(R.string.cc_info_1_2_dialog_tips, friendshipName))
				.setPositiveButton(getString(R.string.login_btn), new SharePreOperationListener(LastInfoflowsFragment.this, userPhones, userEmails))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
				dlg.show();
			}
		}else{
			openInfoflowPage(userPhones,userEmails);
		}
		
	}
	
	/**
	 * Sends the viewed person's identifiers in the background. The flag, true for logged-out
	 * users, chooses RequestSender over InfoFlowApi.
	 */
	private class TypesSubmitTask extends AsyncTask<ArrayList<String>, Void, Stoken>{
	    
	    boolean useSyncMessage;
	    
	    public TypesSubmitTask(boolean useSyncMessage) {
	        this.useSyncMessage = useSyncMessage;
        }
	    
        @Override
        protected Stoken doInBackground(ArrayList<String>... params) {
            Stoken st = null;  
            String syncId = null; 
            // The sync cid gets a .vcf suffix, e.g. abc becomes abc.vcf. An empty cid is passed
            // unchanged, and a missing card leaves it null.
            if (cardInfo != null) {
                syncId = cardInfo.getSyncCid();
                if (!TextUtils.isEmpty(syncId)) {
                    syncId = syncId + ".vcf"; 
                }
            }
            String versionName = context.getString(R.string.app_version);
            String deviceId = BcrApplication.deviceId;
            if (useSyncMessage) {
                // If the activity is gone or finishing, nothing is sent and null is returned.
                if (getActivity() == null || getActivity().isFinishing()) {
                } else {
                    RequairementsParams params1 = null;
                    // Without a uid, the request carries phones (params[0]), emails (params[1]),
                    // device id and sync id. With a uid, it carries only uid, device id and
                    // version.
                    if (TextUtils.isEmpty(uid)) {
                        params1 = new RequairementsParams(params[0], params[1], deviceId, syncId, versionName);
                    } else {
                        params1 = new RequairementsParams(uid, deviceId, versionName);
                    }
                    try {
                        st = new Stoken(RequestSender.send("DPSMessage", params1.toJSONObject(), 2611));
                    } catch (JSONException e) {
                        // A JSON failure produces a RequairementsInfo built with -1 instead of a
                        // server response.
                        e.printStackTrace();
                        st = new RequairementsInfo(-1);
                    }
                }
            } else {
                // The logged-in path makes the same uid-or-contact-details choice but sends no
                // device id.
                if(TextUtils.isEmpty(uid)){
                    st = InfoFlowApi.submitRequirements(new RequairementsParams(params[0],params[1],null, syncId, versionName));
                }else{
                    st = InfoFlowApi.submitRequirements(new RequairementsParams(uid,versionName));
                }
            }
            return st;
        }
	    
	}
	
	/**
	 * Load requirements.
	 */
	public void loadRequirements() {
        // The cached requirements are shown only once per fragment instance; later calls go
        // straight to the network fetch.
        if (!requirementsLoaded) {
            RequairementsInfo infoTypes = null;
            // The cache key is userId, else the card's sync cid. With neither, null is passed and
            // all three images are hidden.
            if (!TextUtils.isEmpty(userId)) {
                infoTypes = InfoFlowSettings.getInstance().getRequirementsInfo(userId);
            } else {
                if (cardInfo != null && cardInfo.getSyncCid() != null) {
                    infoTypes = InfoFlowSettings.getInstance().getRequirementsInfo(cardInfo.getSyncCid());
                }
            }
            showRequirementImages(infoTypes);
            requirementsLoaded = true;
        }
        // Every call fetches fresh requirements when online, even after the cached ones were
        // shown.
        if (Util.isNetworkAvailable(getActivity())) {
            fetchRequirements(cardInfo);
        } else {
            infoLoaded = true;
        }

    }

	
	/**
	 * Gets the phone numbers from User card.
	 *
	 * @param info the info
	 * @return the phone values
	 */
	private String[] getPhoneValues(CardInfoData info) {
		// Returns null, never an empty array, for a missing card or an empty phone list. Otherwise
		// it returns the values in card order.
		if(info == null){
			return null;
		}
		ArrayList<PhoneData> datas = info.getPhones();
		if (datas == null || datas.size() == 0) {
			return null;
		}
		String[] values = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			values[i] = datas.get(i).getValue();
		}
		return values;
	}
	
	/**
	 * Gets the emails from User card.
	 *
	 * @param info the info
	 * @return the email values
	 */
	private String[] getEmailValues(CardInfoData info) {
		// Same null rules as getPhoneValues, applied to email values.
		if(info == null){
			return null;
		}
		ArrayList<EmailData> datas = info.getEmails();
		if (datas == null || datas.size() == 0) {
			return null;
		}
		String[] values = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			values[i] = datas.get(i).getValue();
		}
		return values;
	}
	
	/**
	 * Show requirement images.
	 *
	 * @param infos the infos
	 */
	private void showRequirementImages(RequairementsInfo infos){
		// Each call resets the types and hides every slot, so a null or empty info leaves nothing
		// visible and uid unchanged.
		requirementTypes.clear();
		for(ImageView imageView:requirementImages){
			imageView.setVisibility(View.GONE);
		}
		if(infos != null 
                && infos.getInfos() != null && infos.getInfos().length > 0){
		    uid = infos.getUid();
		    
		    // Images are filled from the right: two entries give start 1, filling image2 and
		    // image3 and leaving image1 hidden; three entries start at 0.
		    int start = 3 - infos.getInfos().length;
		    RequairementsInfo.RequairementInfo[] typesArray = infos.getInfos();
		    for(RequairementsInfo.RequairementInfo info:typesArray){
		        requirementTypes.add(info.getType());
		        requirementImages[start].setVisibility(View.VISIBLE);
		        ImageLoader.getInstance(getActivity()).displayImage(requirementImages[start], info.getUrl(), 0, 0);
		        start++;
		    }
		}
	}
	
	private class RequirementsTask extends AsyncTask<CardInfoData, Void, Stoken>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
        @Override
		protected Stoken doInBackground(CardInfoData... params) {
			Stoken st = null;
			// Returns null without sending anything when the activity is gone or finishing.
			if(getActivity() == null || getActivity().isFinishing()){
				return st;
			}
			long time = System.currentTimeMillis();
			// Logged-in users query InfoFlowApi, first opening the chat channel when chat is
			// allowed; logged-out users query TempPolicy. Both use userId when it is set, else the
			// card's phones and emails.
			if(!Util.isNotLoggedIn(getActivity())){
			    if(CCIMPolicy.isChatAllowed()) {
                    ChatDialogs.startChannel(getActivity());

                    // 等待通道建立，最多等待 3 秒
                    long aTime = System.currentTimeMillis();
                    // Polls every 200 ms, so there are about fifteen checks before giving up. The
                    // request is sent whether or not the channel connected.
                    do {
                        if (CCIMPolicy.isChatConnected()) {
                            break;
                        }
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (System.currentTimeMillis() - aTime <= 3 * 1000);
			    }
				if(!TextUtils.isEmpty(userId)){
					st = InfoFlowApi.requestRequirements(new RequairementsParams(userId));
				}else{
					st = InfoFlowApi.requestRequirements(new RequairementsParams(getPhoneValues(params[0]),getEmailValues(params[0])));
				}
				
			}else{
				if(!TextUtils.isEmpty(userId)){
					st = TempPolicy.requestRequirements(new RequairementsParams(userId));
				}else{
					st = TempPolicy.requestRequirements(new RequairementsParams(getPhoneValues(params[0]),getEmailValues(params[0])));
				}
			}
			Util.logDebug("LastInfoflowsFragment", "GetRequairmentTypesTask cost " + 
			        (System.currentTimeMillis() - time));
			return st;
		}
		
		@Override
		protected void onPostExecute(Stoken result) {
			// The cast expects the task to return a RequairementsInfo or null.
			RequairementsInfo info = (RequairementsInfo) result;
			Activity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			infoLoaded = true;
			
			if (pendingSubmit){
				dismissProgress();
			}
			if (info != null) {
				// Codes 0 and 1 count as success: the result is cached under userId or the sync
				// cid, a non-empty uid replaces the stored one, and the images are redrawn. Other
				// codes change nothing here, but the pending submit still runs.
				if (info.ret == 0 || info.ret == 1) {
					String userId = LastInfoflowsFragment.this.userId;
					if (TextUtils.isEmpty(userId)) {
					    userId = cardInfo.getSyncCid();
	    			}
					if (!TextUtils.isEmpty(userId)) {
		                InfoFlowSettings.getInstance().saveRequirementsInfo(info, userId);
	    			}
					String uid = info.getUid();
					if (!TextUtils.isEmpty(uid)) {
						LastInfoflowsFragment.this.uid = uid;
					}
					showRequirementImages(info);
				}

				if (pendingSubmit) {
					if(Util.isNetworkAvailable(activity)){
						InfoFlowUtil.reportInfoFlowEvent(getActivity(), 110088, null);
					}
					submitInfo();
					pendingSubmit = false;
				}
			}
			
		}

	}
	
	
	

	/**
	 * Open infoflow page.
	 *
	 * @param phones the phones
	 * @param emails the emails
	 */
	
	final void openInfoflowPage(ArrayList<String> phones, ArrayList<String> emails) {
		
		// The list page needs an id and at least one known type. For example, a userId with no
		// types loaded falls through to WarmTipActivity.
		if((!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(userId)) && requirementTypes.size() > 0){
			Intent intent = new Intent(getActivity(), OtherInfoflowListActivity.class);
			intent.putExtra("EXTRA_USER_ID", uid);
			intent.putExtra("EXTRA_FRIEND_SHIP_NAME", friendshipName);
			intent.putExtra("EXTRA_FROM_TYPE", OtherInfoflowListActivity.FROM_TYPE);
			startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(),
		            WarmTipActivity.class);
			BaseContactItem connItem = null;
			// The contact item is taken from the host activity's EXTRA_DATA extra only if it is a
			// BaseContactItem; otherwise null is sent.
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null) {
			    Serializable s = extras.getSerializable("EXTRA_DATA");
			    if(s != null && s instanceof BaseContactItem){
			        connItem = (BaseContactItem)s;
			    }
			}
			intent.putExtra("EXTRA_CONNECTION_ITEM", connItem);
			intent.putExtra("EXTRA_FRIEND_SHIP_NAME", friendshipName);
			intent.putExtra("EXTRA_USER_ID", userId);
			intent.putExtra("EXTRA_USER_CARDID", cardId);
            if (cardInfo != null) {
                intent.putExtra("EXTRA_USER_SYNCID", cardInfo.getSyncCid());
            }
			intent.putExtra("EXTRA_USER_PHONES", phones);
			intent.putExtra("EXTRA_USER_EMAILS",  emails);
			startActivity(intent);
		}
	}
	

    /**
     * 获取需求
     */
    public void fetchRequirements(CardInfoData cardData) {
        // A new task is made on each call because an AsyncTask can run only once.
        RequirementsTask task = new RequirementsTask();
        task.execute(cardData);
    }
}
