/*
 * Turns an alarm broadcast into a status-bar notification. It shows a short toast, then posts a
 * notification whose custom layout shows the title, note text and optional bitmap carried as
 * extras. Tapping the notification opens ViewCard in edit mode for the broadcast's data URI.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.ViewIds;

public class OneShotAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    Toast.makeText(context, "Hello", Toast.LENGTH_SHORT).show();
	    
        Intent viewNoteIntent = new Intent(context, ViewCard.class);
        viewNoteIntent.setAction(Intent.ACTION_EDIT);
        viewNoteIntent.setData(intent.getData());
        viewNoteIntent.putExtra("notification", true);

        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, viewNoteIntent, PendingIntent.FLAG_IMMUTABLE);
        
        String note = intent.getStringExtra("note");
        String title = intent.getStringExtra("title");
        Bitmap b = intent.getParcelableExtra("media");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing icon extra yields 0, and the note text doubles as the ticker text.
        Notification notification =
        	new Notification(intent.getIntExtra("icon", 0), note, System.currentTimeMillis());
        
        // Set the intent launched from the notification panel.
        notification.contentIntent = contentIntent;
        
        // Pattern in milliseconds: wait 100, vibrate 250, pause 100, vibrate 500.
        long[] vibrate = {100, 250, 100, 500};
        notification.vibrate = vibrate;
        
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                 LayoutIds.alarm_notification);
         // This custom layout is what the panel shows.
         notification.contentView = contentView;
         // All default effects except vibration, so the pattern above is used instead of the
         // default one.
         notification.defaults = Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE;
    
        contentView.setTextViewText(ViewIds.notification_title, title);
        contentView.setTextViewText(ViewIds.notification_text, note);
        if(null != b)
        {
          contentView.setImageViewBitmap(ViewIds.notification_image, b);
        }
        // A fixed id means each new alarm replaces the notification already posted under that id
        // rather than adding another.
        nm.notify(428151297, notification);
	}
    
}
