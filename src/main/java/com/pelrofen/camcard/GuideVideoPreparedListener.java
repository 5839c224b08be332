package com.pelrofen.camcard;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Starts the guide video once it is ready if the splash has already faded out; otherwise the end
 * of the fade starts it (GuideAnimationListener2).
 */
class GuideVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuideVideoPreparedListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (guide.guideActivity.splashPanel.getVisibility() == View.GONE) {
            mediaPlayer.start();
        }
    }
}
