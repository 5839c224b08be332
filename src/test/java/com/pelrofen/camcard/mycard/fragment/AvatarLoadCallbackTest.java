/*
 * Checks AvatarLoadCallback.onImageLoaded on one ImageView: a loaded bitmap is set as a
 * BitmapDrawable wrapping that same instance, and a null bitmap sets the cci_icon_user_default
 * resource.
 */
package com.pelrofen.camcard.mycard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelrofen.camcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AvatarLoadCallbackTest {

    /** A loaded avatar is shown; a failed load shows the default user icon. */
    @Test
    public void showsTheAvatarOrTheDefaultIcon() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new AvatarLoadCallback().onImageLoaded(avatar, view);
        assertSame(avatar, ((BitmapDrawable) view.getDrawable()).getBitmap());

        // The same view is reused, so the null load must replace the bitmap set by the first call.
        new AvatarLoadCallback().onImageLoaded(null, view);
        // getCreatedFromResId identifies which resource the drawable was created from, which shows
        // the default icon was used.
        assertEquals(R.drawable.cci_icon_user_default,
                Shadows.shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
