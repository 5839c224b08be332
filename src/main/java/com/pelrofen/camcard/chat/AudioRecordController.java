/*
 * Drives press-and-hold voice recording from touches on an anchor view. A DOWN event shows a
 * floating status panel through WindowManager, starts the shared AudioRecorder writing to
 * filePath, and starts the inherited countdown timer. MOVE switches cancel mode on or off as the
 * finger leaves or re-enters the anchor's height. UP or CANCEL stops both the recorder and the
 * timer and ends the take as too short, cancelled or finished. Timer callbacks count
 * recordSeconds, show a countdown for the last ten seconds and end the take themselves on expiry;
 * isRecording, isCancelling and recordSeconds are shared between the touch path and the timer.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

import app.media.AudioRecorder;

import java.io.File;

public class AudioRecordController extends CountDownTimer implements View.OnTouchListener, AudioRecorder.RecordListener {
  
  /**
   * Owner callbacks: canStartRecord is asked on each press, onBegin runs before recording starts,
   * onCancel reports too-short or cancelled takes, and onRecordFinished receives the path and the
   * counted seconds.
   */
  public static interface RecordListener {
    void onCancel();
    void onBegin();
    boolean canStartRecord();
    void onRecordFinished(String filePath, int duration);
  }
  
  RecordListener listener;
  
  /**
   * True while releasing would discard the take; only MOVE sets it, and each press clears it.
   */
  boolean isCancelling = false;
  /**
   * Set on press and cleared when the timer finishes or the touch ends; while it is false, every
   * event except DOWN is ignored.
   */
  boolean isRecording = false;
  
  View anchorView;
  String filePath;
  
  Handler handler = new Handler();
  
  int cancelLabelRes = R.string.c_chat_label_cancel_record;
  int cancelConfirmLabelRes = R.string.c_chat_label_cancel_record_confirm;
  
  WindowManager windowManager;
  
  TextView tipsLabel;
  ImageView volumeView;
  ImageView statusIcon;
  TextView countdownLabel;
  
  View panelView;
  View statusPanel;
  
  boolean showHint;

  Vibrator vibrator;
  
  public AudioRecordController(Context context, View anchorView, boolean showHint, String audioFilePath, RecordListener listener) {
    // Up to 60 seconds of recording, ticking once per second
    super(60400, 1000);
    
    this.showHint = showHint;
    this.listener = listener;
    this.anchorView = anchorView;
    this.filePath = audioFilePath;
    
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    
    panelView = View.inflate(context, R.layout.panel_record_status, null);
    
    statusIcon = (ImageView) panelView.findViewById(R.id.imageView1);
    tipsLabel = (TextView) panelView.findViewById(R.id.tips_label);
    tipsLabel.setBackgroundResource(0);
    
    // Makes sure the voice directory exists; a plain file at that path is deleted and replaced by
    // a directory.
    File audioDir = new File(Const.VOICE_DIR);
    if (!audioDir.exists()) {
      audioDir.mkdirs();
    }
    else if (!audioDir.isDirectory()) {
      audioDir.delete();
      audioDir.mkdirs();
    }
    
    countdownLabel = (TextView) panelView.findViewById(R.id.countdown_label);
    
    statusPanel = panelView.findViewById(R.id.chat_record_status_panel);
    volumeView = (ImageView) statusPanel.findViewById(R.id.volum_View);
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }
  
  /**
   * A positive delay posts a PageSelectRunnable after that many milliseconds; zero or less removes
   * the panel now, printing any error such as removing a panel that was never added.
   */
  void hidePanel(int delay) {
    if (delay > 0) {
      handler.postDelayed(new PageSelectRunnable(this), delay);
    } else {
      try {
        windowManager.removeView(panelView);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  public void postVolumeLevel(int level) {
    handler.post(new PageLoadRunnable(this, level));
  }
  
  public void setCancelLabelRes(int res) {
    this.cancelLabelRes = res;
  }
  
  public void setCancelConfirmLabelRes(int res) {
    this.cancelConfirmLabelRes = res;
  }
  
  /**
   * Incremented once per onTick or onFinish and reset to 0 on each press, so it counts timer
   * callbacks rather than measured time.
   */
  int recordSeconds;
  
  /**
   * Skipped in cancel mode so the cancel prompt stays on screen.
   */
  void updateCountdown(int seconds) {
    if (!isCancelling) {
      statusPanel.setVisibility(View.INVISIBLE);
      statusIcon.setVisibility(View.INVISIBLE);
      countdownLabel.setVisibility(View.VISIBLE);
      countdownLabel.setText(""+seconds);
    }
  }
  
  /**
   * Buckets of 8: level 27 gives 27 / 8 = 3 and icon 3. Quotients outside 1 to 5, such as 0 below
   * level 8 or 6 from level 48, keep icon 1.
   */
  void updateVolumeIcon(int level) {
    int volumeIconId = R.drawable.ic_audio_volum_1;
    switch (level / 8) {
      case 1:
        volumeIconId = R.drawable.ic_audio_volum_1;
        break;
      case 2:
        volumeIconId = R.drawable.ic_audio_volum_2;
        break;
      case 3:
        volumeIconId = R.drawable.ic_audio_volum_3;
        break;
      case 4:
        volumeIconId = R.drawable.ic_audio_volum_4;
        break;
      case 5:
        volumeIconId = R.drawable.ic_audio_volum_5;
        break;
    }
    volumeView.setImageResource(volumeIconId);
  }
  
  @Override
  public void onFinish() {
    recordSeconds++;

    ChatMediaUtils.logInfo("AudioRecordController", ""+recordSeconds);
    
    if (recordSeconds >= 60) {
      updateCountdown(0);
    }
    
    // Ends the take like a release but without the too-short or cancel checks, so the listener
    // gets the file even in cancel mode.
    cancel();
    
    isRecording = false;
    
    AudioRecorder.getInstance().stop();
    hidePanel(0);
    
    if (listener != null) {
      listener.onRecordFinished(filePath, recordSeconds);
    }
    if(anchorView instanceof TextView && showHint) {
      handler.post(new VoiceRecordRestoreRunnable(this));
    }
  }
  
  @Override
  public void onTick(long remainTime) {
    recordSeconds++;

    // Covers the last ten counted seconds: at recordSeconds 50 the phone vibrates for 500 ms and
    // the label shows 10, and at 55 it shows 5. The inner check keeps negative numbers off the
    // label.
    if (60 - recordSeconds <= 10) {
      if(recordSeconds==50){
        vibrator.vibrate(500);
      }
      if (60 - recordSeconds >= 0) {
        updateCountdown(60 - recordSeconds);
      }
    }
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent e) {
    int action = e.getAction();
    // Returning false for stray events while idle lets other handlers receive them.
    if (!isRecording && action != MotionEvent.ACTION_DOWN) return false;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        if (listener != null) {
          // A true answer consumes the press and leaves recording off; onBegin and recording run
          // only when it returns false.
          if (listener.canStartRecord()) {
            return true;
          }
          listener.onBegin();
        }
        if (anchorView instanceof TextView && showHint) {
          handler.post(new VoiceRecordPressRunnable(this));
        }
        try {
          WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
          mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
          mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
          mParams.format = PixelFormat.TRANSPARENT;
          mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            
          windowManager.addView(panelView, mParams);
          
          tipsLabel.setText(cancelLabelRes);
          tipsLabel.setBackgroundResource(0);
          statusIcon.setVisibility(View.INVISIBLE);
          countdownLabel.setVisibility(View.INVISIBLE);
          statusPanel.setVisibility(View.VISIBLE);
          countdownLabel.setVisibility(View.GONE);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        
        isRecording = true;
        isCancelling = false;
        
        // Reset before the recorder and timer start, so the first tick counts 1.
        recordSeconds = 0;
        AudioRecorder.getInstance().start(filePath, this);
        start();
        break;
        
      case MotionEvent.ACTION_MOVE:
        // Y is measured from the anchor's top. With a 120 px anchor, y = -130 or y = 125 turns
        // cancel mode on, while y = -50 does not.
        boolean isCancel = Math.abs(e.getY()) >= anchorView.getHeight();
        if (isCancel != isCancelling) {
          this.isCancelling = isCancel;
          if (isCancelling) {
            statusPanel.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            countdownLabel.setVisibility(View.INVISIBLE);
            statusIcon.setImageResource(R.drawable.ic_chat_record_cancel);
            tipsLabel.setBackgroundResource(R.drawable.bg_chat_record_status_label);
            tipsLabel.setText(cancelConfirmLabelRes);
          } else {
            // After second 50, moving back inside shows the countdown instead of the volume panel
            // and leaves the tip text and its background unchanged.
            if (recordSeconds > 50) {
              updateCountdown(60 - recordSeconds);
              break;
            }
            statusPanel.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.INVISIBLE);
            countdownLabel.setVisibility(View.INVISIBLE);
            tipsLabel.setBackgroundResource(0);
            tipsLabel.setText(cancelLabelRes);
          }
        }
        break;

      case MotionEvent.ACTION_UP:
        // UP has no break, so after posting the button reset it runs the CANCEL steps below.
        if(anchorView instanceof TextView && showHint) {
          handler.post(new VoiceRecordResetRunnable(this));
        }
      case MotionEvent.ACTION_CANCEL:
        cancel();
        isRecording = false;
        
        AudioRecorder.getInstance().stop();
        // Under two counted seconds the take is reported as cancelled, and the too-short notice
        // stays for 1500 ms.
        if (recordSeconds < 2) {
          statusPanel.setVisibility(View.INVISIBLE);
          countdownLabel.setVisibility(View.INVISIBLE);
          statusIcon.setVisibility(View.VISIBLE);
          statusIcon.setImageResource(R.drawable.ic_chat_record_too_short);
          
          tipsLabel.setText(R.string.c_chat_label_record_tips_too_short);
          tipsLabel.setBackgroundResource(0);
          
          if (listener != null) {listener.onCancel();}
          hidePanel(1500);
          
        } else if (isCancelling) {
          try {
            File audio = new File(filePath);
            if (audio.exists()) audio.delete();
          } catch (Exception e1) {
            e1.printStackTrace();
          }
          
          if (listener != null) listener.onCancel();
          hidePanel(0);
        } else {
          // Otherwise the panel is removed at once and the listener receives the path and the
          // counted seconds.
          hidePanel(0);
          if (listener != null) {
            listener.onRecordFinished(filePath, recordSeconds);
          }
        }
        break;
    }
    
    return true;
  }
  
  /**
   * Later touch and timer callbacks skip the listener because each use is null-checked.
   */
  public void release() {
    if (listener != null) {listener = null;}
  }
}
