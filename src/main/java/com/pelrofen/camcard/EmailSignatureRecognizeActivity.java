/*
 * Turns pasted email-signature text into a contact. onStart fills an empty box from the share
 * intent's text or the clipboard, and the recognise button runs BCREngine.RecogSignature on the
 * trimmed text. A zero return opens EditContactActivity2 with the ResultCard and the caller's
 * group and my-card extras, then closes this screen. The discard button also closes it, after
 * exportDatabases, which copies database and preference files to external storage only when the
 * text matches an hourly value.
 */
package com.pelrofen.camcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.nativelib.BCREngine;

import java.io.File;

public class EmailSignatureRecognizeActivity extends ActionBarActivity
        implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.emailRecgButton)
        {
            String signature = AppUtils.getTrimmedText(signatureText);
            // Text of 2000 characters or more is refused before recognition.
            if (signature.length() >= 2000) {
                Toast.makeText(this, R.string.qrcode_content_too_long, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                BCREngine.ResultCard cardNew = new BCREngine.ResultCard();
                // Zero means recognition succeeded; any other return shows an error toast and
                // keeps the screen open.
                if (BCREngine.RecogSignature(signature, cardNew) == 0) {
                    Intent callerIntent = getIntent();

                    // -1 is passed on when the caller gave no group.
                    long groupID = callerIntent.getLongExtra("group_id", -1L);
                    Intent intent = new Intent(this, EditContactActivity2.class);
                    intent.putExtra("group_id", groupID);
                    intent.putExtra("edit_contact_from", 4);
                    intent.putExtra("add_my_card", callerIntent.getBooleanExtra("add_my_card", false));
                    intent.putExtra("result_card_object", cardNew);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, R.string.c_signature_msg_recog_error, Toast.LENGTH_LONG).show();
                }
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
        else if (id == R.id.emailDiscardButton) {
            exportDatabases();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.email_signature_recognize);
        signatureText = (EditText) findViewById(R.id.email_signature_text);
        Button button = (Button) findViewById(R.id.emailRecgButton);
        Button button1 = (Button) findViewById(R.id.emailDiscardButton);
        button.setOnClickListener(this);
        button1.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (((BcrApplication) getApplication()).checkActivity(this, true))
        {
            return;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        CharSequence charSequence = signatureText.getText();
        // Only an empty box is filled, so text the user already typed survives a return to this
        // screen.
        if (charSequence.toString().trim().length() <= 0) {
            Intent intent = getIntent();
            String data = intent.getStringExtra("android.intent.extra.TEXT");
            if (data != null) {
                signatureText.setText(data);
            } else {
                // The legacy text ClipboardManager is used, and hasText is checked before getText
                // is read.
                ClipboardManager clipboardmanager = (ClipboardManager)getSystemService("clipboard");
                if (clipboardmanager.hasText()) {
                    data = clipboardmanager.getText().toString();
                    signatureText.setText(data);
                }
            }
            EditText text = signatureText;
            // Selecting everything lets the user replace the prefilled text by typing.
            text.setSelection(0, text.getText().length());
        }
    }

    void exportDatabases()
    {
        // The trigger is the count of whole hours since the epoch (milliseconds / 3600000), so the
        // value to type changes every hour; for example 1,800,000,000,000 ms gives 500000.
        if (AppUtils.getTrimmedText(signatureText).equals(String.valueOf(System.currentTimeMillis() / 3600000)))
        {
            // Paths are built from the data directory's parent and the package name. Each copy
            // must succeed before the next is tried, so a failed copy stops the chain.
            File file1 = new File((new StringBuilder(String.valueOf(getFilesDir().getParentFile().getParent()))).append(File.separator).append(getPackageName()).append("/databases/camcard.db").toString());
            File file2 = new File(Environment.getExternalStorageDirectory(), "cc.db");
            if (!Util.copyFile(file1, file2)) {
                return;
            }
            File file3 = new File((new StringBuilder(String.valueOf(getFilesDir().getParentFile().getParent()))).append(File.separator).append(getPackageName()).append("/databases/im.db").toString());
            File file4 = new File(Environment.getExternalStorageDirectory(), "im.db");
            if (!Util.copyFile(file3, file4)) {
                return;
            }
            File file5 = new File((new StringBuilder(String.valueOf(getFilesDir().getParentFile().getParent()))).append(File.separator).append(getPackageName()).append("/shared_prefs/").append(getPackageName()).append("_preferences.xml").toString());
            File file6 = new File(Environment.getExternalStorageDirectory(), (new StringBuilder(String.valueOf(getPackageName()))).append("_preferences.xml").toString());
            Util.copyFile(file5, file6);
        }
    }

    private EditText signatureText;

}
