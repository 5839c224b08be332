package com.pelrofen.camcard;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import app.util.AppUtils;
import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import log.Log2;
import log.Logger;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tmpmsg.CloudService;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.view.AccountSelectDialog;
import java.util.ArrayList;

/**
 * 创建编辑名片
 *
 */
public class EditContactActivity2 extends ActionBarActivity
		implements AccountSelectDialog.AccountSelectListener,
		View.OnClickListener, ConnectionListener, BundleListener,
		ActivityCompat.OnRequestPermissionsResultCallback {
	Logger logger = Log2.getLogger("EditContactActivity2");

	int editMode = 5;

	long contactId;

	private ImageView defaultPhotoView;
	private ArrayList<AccountData> accountList;
	private ArrayList<AccountData> originalAccountList;
	private ArrayList<GroupData> groupList;
	private boolean isCommitCCheck = false;
	private boolean changeCloudToDisplay = false;
	private boolean ccheckBtnVisible = true;

	private String ccheckSource = null;
	private String pendingName;
	LocationMarker contactSaver = null;

	private boolean isCropping;

	private View headerView;
	private boolean isBackPressed = false;
	SharedPreferences prefs = null;

	/**
	 * Saves the edited card off the main thread and returns 0 on success or -1 on failure;
	 * onPostExecute picks the toast from this code and the commit flag.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, Integer> {

		int defaultResult = 1;
		boolean sentToDps = false;
		int dpsCount = 0;
		boolean isNewCard = false;
		@Override
		protected Integer doInBackground(Void... params) {
			// A blank contact is neither saved nor synced; code 1 matches no toast branch and goes
			// straight to finishEditing with isNewCard still false.
			if (isBlankContact()) {
				return defaultResult;
			}
			saveImages();

			boolean needSave2System = false;
			int mima = Util.getContactSourceType(contactId, EditContactActivity2.this);
			// cards of these source types are not written to the system contacts
			if (mima == 3004 || mima == 4) {
				needSave2System = false;
			} else {
				needSave2System = true;
			}
			// Taken before saveCard so the new-card flag reflects the id the task started with; a
			// negative id marks a card not yet stored.
			isNewCard = contactId < 0;
			boolean result = saveCard(groupList);
			if (result && contactSaver != null) {
				contactSaver.enqueueContactId(contactId);
			}
			if (isNewCard && result) {
				// The new-card counter grows only for cards saved outside the default mode 5;
				// commit() blocks, which is acceptable on this worker thread.
				if (editMode != 5) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("key_newly_increased_cards",
							prefs.getInt(
									"key_newly_increased_cards", 0) + 1);
					editor.commit();
				}
			}


			AppUtils.logBuilderFlag(new StringBuilder().append("needSave2System =").append(needSave2System).append(" mIsCommitCCheck="), isCommitCCheck, "EditContactActivity2");
			// No account sync is started once the user has pressed back.
			if (result && !isBackPressed) {
				new Thread(new AccountSyncTask(getApplicationContext(), contactId, accountList, isCommitCCheck, needSave2System)).start();
			}

			Util.d("EditContactActivity2", "ddebug result " + result + " mIsCommitCCheck " + isCommitCCheck + " mid " + contactId);
			// Cloud checking runs only on the international build in the Japanese or South Korean
			// region, after a successful save, with commit requested and a stored id.
			if (AppConfig.getInstance().isInternationalVersion() && (RegionHelper.isJapanese() || RegionHelper.isSouthKorea()) && result && isCommitCCheck && contactId != -1) {
				// Here the contact becomes type 0 and its priority changes instead of a new check
				// request; the balance is consumed only when cost applies.
				if (changeCloudToDisplay) {
					Util.setContactType(contactId, getApplicationContext(), 0);
					sentToDps = CloudUtil.isCloudCostEnabled(EditContactActivity2.this);
					CloudService.getInstance().requestModifyPriority(contactId, sentToDps);
					if (sentToDps) {
						dpsCount = CloudUtil.consumeDpsBalance(getApplicationContext());
					}
				} else {
					sentToDps = CloudUtil.isCloudCostEnabled(EditContactActivity2.this);
					CloudService.getInstance().requestCloudCheck(contactId, sentToDps, false);
					if (sentToDps) {
						dpsCount = CloudUtil.consumeDpsBalance(getApplicationContext());
					}
				}
			}

			if (result) {
				AppUtils.logBuilderFlag(AppUtils.newBuilderOf("mIsExchange="), isCropping, "EditContactActivity2");
			}

			AppUtils.logBuilderFlag(AppUtils.newBuilderOf("mIsCcheckBtnVisible=").append(ccheckBtnVisible).append(" mIsCommitCCheck="), isCommitCCheck, "EditContactActivity2");
			// Offered only when no check was committed and the mode is 2 or 7.
			if (result && !isCommitCCheck && (editMode == 2 || editMode == 7) && Util.isCCheckAllowed(EditContactActivity2.this)) {
				if (!Util.shouldSkipCCheck(getIntent())) {
					PermissionRequester.request(getApplicationContext(), null, ccheckSource, contactId, false, true);
				}
			}

			BcrApplication application = (BcrApplication) getApplication();
			BcrApplication application1 = (BcrApplication) getApplication();

			return result ? 0 : -1;
		}

		@Override
		protected void onPostExecute(Integer code) {
			// Caught so finishEditing below still runs.
			try {
				if (isCommitCCheck) {
					if (code == 0) {
						if (sentToDps) {
							Toast.makeText(EditContactActivity2.this,
									getString(R.string.c_text_dps_submit, dpsCount),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getBaseContext(), R.string.c_edit_contact_toast_cmt_ccheck_success, Toast.LENGTH_SHORT).show();
						}
					} else if (code == -1) {
						Toast.makeText(getBaseContext(), R.string.c_edit_contact_toast_cmt_ccheck_fail, Toast.LENGTH_LONG).show();
					}
				} else {
					if (code == -1) {
						Toast.makeText(getBaseContext(), R.string.save_failed, Toast.LENGTH_LONG).show();
					} else if (code == -2) {
						Toast.makeText(getBaseContext(), R.string.c_text_save2_system_failed, Toast.LENGTH_LONG).show();
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			if (sentToDps) {
				AppUtils.showFormattedToast(EditContactActivity2.this, R.string.c_text_dps_submit, new Object[]{dpsCount}, EditContactActivity2.this, Toast.LENGTH_LONG);
			}
			AppUtils.printBuilderFlag(AppUtils.newBuilderOf("mIsAddNewCard="), isNewCard, "EditContactActivity2");
			finishEditing(code, isNewCard);
		}

	}

	class ContactHolder {
		public ContactEntry entity;
		public int index = 0;
	}

}
