/*
 * Voice-note variant of the row: a content tap toggles playback of voicePath through the shared
 * AudioPlayer instance, tracked by the playing flag. A VoicePlaybackCallback starts the icon
 * animation when playback begins and calls stopPlaying when it finishes, which resets the icon and
 * the flag. setStatus swaps the icon for a progress bar while downloading.
 */
package com.pelrofen.camcard.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import app.media.AudioPlayer;

import com.pelrofen.BCRLite.R;

public class NoteVoiceItemView extends NoteItemView {
    private String voicePath;
    /**
     * True from the moment a tap requests playback until stopPlaying runs.
     */
    private boolean playing = false;
    private VoicePlayListener playListener;

    public NoteVoiceItemView(Context context) {
        super(context);
    }

    public static void stopAllPlayback() {
        // Stops the shared player only; no item's playing flag or icon is reset here.
        AudioPlayer.getInstance().stop(false);
    }

    /**
     * An overload beside the inherited setListener(ItemActionListener); this one sets the play
     * listener.
     */
    public void setListener(VoicePlayListener listener) {
        playListener = listener;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void stopPlaying() {
        AudioPlayer.getInstance().stop(false);
        icon.setImageResource(R.drawable.note_icon_voice3);
        playing = false;
    }

    public void setStatus(NoteVoiceItemStatus status) {
        if (status == NoteVoiceItemStatus.Downloading) {
            progressBar.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public enum NoteVoiceItemStatus {
        Downloading, Normal
    }

    @Override
    protected void onContentClick() {
        // The item listener hears every tap. onPlayStarted fires only when playback is about to
        // begin, before the player is called.
        if (listener != null) {
            listener.onItemContentClick(this);
        }
        if (playing) {
            stopPlaying();
            return;
        }
        if (playListener != null) {
            playListener.onPlayStarted(this);
        }
        // Set before play, so a second tap while playback is starting is treated as a stop.
        playing = true;
        AudioPlayer.getInstance().play(context, voicePath, new VoicePlaybackCallback(this));
    }

    public NoteVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteVoiceItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        leftContent.setBackgroundResource(R.drawable.voice_note_item_corner);
        separator.setBackgroundResource(R.color.color_white);
        icon.setImageResource(R.drawable.note_icon_voice3);
    }

    @Override
    protected void onCloseClick() {
        if (listener != null) {
            listener.onItemClose(this);
        }
    }

    /**
     * Stores the path used by the next playback and labels the row with the duration followed by
     * an apostrophe.
     */
    public void setVoice(String voicePath, int duration) {
        this.voicePath = voicePath;
        setContent(String.valueOf(duration) + "'");
        ViewGroup.LayoutParams params = contentText.getLayoutParams();
        // Width grows by 160/60 dp per second with a 50 dp floor: 10 s gives 26.7 dp, raised to 50
        // dp, and 30 s gives 80 dp.
        float width = (float)160 / 60 * duration;
        width = width < 50 ? 50 : width;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, dm);
        params.width = (int) width;
    }

    public interface VoicePlayListener {
        void onPlayStarted(NoteVoiceItemView itemView);
    }
}
