package com.pelrofen.camcard.main.activitys;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The peer starts as the "UID" extra; a user id typed in the dialog (no "@") becomes the peer at once. */
    @Test
    public void aTypedUserIdBecomesThePeer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("UID", "1001");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_add_user).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText uid = (EditText) findEdit(dialog.getWindow().getDecorView());
        assertEquals("1001", uid.getText().toString());
        uid.setText("2002");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2002", ((TextView) activity.findViewById(R.id.label_user)).getText().toString());
    }

    private static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
