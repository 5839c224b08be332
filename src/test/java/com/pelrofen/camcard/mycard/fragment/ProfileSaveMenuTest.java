package com.pelrofen.camcard.mycard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.camcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileSaveMenuTest {

    /**
     * The profile screen's save menu is one action that shows the Save word the screen shakes; the
     * card field editors' menu saves too.
     */
    @Test
    public void saveActionShowsItsWord() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.getMenuInflater().inflate(R.menu.menu_save, menu);
        assertEquals(1, menu.size());
        MenuItem item = menu.findItem(R.id.menu_save);
        assertNotNull(item.getActionView());
        TextView word = (TextView) item.getActionView().findViewById(R.id.save_background);
        assertEquals(activity.getString(R.string.button_save), word.getText().toString());
        Menu editMenu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.getMenuInflater().inflate(R.menu.menu_add, editMenu);
        assertEquals(activity.getString(R.string.button_save), editMenu.findItem(R.id.menu_save).getTitle().toString());
        activity.setContentView(R.layout.activity_profile_detail_info);
        assertTrue(activity.findViewById(R.id.activity_profile_detail_info_layout) != null);
    }
}
