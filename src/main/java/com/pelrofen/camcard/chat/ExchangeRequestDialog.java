/*
 * Dialog that asks the user for a note and sends a card-exchange request to a contact, a group
 * member, or a batch of phones and emails. Callers build it with a newInstance factory, and
 * onCreateDialog reads the Bundle arguments into fields according to EXTRA_SOURCE_TYPE. show()
 * first opens a pre-operation fragment that targets this dialog with request code 100, and
 * onActivityResult then re-shows or dismisses the dialog. ExchangeRequestTask sends the request on
 * its own thread, and its result code is mapped to callback methods, toasts or alerts.
 */
package com.pelrofen.camcard.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.connection.ConnectionApi;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.RequireExchangeStoken;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRequestDialog extends DialogFragment {
	/**
	 * Selects which arguments onCreateDialog reads. For SOURCE_TYPE_SEND_CARD_NEW it also selects
	 * the batch request in doInBackground.
	 */
	private int sourceType = 0;
	private GMember member = null;
	private String sourceData = null;
	/**
	 * Filled from EXTRA_USER_ID, the addrUserId factory argument. When non-empty, it alone sends
	 * the task down the phone/email path, and it is passed to resolveContactPhone.
	 */
	private String userId = null;
	private String cardSyncId = null;
	private String name = null;
	/**
	 * -1 when absent. A positive value is used to look up the sync cid, company card count, vcard
	 * and front image through the ChatCallbackHolder callbacks.
	 */
	private long contactId = -1;
	private String vcfContent = null;
	private String frontImage = null;
	private BaseContactItem connectionItem = null;
	/**
	 * When false, onResume sends the request at once with the default message and dismisses the
	 * dialog.
	 */
	private Boolean showDialog = true;
	/**
	 * The current user's own contact info; its name, title and company go out with every request.
	 */
	private ContactInfo contactInfo = null;
	
	/**
	 * uid, phone and email are handed to ExchangeRequestTask by onResume, where uid becomes the
	 * task's userId.
	 */
	String uid = null;
	String phone = null;
	String email = null;
	private int fromType = 0;
	private String companyId = null;
	private ArrayList<String> emailList = null;
	private ArrayList<String> phoneList = null;
	private boolean sendCard = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK for request 100 comes from the pre-operation fragment started in show(). Any
		// other result closes this dialog unless it is hidden.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				getActivity();
				LogAgent2.logEvent(5804);
				if (isHidden()) {
					// Calls super.show rather than this.show, so the pre-operation fragment is not
					// opened again and event 5804 is not logged a second time.
					super.show(mFragmentManager, mTag);
				}
				break;

			default:
				break;
			}
		} else if (!isHidden()) {
            dismiss();
        }
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity();
		// doInBackground reads this contact's name, title and company, so it is loaded here before
		// any task can run.
		contactInfo = ChatHelper.getMyContactInfo();
		Bundle arguments = getArguments();
		this.sourceType = arguments.getInt(EXTRA_SOURCE_TYPE, SOURCE_TYPE_DEFAUT);
		// Group-member source: target details come from the GMember JSON in EXTRA_SOURCE_DATA.
		// Malformed JSON leaves the fields at their defaults, showDialog included.
		if (this.sourceType == SOURCE_TYPE_SEND_CARD) {
			try {
				sourceData = arguments.getString(EXTRA_SOURCE_DATA);
				member = new GMember(new JSONObject(sourceData));
				String iconInfo = arguments.getString(EXTRA_ICON);
				this.showDialog = arguments.getBoolean(EXTRA_SHOW_DIALOG, true);
				this.uid = member.uid;
				this.email = member.email;
				this.phone = member.mobile;
				this.name = member.name;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(this.sourceType == SOURCE_TYPE_SEND_CARD_NEW) {
			this.name = arguments.getString(EXTRA_NAME);
			this.emailList = arguments.getStringArrayList(EXTRA_VALUE_EMAIL);
			this.phoneList = arguments.getStringArrayList(EXTRA_VALUE_PHONE);
			this.cardSyncId = arguments.getString(EXTRA_CARD_SYNC_ID);
			this.fromType = arguments.getInt(EXTRA_FROM_TYPE, 0);
			this.sendCard = arguments.getBoolean(EXTRA_SEND_CARD, false);
		}else{
			this.uid = arguments.getString(EXTRA_VALUE_USER_ID);
			this.phone = arguments.getString(EXTRA_VALUE_PHONE);
			this.email = arguments.getString(EXTRA_VALUE_EMAIL);
			this.userId = arguments.getString(EXTRA_USER_ID);
			this.cardSyncId = arguments.getString(EXTRA_CARD_SYNC_ID);
			this.name = arguments.getString(EXTRA_NAME);
			String iconInfo = arguments.getString(EXTRA_ICON);
			this.contactId = arguments.getLong("contact_id", -1);
			this.vcfContent = arguments.getString(EXTRA_VCF_CONTENT);
			this.frontImage = arguments.getString(EXTRA_FRONT_IMAGE);
			this.sendCard = arguments.getBoolean(EXTRA_SEND_CARD, false);
			this.showDialog = arguments.getBoolean(EXTRA_SHOW_DIALOG, true);
			this.fromType = arguments.getInt(EXTRA_FROM_TYPE, 0);
			
			// The connection item arrives as JSON text. A parse failure leaves connectionItem
			// null, and the request then takes the requestExchangeSimple path. The item's name is
			// used only when EXTRA_NAME gave none.
			String connectionItem = arguments.getString(EXTRA_CONNECTION_ITEM);
			this.companyId = arguments.getString(EXTRA_COMPANY_ID);
			ChatMediaUtils.logDebug(TAG, "mCompanyId=" + this.companyId);
			if (!TextUtils.isEmpty(connectionItem)) {
				try {
					this.connectionItem = new BaseContactItem(new JSONObject(connectionItem));
					
					ChatMediaUtils.logInfo(TAG, "mConnectionItem=" + connectionItem);
					if (TextUtils.isEmpty(this.name)) {
						this.name = this.connectionItem.name;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			ChatMediaUtils.logInfo(TAG, "xxx mConnectionItem="+this.connectionItem);
		}
		
		// onResume acts on the showDialog flag read above.
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.exchange_write_back, null);
        final EditText editText = (EditText) layout.findViewById(R.id.edt_exchagne_write_back);
        // Forced non-null because it is formatted into the title below; an empty name just leaves
        // that placeholder blank.
        if (TextUtils.isEmpty(name)) {
        	name = "";
		}
        
        // The same default text is prefilled in the field and passed to SendTipsClickListener.
        String tip = ChatHelper.getDefaultExchangeMessage(getActivity());
		editText.setText(tip);
		editText.setSelection(editText.length());
		editText.requestFocus();
		String message = getString(R.string.c_im_chat_exchange_card_dialog_title, name);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(message);
		builder.setPositiveButton(R.string.send_btn, new SendTipsClickListener(this, editText, tip));
		builder.setNegativeButton(R.string.cancle_button, new CancelClickListener(this, editText));
		
		AlertDialog dialog = builder.create();
		// A send-card request replaces the formatted exchange title with the send-card title.
		if (sendCard) {
			dialog.setTitle(R.string.c_im_btn_send_card);
		}
		// The dialog_margin dimension pads the layout on the left and right only.
		dialog.setView(layout, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        
		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Silent mode sends the default message rather than user text. The SEND_CARD_NEW branch
		// never reads EXTRA_SHOW_DIALOG, so in that mode showDialog stays true and the dialog
		// waits for the user.
		if (!this.showDialog) {
			String message = ChatHelper.getDefaultExchangeMessage(getActivity());
			new ExchangeRequestTask(getActivity(), message, uid, phone, email).runTask();
			getDialog().dismiss();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// The dialog is added first, then the pre-operation fragment opens over it with request
		// code 100, which onActivityResult checks.
		super.show(manager, tag);
        LogAgent2.logEvent(5804);
        // Kept so that onActivityResult can call super.show again with the same manager and tag.
        mFragmentManager = manager;
        mTag = tag;

        // An existing pre-operation fragment under this tag is reused rather than created again.
        DialogFragment fragment = (DialogFragment) mFragmentManager.findFragmentByTag("RequestExchangeFragmentDialog_PreOperationDialogFragment");
        if (fragment == null) {
            fragment = (DialogFragment) AppUtils.createFragment(1, 3);
        }
        fragment.setTargetFragment(this, 100);
        fragment.show(mFragmentManager, "RequestExchangeFragmentDialog_PreOperationDialogFragment");
	}

	/**
	 * 0 is also Bundle.getInt's default, so arguments without EXTRA_SOURCE_TYPE count as the
	 * default source.
	 */
	private static final int SOURCE_TYPE_DEFAUT = 0;
	private static final int SOURCE_TYPE_SEND_CARD = 1;
	private static final int SOURCE_TYPE_SEND_CARD_NEW = 4;
    private static final String TAG = "RequestExchangeFragmentDialog";
	private static final String EXTRA_SOURCE_TYPE = "EXTRA_SOURCE_TYPE";
	private static final String EXTRA_SOURCE_DATA = "EXTRA_SOURCE_DATA";
	private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
	private static final String EXTRA_SEND_CARD = "EXTRA_SEND_CARD";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_ICON = "EXTRA_ICON";
    private static final String EXTRA_VALUE_USER_ID = "EXTRA_VALUE_USER_ID";
    private static final String EXTRA_VALUE_PHONE = "EXTRA_VALUE_PHONE";
    private static final String EXTRA_VALUE_EMAIL = "EXTRA_VALUE_EMAIL";
    private static final String EXTRA_CARD_SYNC_ID = "EXTRA_CARD_SYNC_ID";
    private static final String EXTRA_CONNECTION_ITEM = "EXTRA_CONNECTION_ITEM";
    private static final String EXTRA_COMPANY_ID = "EXTRA_COMPANY_ID";
    private static final String EXTRA_VCF_CONTENT = "EXTRA_VCF_CONTENT";
    private static final String EXTRA_FRONT_IMAGE = "EXTRA_FRONT_IMAGE";
    private static final String EXTRA_SHOW_DIALOG = "EXTRA_SHOW_DIALOG";
    private static final String EXTRA_FROM_TYPE = "EXTRA_FROM_TYPE";
	
	/**
	 * Delegates with sendCard false.
	 */
	public static ExchangeRequestDialog newInstance(String userId, String phone, String email, String addrUserId, String cardSyncId, String name, String iconUri, long id, String connectionItem, int fromType) {
		return newInstance(userId, phone, email, addrUserId, cardSyncId, name, iconUri, id, false, connectionItem, fromType);
	}
	public static ExchangeRequestDialog newInstance(String userId, String phone, String email, String addrUserId, String cardSyncId, String name, String iconUri, long id, int fromType) {
		return newInstance(userId, phone, email, addrUserId, cardSyncId, name, iconUri, id, false, null, fromType);
	}
	
	/**
	 * Passes showDialog false, so dialogs built through this overload and the two shorter ones
	 * send from onResume without waiting for input.
	 */
	public static ExchangeRequestDialog newInstance(String userId, String phone, String email, String addrUserId, String cardSyncId, String name, String iconUri, long id, boolean sendCard, String connectionItem, int fromType) {
        return newInstance(userId, phone, email, addrUserId, cardSyncId, name, iconUri, id, sendCard, connectionItem, false, fromType, null);
    }

	/**
	 * Full factory for the default source. Every argument, null included, is written under the key
	 * that onCreateDialog reads back, and EXTRA_SOURCE_TYPE is left unset.
	 */
	public static ExchangeRequestDialog newInstance(String userId, String phone, String email, String addrUserId, String cardSyncId, String name, String iconUri, long id, boolean sendCard, String connectionItem, boolean showDialog, int fromType, String companyId) {
		ExchangeRequestDialog dialog = new ExchangeRequestDialog();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_VALUE_USER_ID, userId);
		bundle.putString(EXTRA_VALUE_PHONE, phone);
		bundle.putString(EXTRA_VALUE_EMAIL, email);
		bundle.putString(EXTRA_USER_ID, addrUserId);
		bundle.putString(EXTRA_CARD_SYNC_ID, cardSyncId);
		bundle.putString(EXTRA_NAME, name);
		bundle.putString(EXTRA_ICON, iconUri);
		bundle.putLong("contact_id", id);
		bundle.putBoolean(EXTRA_SEND_CARD, sendCard);
		bundle.putString(EXTRA_CONNECTION_ITEM, connectionItem);
		bundle.putBoolean(EXTRA_SHOW_DIALOG, showDialog);
		bundle.putInt(EXTRA_FROM_TYPE, fromType);
		bundle.putString(EXTRA_COMPANY_ID, companyId);
		dialog.setArguments(bundle);
		return dialog;
	}

   /** {@inheritDoc} */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Unlike show(FragmentManager, String), this path neither logs the event nor opens the
        // pre-operation fragment, and it does not record mFragmentManager or mTag.
        return super.show(transaction, tag);
    }
    
	/**
	 * Batch factory: stores the lists under the same phone and email keys that the single-contact
	 * factory uses for strings. EXTRA_SHOW_DIALOG is left unset, so the dialog waits for the user.
	 */
	public static ExchangeRequestDialog newInstance(String name, ArrayList<String> emailList, ArrayList<String> phoneList, String cardSyncId, int fromType, boolean sendCard) {
		ExchangeRequestDialog dialog = new ExchangeRequestDialog();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_SOURCE_TYPE, SOURCE_TYPE_SEND_CARD_NEW);
		bundle.putString(EXTRA_NAME, name);
		bundle.putStringArrayList(EXTRA_VALUE_PHONE, phoneList);
		bundle.putStringArrayList(EXTRA_VALUE_EMAIL, emailList);
		bundle.putString(EXTRA_CARD_SYNC_ID, cardSyncId);
		bundle.putInt(EXTRA_FROM_TYPE, fromType);
		bundle.putBoolean(EXTRA_SEND_CARD, sendCard);
		
		dialog.setArguments(bundle);
		return dialog;
	}
	
	
	
	/**
	 * Without a callback, onPostExecute reports the result itself with a toast or an alert.
	 */
	public void setCallback(ExchangeRequestCallback callback) {
		this.callback = callback;
	}
	/**
	 * onPostExecute calls onExchangeSucceeded for code 0, onRequestDenied for -11, and
	 * onExchangeFailed for the other codes.
	 */
	public interface ExchangeRequestCallback {
		void onExchangeStarted();
		void onRequestDenied();
		void onExchangeFailed(int errorCode, Object attachment, boolean needToast);
		void onExchangeSucceeded(String userId, String phone, String email, String message);
		void onCancel();
	}
	ExchangeRequestCallback callback = null;
	/**
	 * Set by show(FragmentManager, String) for the re-show in onActivityResult.
	 */
	FragmentManager mFragmentManager = null;
    private String mTag = null;

	/**
	 * Not started through execute. runTask calls onPreExecute on the caller's thread and runs
	 * doInBackground on a plain thread via ExchangeTaskRunnable, which posts onPostExecute back
	 * with runOnUiThread.
	 */
	class ExchangeRequestTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Holds the message text; it is sent as the request note and handed to
		 * onExchangeSucceeded.
		 */
		private String cid = null;
		private String userId = null;
		private String phone = null;
		private String email = null;
		/**
		 * Must be an Activity, because ExchangeTaskRunnable casts it to post the result.
		 */
		Context context = null;
		
		/**
		 * Set only for a failed response with a positive limit, so onPostExecute can report that
		 * limit.
		 */
		private RequireExchangeStoken lastResponse = null;
		
		public ExchangeRequestTask(Context context, String message, String userId, String phone, String email) {
			this.cid = message;
			this.userId = userId;
			this.phone = phone;
			this.email = email;
			this.context = context;
		}
		public void runTask() {
			onPreExecute();
			new Thread( new ExchangeTaskRunnable(this)).start();
		}
		@Override
		protected Integer doInBackground(String... args) {
			
			RequireExchangeStoken exchangeStoken = null;
			
			//群发功能
			if(sourceType == SOURCE_TYPE_SEND_CARD_NEW){
				// The batch path skips the friend-type and company-card checks and goes straight
				// to the code mapping below.
				exchangeStoken = BlockedIMApi.requestExchangeBatch(contactInfo.getName(), contactInfo.getTitle(), contactInfo.getCompany(), name, emailList, phoneList, cid, cardSyncId, fromType);
			}else{
			
				// friendType is read from the Friends row whose sync_cid matches cardSyncId, or
				// else the sync cid found for a positive contactId. It is -1 when there is no key,
				// no cursor or no row.
				int friendType;
				if (!TextUtils.isEmpty(cardSyncId)) {
					if (!TextUtils.isEmpty(cardSyncId)) {
						Cursor cursor = context.getContentResolver().query(CardContract.Friends.CONTENT_URI,
								new String[]{"type"}, "sync_cid=?", new String[]{cardSyncId}, null);
						if (cursor != null) {
							friendType = cursor.moveToFirst() ? cursor.getInt(0) : -1;
							cursor.close();
						} else {
							friendType = -1;
						}
					} else {
						friendType = -1;
					}
				} else if (contactId > 0) {
					String syncCid = ChatCallbackHolder.getInstance().getCallbacks().getSyncCid(contactId);
					Cursor cursor = context.getContentResolver().query(CardContract.Friends.CONTENT_URI,
							new String[]{"type"}, "sync_cid=?", new String[]{String.valueOf(syncCid)}, null);
					if (cursor != null) {
						friendType = cursor.moveToFirst() ? cursor.getInt(0) : -1;
						cursor.close();
					} else {
						friendType = -1;
					}
				} else {
					friendType = -1;
				}
				// Type 0 ends the task with -11, which onPostExecute reports through
				// onRequestDenied.
				if (friendType == 0) {
					return -11;
				}
				// The company card count is fetched only for a positive contactId and is 0
				// otherwise.
				int companyCardCounter;
				if (contactId > 0) {
					companyCardCounter = ChatCallbackHolder.getInstance().getCallbacks().getCompanyCardCount(contactId);
				}else {
					companyCardCounter = 0;
				}
				
				// && binds tighter than ||, so any of three clauses qualifies: a non-empty dialog
				// userId; contactId >= 0 with no company cards; or contactId < 1 with the task's
				// userId, phone or email set. For example, contactId -1 with only a phone matches
				// the third clause. Anything else takes the vcard path.
				if (!TextUtils.isEmpty(ExchangeRequestDialog.this.userId) || contactId >= 0 && companyCardCounter == 0 || contactId < 1 && (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(email))) {
					try {
						if (connectionItem != null) {
							// The source user id is preferred, falling back to the device id when
							// blank, and the result is joined as vcfId_id.
							String id = TextUtils.isEmpty(connectionItem.source_user_id) ? connectionItem.source_device_id : connectionItem.source_user_id;
							String sourceCid = connectionItem.source_vcf_id + "_" + id;
							String phoneNumber = ChatMediaUtils.resolveContactPhone(context, connectionItem.getVcfId(), ExchangeRequestDialog.this.userId);
							exchangeStoken = BlockedIMApi.requestExchange(contactInfo.getName(), cid, userId, phone, email, contactInfo.getCompany(), contactInfo.getTitle(), connectionItem.name, phoneNumber, sourceCid, connectionItem.type, connectionItem.id, connectionItem.source_device_id, connectionItem.person_id, companyId, connectionItem.company, connectionItem.title);
							if (exchangeStoken.ret == 0) {
								// After a successful request, items of any type other than 10 are
								// also accepted as recommendations. A failure there is only
								// logged.
								if (connectionItem.type != 10) {
									try {
										ConnectionApi.getInstance().acceptRecommendation(connectionItem.id);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}else {
							// Without a connection item, the phone is looked up from cardSyncId
							// instead of the item's vcf id.
							String myPhone = ChatMediaUtils.resolveContactPhone(context, cardSyncId, ExchangeRequestDialog.this.userId);
							exchangeStoken = BlockedIMApi.requestExchangeSimple(contactInfo.getName(), cid, userId, phone, email, myPhone, contactInfo.getCompany(), contactInfo.getTitle(), name, fromType);
						}
						
					} catch (BaseException e) {
						e.printStackTrace();
						
						return e.code;
					}
				} else {
					// The vcard and image come from the contact callbacks for a positive
					// contactId, otherwise from the arguments. If either is empty, exchangeStoken
					// stays null and the result is -1.
					String vcardId;
					String image;
					if (contactId > 0) {
						vcardId = ChatCallbackHolder.getInstance().getCallbacks().getVcard(contactId);
						image = ChatCallbackHolder.getInstance().getCallbacks().getContactInfo(contactId).getFrontImage();
					} else {
						vcardId = vcfContent;
						image = frontImage;
					}
					if (TextUtils.isEmpty(vcardId) || TextUtils.isEmpty(image)) {
						exchangeStoken = null;
					}else{
						try {
							// Success returns 0 at once; a TianShuException returns its error code
							// instead.
							TianShuAPI.exchangeByVcard(cid, vcardId, image);
							
							return 0;
						} catch (TianShuException e) {
							e.printStackTrace();
							
							return e.getErrorCode();
						}
					}
				}
				
			}
			
			
			// A null response gives -1. If ret is 0, relation 1 gives -11 and notify_type 1 gives
			// -12. Otherwise ret itself is returned, so 0 means success.
			int code = -1;
			if (exchangeStoken != null) {
				
				code = 0;
				if (exchangeStoken.ret == 0) {
					if (exchangeStoken.relation == 1) {
						return -11;
					} else if (exchangeStoken.notify_type == 1) {
						return -12;
					}
				}
				if (exchangeStoken.ret != 0 && exchangeStoken.limit > 0) {
					this.lastResponse = exchangeStoken;
				}
				code = exchangeStoken.ret;
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Codes -12 and 112 always show an alert, then report onExchangeFailed with needToast
			// true.
			if (result == 0) {
				if (callback != null) {
					callback.onExchangeSucceeded(userId, phone, email, cid);
				}else
					Toast.makeText(context, R.string.c_im_chat_msg_exchange_requesed, Toast.LENGTH_SHORT).show();
			} else if (result == -11) {
				if (callback != null) {
					callback.onRequestDenied();
				}
				
			} else if (result == -12) {
				showAlert(context, R.string.dlg_title, R.string.cc_ecard_exchange_no_vaild_contacts, R.string.cc_ecard_btn_know);
				if (callback != null) {
					callback.onExchangeFailed(result, 0, true);
				}
			} else if (result == 112) {
				showAlert(context, R.string.dlg_title, R.string.cc_ecard_limit_exchange_self, R.string.ok_button);
				if (callback != null) {
					callback.onExchangeFailed(result, 0, true);
				}
			} else {
				if (callback != null) {
					// A stored limit replaces the code with 1 and passes the limit as the
					// attachment. For example, ret 5 with limit 3 yields onExchangeFailed(1, 3,
					// false).
					if (lastResponse != null && lastResponse.limit > 0) {
						callback.onExchangeFailed(1, lastResponse.limit, false);
					} else
						callback.onExchangeFailed(result, 0, false);
				} else {
					// With no callback, 120 and 113 get their own messages, and every other code
					// gets the generic failure alert.
					if (result == 120) {
						showAlert(context, R.string.dlg_title, R.string.c_exchange_self, R.string.ok_button);
					} else if (113 == result) {//在黑名单中
						LogAgent2.logEvent(100625);
						Toast.makeText(context, R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
					}else{
						showAlert(context, R.string.dlg_title, R.string.c_im_exchange_requesedc_failed, R.string.ok_button);
					}
				}
				
			}
		}
		
	}
	
	/**
	 * One-button alert on the given context; the button has no listener, so it only closes the
	 * alert.
	 */
	private void showAlert(final Context context, int title, int msg, int okMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(okMsg, null);
		
		builder.create().show();
	}
	
}
