/*
 * Shows a WrittenOffDialog twice with one callback that counts its calls, clicking cancel the
 * first time and confirm the second.
 */
package com.pelrofen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrittenOffDialogTest {

    /** Cancel only closes the notice; confirm closes it and hands on to the caller once. */
    @Test
    public void confirmHandsOnCancelDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda change the count, since a lambda can only capture
        // effectively final locals.
        final int[] confirmed = {0};
        WrittenOffDialog.ConfirmCallback callback = () -> confirmed[0]++;

        WrittenOffDialog dialog = new WrittenOffDialog(activity, callback);
        dialog.show();
        dialog.findViewById(R.id.dialog_unregister_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, confirmed[0]);

        dialog = new WrittenOffDialog(activity, callback);
        dialog.show();
        dialog.findViewById(R.id.dialog_unregister_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The count is 1 after both dialogs, so cancel added nothing and confirm added exactly
        // one.
        assertEquals(1, confirmed[0]);
    }
}
