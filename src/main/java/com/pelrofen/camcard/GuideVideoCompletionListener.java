/*
 * Sets isVideoPage on the guide activity when its video finishes playing; the player argument is
 * not used.
 */
package com.pelrofen.camcard;

import android.media.MediaPlayer;

class GuideVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuideVideoCompletionListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        guide.guideActivity.isVideoPage = true;
    }
}
