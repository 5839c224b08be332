/*
 * Turns an alarm broadcast into a notification that opens CardholderPWDActivity when tapped. It
 * first resolves a placeholder contact id from the note row if needed, then forwards every extra
 * of the alarm to the activity. The "rowId" extra is used both as the PendingIntent request code
 * and as the notification id, so a later alarm for the same row replaces its notification instead
 * of adding another.
 */
package com.pelrofen.camcard.cardinfo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.CardholderPWDActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatConstants;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.NoteUtil;

public class AlarmBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notficationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (intent == null) {
            Util.d("AlarmBroadCastReceiver", "---intent is null---");
            return;
        }
        // contact_id 为 Long.MAX_VALUE 时，通过 rowId 查找对应的联系人 id
        long mContactId = intent.getLongExtra("contact_id",
                -1);
        long noteId = intent.getLongExtra("rowId", -1);
        // The lookup runs only for a positive rowId. If NoteUtil returns 0 or less, contact_id
        // keeps Long.MAX_VALUE and is forwarded unchanged.
        if (mContactId == Long.MAX_VALUE && noteId > 0) {
            long contactId = NoteUtil.getContactIdByNoteId(context, noteId);
            if (contactId > 0) {
                intent.putExtra("contact_id", contactId);
            }
        }
        Intent notifyIntent = new Intent(context, CardholderPWDActivity.class);
        // Copies all extras of the incoming intent, including a contact_id rewritten just above,
        // so the activity receives the same keys the alarm carried.
        notifyIntent.putExtras(intent.getExtras());
        notifyIntent.putExtra("intent_go_where",
                0);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the notification id, so each alarm row keeps its own PendingIntent
        // and a repeated rowId replaces the extras of that row's PendingIntent only.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) intent.getLongExtra("rowId", 0),
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChatConstants.NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        builder.setLargeIcon(iconBitmap);
        builder.setContentTitle(context.getString(R.string.c_notification_title));
        builder.setContentText(intent.getStringExtra("notification_content"));

        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        // The long rowId is narrowed to int both here and for the request code, which keeps the
        // two ids equal. A missing rowId gives id 0 for both.
        notficationManager.notify((int) intent.getLongExtra("rowId", 0),
                builder.build());
        LogAgent2.logEvent(101184);
    }
}
