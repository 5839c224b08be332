/*
 * Fills a CardOtherInfoView with a nickname, a birthday, a remark and no events, and expects three
 * rows with the remark last. A long press on the remark opens a dialog whose first item puts the
 * remark on the clipboard. Setting every value to null with an empty event list must then hide the
 * whole view.
 */
package com.pelrofen.camcard.cardinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.views.CardOtherInfoView;
import com.pelrofen.jcard.EventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CardOtherInfoViewTest {

    @Test
    public void rowsShowNickBirthdayAndRemarkAndALongPressCopiesTheText() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup, because the view's AppCompat AlertDialog needs
        // it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        CardOtherInfoView view = new CardOtherInfoView(activity);
        view.setInfo("Bob", "1990-01-02", "met at the fair", new ArrayList<EventData>());

        assertEquals(View.VISIBLE, view.getVisibility());
        LinearLayout rows = view.findViewById(R.id.field_container);
        assertEquals(3, rows.getChildCount());
        View remarkRow = rows.getChildAt(2);
        assertEquals("met at the fair", ((TextView) remarkRow.findViewById(R.id.tv_detail_1)).getText().toString());

        remarkRow.performLongClick();
        // Idling lets the dialog that the long press opened become the latest dialog before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first list item, at position 0, is the copy action; clicking it with a null
        // view is enough to reach the list's listener.
        dialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("met at the fair", clipboard.getText().toString());

        view.setInfo(null, null, null, new ArrayList<EventData>());
        assertEquals(View.GONE, view.getVisibility());
    }
}
