package com.pelrofen.camcard.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.pelrofen.camcard.note.views.NinePhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NinePhotosTest {

    @Test
    public void theAddCellStaysLastAndTapsTellAddFromPhoto() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NinePhotos photos = new NinePhotos(activity, new String[]{"/a.jpg", "/b.jpg"}, 60);
        final int[] clicked = {-1};
        final boolean[] add = new boolean[1];
        photos.setOnPhotoClickListener(new NinePhotos.PhotoClickListener() {
            @Override
            public void onPhotoClick(int index, boolean isAdd) {
                clicked[0] = index;
                add[0] = isAdd;
            }
        });
        assertEquals(2, photos.getPhotoCount());
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), photos.getPhotos());

        photos.addPhoto("/c.jpg");
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg"), photos.getPhotos());

        View cell = new View(activity);
        cell.setTag(3);
        photos.onClick(cell);
        assertEquals(3, clicked[0]);
        assertTrue(add[0]);
        cell.setTag(1);
        photos.onClick(cell);
        assertFalse(add[0]);

        photos.removePhotos(Collections.singletonList(0));
        assertEquals(Arrays.asList("/b.jpg", "/c.jpg"), photos.getPhotos());
        assertEquals(2, photos.getImages().size());

        photos.clearPhotos();
        assertEquals(0, photos.getPhotoCount());
        assertEquals(View.GONE, photos.getVisibility());
    }
}
