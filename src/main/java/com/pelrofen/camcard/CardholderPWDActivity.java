package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;

/**
 * Asks for the card holder password before it hands its extras on, as a note reminder's
 * notification does. intent_go_where 0 opens the card of contact_id, whose view opens the
 * reminder's to-dos (note_alarm) or visit notes (note_visit). Without a password set the next
 * screen opens at once.
 */
public class CardholderPWDActivity extends AppCompatActivity {

    /** The stored password, encrypted as Util.encryptPassword leaves it. */
    String password;
    Intent nextIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getIntExtra("intent_go_where", 0) == 0) {
            nextIntent = new Intent(this, CardViewFragment.Activity.class);
        }
        if (nextIntent == null) {
            finish();
            return;
        }
        if (intent.getExtras() != null) {
            nextIntent.putExtras(intent.getExtras());
        }
        password = PreferenceManager.getDefaultSharedPreferences(this).getString("cardHolder_Password", null);
        if (TextUtils.isEmpty(password)) {
            startActivity(nextIntent);
            finish();
            return;
        }
        View unlockView = getLayoutInflater().inflate(R.layout.group_editor_unlock, null);
        final EditText passwordInput = (EditText) unlockView.findViewById(R.id.unlock_pwd_box);
        final CheckBox showPasswordCheck = (CheckBox) unlockView.findViewById(R.id.unlockCheckBox);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.input_pwd_hint)
                .setView(unlockView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_button, null)
                .setNegativeButton(R.string.cancle_button, new CancelClickListener(this, passwordInput, showPasswordCheck))
                .show();
        // OK does not close the dialog by itself: the listener closes it on the right password,
        // and after a wrong one the password can be typed again.
        final UnlockClickListener unlock = new UnlockClickListener(this, passwordInput, showPasswordCheck);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
}
