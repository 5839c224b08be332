/*
 * Runs a background thread that calls Util.invokeMessageService with this service every ninety
 * minutes. onStartCommand starts a new thread only when none exists or the last one has finished,
 * so repeated start commands share one thread. onDestroy stops that thread, interrupts it and
 * drops it.
 */
package com.pelrofen.tsapp.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrofen.camcard.Util;

public class NotifyService extends Service {

    private MessageThread messageThread = null;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (this.messageThread == null || !this.messageThread.isAlive()) {
            this.messageThread = new MessageThread();
            this.messageThread.running = true;
            this.messageThread.start();
        }
        
        super.onStartCommand(intent, flags, startId);

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (this.messageThread != null) {
            this.messageThread.running = false;
            // Interrupting wakes the sleep early, and the catch below then lets the loop check
            // running again and end.
            this.messageThread.interrupt();
            this.messageThread = null;
        }
        super.onDestroy();
    }
    
    class MessageThread extends Thread{
        public boolean running = true;
        
        public void run() {
            while(running){
                try{
                    // The sleep comes before the call, so the first call waits a full ninety
                    // minutes.
                    Thread.sleep(90 * 60 * 1000);
                    Util.d("AlarmReceiver", "ttttttttt invoke message service from notifyService.");
                    Util.invokeMessageService(NotifyService.this);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
