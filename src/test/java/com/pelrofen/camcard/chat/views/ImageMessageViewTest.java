package com.pelrofen.camcard.chat.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageMessageViewTest {

    /** An image message view made in code, with no layout attributes, shows an image's upload progress. */
    @Test
    public void aViewMadeInCodeShowsTheUploadProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageMessageView view = new ImageMessageView(activity);
        view.setProgress(40);
        assertEquals("40%", ((TextView) view.findViewById(R.id.tv_progress)).getText().toString());
    }
}
