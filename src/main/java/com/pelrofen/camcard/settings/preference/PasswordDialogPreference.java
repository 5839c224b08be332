/*
 * Offers setting or removing an app lock password from a settings screen, with the mode fixed when
 * the dialogs are built. initDialogs reads the saved password, chooses which click listener the
 * preference uses and builds both dialogs. A click clears the fields and shows either the lock
 * dialog, where the password is entered twice, or the unlock dialog, where the current one is
 * entered. Button listeners compare or store the password in the default shared preferences, set
 * the application's lock flag, and then offer either returning to the main screen or opening a
 * login screen. Show-password checkboxes switch the fields between masked and visible input types.
 */
package com.pelrofen.camcard.settings.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.cloud.AppConfig;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.util.PermissionRequester;

@SuppressWarnings("deprecation")
public class PasswordDialogPreference extends Preference {
    /**
     * Read from preferences in initDialogs; null or empty means no lock is set. The unlock path
     * compares against this copy, which changes only when initDialogs runs again.
     */
    String savedPassword = null;

    Dialog lockDialog;
    EditText lockPwdBox;

    Dialog unlockDialog;
    
    EditText unlockPwdBox;

    /**
     * These two listener fields are initialized before either constructor body runs, so
     * initDialogs can install them.
     */
    Preference.OnPreferenceClickListener setPasswordClickListener = new PasswordPreferenceClickListener();

    Preference.OnPreferenceClickListener removePasswordClickListener = new PasswordPreferenceShowListener();

    public PasswordDialogPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initDialogs();
    }

    public PasswordDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialogs();
    }

	/**
	 * Runs from both constructors and again after a password is set, each time inflating new views
	 * and replacing both dialog objects.
	 */
	void initDialogs() {
		// 获取已保存的密码
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        savedPassword = sharedPrefs.getString("cardHolder_Password", null);

        // A non-empty saved password switches the preference into remove mode; the else branch
        // leaves the title unchanged.
        if (savedPassword != null && savedPassword.length() > 0) {
            setTitle(R.string.cc_633_remove_app_lock);
            setOnPreferenceClickListener(removePasswordClickListener);
        } else {
            setOnPreferenceClickListener(setPasswordClickListener);
        }

        // 创建解锁对话框
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogFramView = inflater.inflate(R.layout.group_editor_unlock,
                null);
        unlockPwdBox = (EditText) dialogFramView
                .findViewById(R.id.unlock_pwd_box);
        unlockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        CheckBox unlockCheckBox = (CheckBox) dialogFramView.findViewById(R.id.unlockCheckBox);

        AlertDialog.Builder lockDialogBuilder = new AlertDialog.Builder(
                getContext());
        lockDialogBuilder.setTitle(R.string.remove_pwd);
        // Horizontal inset of dialog_margin on both sides and none above or below.
        lockDialogBuilder.setView(dialogFramView, getContext().getResources()
                .getDimensionPixelOffset(R.dimen.dialog_margin), 0, getContext()
                .getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);

        lockDialogBuilder.setNegativeButton(R.string.cancle_button, new PasswordUnlockCancelListener(unlockCheckBox));
        lockDialogBuilder.setPositiveButton(R.string.ok_button, new PasswordUnlockClickListener(unlockCheckBox));

        unlockDialog = lockDialogBuilder.create();
        unlockCheckBox.setOnCheckedChangeListener(new PasswordInputTypeListener());
        PermissionRequester.setupInput(getContext(), unlockPwdBox);


        // 创建加锁对话框
        inflater = LayoutInflater.from(getContext());
        // The set-password layout holds two password fields and its own show-password box.
        dialogFramView = inflater.inflate(R.layout.group_editor_lock, null);
        lockPwdBox = (EditText) dialogFramView
                .findViewById(R.id.lock_new_pwd_box);
        EditText lockPwdAgainBox = (EditText) dialogFramView
                .findViewById(R.id.lock_pwd_again_box);
        
        CheckBox lockCheckBox = (CheckBox) dialogFramView.findViewById(R.id.lockCheckBox);

        lockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        lockPwdAgainBox.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        

        AlertDialog.Builder setPWDdialogBuilder = new AlertDialog.Builder(
                getContext());
        setPWDdialogBuilder.setTitle(R.string.set_pwd);
        setPWDdialogBuilder.setView(dialogFramView, getContext().getResources()
                .getDimensionPixelOffset(R.dimen.dialog_margin), 0, getContext()
                .getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);

        // The confirm field and checkbox are locals here and reach the button listeners only
        // through their constructors.
        setPWDdialogBuilder.setNegativeButton(R.string.cancle_button, new PasswordSetCancelListener(lockPwdAgainBox, lockCheckBox));
        setPWDdialogBuilder.setPositiveButton(R.string.ok_button, new PasswordSetConfirmListener(lockPwdAgainBox, lockCheckBox));

        lockDialog = setPWDdialogBuilder.create();
        lockCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(lockPwdAgainBox));
        PermissionRequester.setupInput(getContext(), lockPwdBox);
	}

	/**
	 * Positive button of the unlock dialog: removes the password when the typed text matches the
	 * stored one.
	 */
	class PasswordUnlockClickListener implements OnClickListener {
		CheckBox unlockCheckBox;
		
		public PasswordUnlockClickListener(CheckBox unlockCheckBox) {
			this.unlockCheckBox = unlockCheckBox;
		}

		public void onClick(DialogInterface dialog, int which) {
		    String pwd = unlockPwdBox.getText().toString();
		    String stored = savedPassword;
		    // The flag is written as 1 only by PasswordSetConfirmListener, together with an
		    // encodePassword(..., true) value. Here the stored string goes through encodePassword
		    // with false before the compare, while a value saved without the flag is compared as
		    // it is.
		    if (!TextUtils.isEmpty(stored) && PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("encript_cardHolder_Password", 0) == 1) {
		        stored = Util.encodePassword(stored, false);
		    }
		    // An empty stored password never matches, so empty input cannot unlock. Example:
		    // stored "1234" and typed "1234" removes the lock; typed "123" shows the
		    // wrong-password toast.
		    if (!TextUtils.isEmpty(stored) && stored.equals(pwd)) {
		        
		        ((BcrApplication)getContext().getApplicationContext()).setLockFlag(false);
		        // The lock flag is cleared first. Only the password key is then removed; the
		        // encoded flag stays, and savedPassword in this object still holds the old value.
		        Editor editor1 = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		        editor1.remove("cardHolder_Password");
		        Util.apply(editor1);
		        
		        Util.showTwoButtonMsg(getContext(), getContext().getString(R.string.msg_remove_pwd), new OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Button 0 restarts MainActivity with CLEAR_TOP and finishes the current
                        // screen, which needs the context to be an Activity; button 1 opens a
                        // login screen.
                        if (which == 0) {
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(intent);
                            ((Activity)getContext()).finish();
                        } else if (which == 1) {
                            startLoginActivity();
                        }
                    }
                });
		    } else {
		        Toast.makeText(getContext(), getContext().getString(R.string.msg_pwd_wrong), Toast.LENGTH_SHORT).show();
		    }
		    // Unchecking fires PasswordInputTypeListener and masks the field again, so the next
		    // opening starts hidden. AlertDialog buttons dismiss the dialog in both outcomes.
		    if (unlockCheckBox.isChecked()) {
		        unlockCheckBox.setChecked(false);
		    }
		}
	}

	/**
	 * Cancel only re-masks the input; the typed text is cleared when the dialog is next opened.
	 */
	class PasswordUnlockCancelListener implements OnClickListener {
		CheckBox unlockCheckBox;
		public PasswordUnlockCancelListener(CheckBox unlockCheckBox) {
			this.unlockCheckBox = unlockCheckBox;
		}

		public void onClick(DialogInterface dialog, int which) {
		    if (unlockCheckBox.isChecked()) {
		        unlockCheckBox.setChecked(false);
		    }
		}
	}
	
	class PasswordSetCancelListener implements OnClickListener {
		EditText lockPwdAgainBox;
		CheckBox lockCheckBox;
		public PasswordSetCancelListener(EditText lockPwdAgainBox, CheckBox lockCheckBox) {
			this.lockPwdAgainBox = lockPwdAgainBox;
			this.lockCheckBox = lockCheckBox;
		}

		public void onClick(DialogInterface dialog, int which) {
		    if (lockCheckBox.isChecked()) {
		    	lockCheckBox.setChecked(false);
		    }
		    // Only the field holding focus is cleared. The other field keeps its text, and a later
		    // click on the preference clears only lockPwdBox.
		    if (lockPwdBox.isFocused()) {
		        lockPwdBox.setText("");
		    } else if (lockPwdAgainBox.isFocused()) {
		        lockPwdAgainBox.setText("");
		    }
		}
	}
	
	class PasswordSetConfirmListener implements OnClickListener {
		EditText lockPwdAgainBox;
		CheckBox lockCheckBox;
		
		public PasswordSetConfirmListener(EditText lockPwdAgainBox, CheckBox lockCheckBox) {
			this.lockPwdAgainBox = lockPwdAgainBox;
			this.lockCheckBox = lockCheckBox;
		}

		public void onClick(DialogInterface dialog, int which) {
		    String newPwd = lockPwdBox.getText().toString();
		    String repeatPwd = lockPwdAgainBox.getText().toString();
		    // Checks run in order: empty first entry, empty second entry, then mismatch; the first
		    // failure shows its toast. Example: "abc" and "abd" pass both emptiness checks and
		    // fail on mismatch. The dialog closes either way, so a retry needs another click.
		    if (TextUtils.isEmpty(newPwd)) {
		        Toast.makeText(getContext(), R.string.c_web_msg_enter_tip2, Toast.LENGTH_SHORT).show();
		    } else if (TextUtils.isEmpty(repeatPwd)) {
		        Toast.makeText(getContext(), R.string.toast_verifypwd_info, Toast.LENGTH_SHORT).show();
		    } else if(!newPwd.equals(repeatPwd)) {
		        Toast.makeText(getContext(), R.string.msg_pwds_diff, Toast.LENGTH_SHORT).show();
		    } else {
		        ((BcrApplication)getContext().getApplicationContext()).setLockFlag(true);
		        // After setting the lock flag, this saves the encoded form of the confirmed
		        // password plus flag 1, which the unlock path checks before comparing.
		        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		        Editor editor = sharedPrefs.edit();
		        editor.putString("cardHolder_Password", Util.encodePassword(repeatPwd, true)).putInt("encript_cardHolder_Password", 1);
		        Util.apply(editor);
		        Util.showTwoButtonMsg(getContext(), getContext().getString(R.string.msg_set_pwd_success), new OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // initDialogs rereads the new password, so this preference switches to
                            // the remove listener before the screen restarts; button 1 skips that
                            // rebuild.
                            initDialogs();
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(intent);
                            ((Activity)getContext()).finish();
                        } else if (which == 1) {
                            startLoginActivity();
                        }
                    }
                });
		        // The show-password box is reset here only on success; the failure branches leave
		        // it as it was.
		        if (lockCheckBox.isChecked()) {
			    	lockCheckBox.setChecked(false);
			    }
		    }
		}
	}

    /**
     * Focus is requested after show(), so it lands in the first field of the visible dialog.
     */
    private void showLockDialog() {
        lockDialog.show();
        if (lockPwdBox != null) {
            lockPwdBox.requestFocus();
            PermissionRequester.setupInput(getContext(), lockPwdBox);
        }
        LogAgent2.logEvent(1115);
    }

    /**
     * An existing account, a non-empty token or the international build leads to
     * LoginAccountActivity with extra value 104; otherwise VerifyCodeLoginActivity opens.
     */
    final void startLoginActivity() {
    	String token = Util.getToken();
    	Intent intent;
		if (Util.hasAccount(getContext()) || !TextUtils.isEmpty(token) || AppConfig.getInstance().isInternationalVersion()) {
			intent = new Intent(getContext(), LoginAccountActivity.class);
			intent.putExtra("LoginAccountFragment.Login_from", 104);
    	} else {
    		intent = new Intent(getContext(), VerifyCodeLoginActivity.class);
    	}
		getContext().startActivity(intent);
    }
    
    /**
     * Installed when no password is saved. It sets the application's pause flag to 1, clears the
     * first field and shows the lock dialog; returning false reports the click as not handled.
     */
    class PasswordPreferenceClickListener implements OnPreferenceClickListener {

        public boolean onPreferenceClick(Preference preference) {
            ((BcrApplication)getContext().getApplicationContext()).setFlagPause(1);
            if (lockPwdBox != null) {
                lockPwdBox.setText("");
            }
            if (lockDialog != null) {
                showLockDialog();
            }

            return false;
        }
    };

    /**
     * Installed when a password is saved; it clears and focuses the unlock field before showing
     * the unlock dialog.
     */
    class PasswordPreferenceShowListener implements OnPreferenceClickListener {
        public boolean onPreferenceClick(Preference preference) {
            ((BcrApplication)getContext().getApplicationContext()).setFlagPause(1);
            if (unlockPwdBox != null) {
                unlockPwdBox.setText("");
                unlockPwdBox.requestFocus();
            }
            if (unlockDialog != null) {
                unlockDialog.show();
            }
            return false;
        }
    };
    
    class PasswordInputTypeListener implements OnCheckedChangeListener {
	    public void onCheckedChanged(CompoundButton buttonView,
	            boolean isChecked) {
	        if (unlockPwdBox != null) {
	            if (isChecked) {
	            	// PASSWORD is 0x80 and VISIBLE_PASSWORD is 0x90, so the OR gives 0x90 and the
	            	// field shows plain text; without the last flag it is masked.
	            	unlockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT
	                        | InputType.TYPE_TEXT_VARIATION_PASSWORD
	                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	            	// Puts the cursor back at the end of the existing text after the type change;
	            	// the masking branch does not move it.
	            	unlockPwdBox.setSelection(unlockPwdBox.getText().length());
	            } else {
	            	unlockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT
	                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	            }
	        }
        }
	}
    
    class PasswordVisibilityListener implements OnCheckedChangeListener {
        EditText lockPwdAgainBox;
        
        public PasswordVisibilityListener(EditText lockPwdAgainBox) {
			this.lockPwdAgainBox = lockPwdAgainBox;
		}

		/**
		 * Switches both set-password fields together so they always share one mode, moving each
		 * cursor to the end only when the text becomes visible.
		 */
		public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
        	if (lockPwdBox != null && lockPwdAgainBox != null) {
        		if (isChecked) {
        			lockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT
	                        | InputType.TYPE_TEXT_VARIATION_PASSWORD
	                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        			lockPwdBox.setSelection(lockPwdBox.getText().length());
        			lockPwdAgainBox.setInputType(InputType.TYPE_CLASS_TEXT
	                        | InputType.TYPE_TEXT_VARIATION_PASSWORD
	                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        			lockPwdAgainBox.setSelection(lockPwdAgainBox.getText().length());
        		} else {
        			lockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT
	                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        			lockPwdAgainBox.setInputType(InputType.TYPE_CLASS_TEXT
	                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        		}
            }
        }
    };
}
