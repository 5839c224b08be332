/*
 * Applies synced vCard files to the local cards provider on a worker that drains a bounded queue.
 * A producer calls enqueue for each file with its revision, timestamp and operation code, blocking
 * while a thousand items are waiting. run takes items one at a time, dispatches them to
 * handleDelete, handleAdd or handleModify, reports progress through the callback and then stores
 * the item's revision on the account row. A StopItem ends the loop, and waitFinish queues one and
 * joins the worker. handleModify falls back to handleAdd when no local card matches, and handleAdd
 * turns a stopped sync into a cleared queue plus a StopItem.
 */
package com.pelrofen.tsapp.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper.AccountsColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.util.concurrent.ArrayBlockingQueue;

public class CardSyncThread implements Runnable
{
    
    /**
     * One queued file change: the vcf file name, its raw bytes, the server revision, a timestamp
     * and an operation code. The timestamp is compared against the stored sync_timestamp divided
     * by 1000 and is stored multiplied by 1000.
     */
    public static class SyncItem
    {

        String fileName;
        int revision;
        byte[] vcfData;
        long timestamp;
        int operation;
        
        public SyncItem(String fileName, byte[] vcfData, int revision, long timestamp, int operation)
        {
            super();
            this.fileName = fileName;
            this.vcfData = vcfData;
            this.revision = revision;
            this.timestamp = timestamp;
            this.operation = operation;
        }
        
    }
    
    /**
     * Sentinel that run recognises by type and returns on, so its null and zero fields are never
     * read.
     */
    public static class StopItem extends SyncItem
    {
        
        public StopItem()
        {
            super(null, null, 0, 0, 0);
        }
    }
    
    /**
     * Receives the completed item count, the number enqueued so far and the number of add or
     * modify items handled; waitFinish passes -1 as the third value.
     */
    public interface ProgressCallback
    {
        public void onProgress(int parsedCount, int totalCount, int writeCount);
    }
    
    /**
     * Bounded to 1000 items. Producers wait in waitIfQueueFull before adding, because add on a
     * full ArrayBlockingQueue throws IllegalStateException instead of waiting; run notifies after
     * each take to wake them.
     */
    ArrayBlockingQueue<SyncItem> queue = new ArrayBlockingQueue<CardSyncThread.SyncItem>(1000);
    Thread worker;
    long totalTimeMs = 0;
    int processedCount = 0;
    
    /**
     * Written by the producer in enqueue and read by the worker when it reports progress, hence
     * volatile.
     */
    private volatile int enqueuedCount = 0;
    private int completedCount = 0;
    private int writeCount = 0;
    
    private ProgressCallback listener;
    ContentResolver resolver;
    Context context;
    long accountId;
    
    public CardSyncThread(Context context, ProgressCallback listener,
            long accountId) {
        super();
        this.context = context;
        this.resolver = context.getContentResolver();
        this.listener = listener;
        this.accountId = accountId;
    }



    /**
     * Strips only the last extension: "abc.vcf" gives "abc", and a name with no dot comes back
     * unchanged; the result is matched against sync_cid.
     */
    String getBaseName(String extName)
    {
        int dot = extName.lastIndexOf(".");
        if(dot != -1)
        {
            return extName.substring(0, dot);
        }
        else
        {
            return extName;
        }
    }
    
    /**
     * Looks up the card whose sync_cid is the base name within this account, then removes its
     * updates, related messages, card-update robot messages and notes before deleting the card row
     * itself. Non-vcf names and unmatched cards are ignored.
     */
    void handleDelete(SyncItem item)
    {
        String extName = item.fileName;
        if (!extName.endsWith(".vcf"))
            return;
        String fileName = getBaseName(extName);
        Cursor cursor = resolver.query(CardsColumns.SYNC_URI,
                new String[] {
                        "_id", "sync_timestamp"
                }, 
                "sync_cid=?  AND sync_account_id=?",
                new String[] {
                        fileName, String.valueOf(accountId)
                }, null);
        // Stays -1 when no row matches, and the recordId > 0 check below then skips every
        // deletion.
        long recordId = -1;
        if(cursor!=null){
            if(cursor.moveToNext()){
                recordId = cursor.getLong(0);
            }
            cursor.close();
        }

        if(recordId>0){
            CardUpdateHelper.clearUpdates(context, recordId);
            MessageUtil.deleteCardRelatedMessages(context, recordId);
            RobotMessageUtil.deleteCardUpdateMessages(context, CardUpdateHelper.getUpdateKey(context, recordId));
            NoteUtil.deleteNotesByContact(context, recordId);
            Uri uri = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, recordId);
            resolver.delete(uri, null, null);
        }
    }
    
    /**
     * Replaces a local card with the server's vcf unless the card is in sync state 2, or is in
     * another nonzero state and either the local copy is newer or it holds a recognize state of 4
     * or 3004 that the server lacks. After saving it resets sync_state to 0 and records the new
     * timestamp and account.
     */
    void handleModify(SyncItem item)
    {
        String extName = item.fileName;
        VCardEntry vce = null;
        if (extName.equals("null.vcf"))
            return;
        
        if (!extName.endsWith(".vcf"))
            return;
        
        String fileName = getBaseName(extName);
        Cursor cursor = resolver.query(CardsColumns.SYNC_URI,
                                        new String[] {
                                                "_id",
                                                "sync_timestamp",
                                                "sync_state",
                                                "recognize_state"
                                        },
                                        "sync_cid=? AND sync_account_id=?",
                                        new String[] {fileName, String.valueOf(accountId)},
                                        null);
        long recordId = 0;
        int syncState = 0;
        int recogState = 0;
        long timestamp = 0;
        // The stored sync_timestamp is divided by 1000 to compare with item.timestamp; when no
        // card matches, the file is new here and is handled as an add.
        if(cursor!=null && cursor.moveToFirst()){
            recordId = cursor.getLong(0);
            timestamp = cursor.getLong(1) / 1000;
            syncState = cursor.getInt(2);
            recogState = cursor.getInt(3);
            cursor.close();
        }else{
            Util.d("CardParseThread", "modifyFile addContact");
            handleAdd(item);
            if (cursor != null)
                cursor.close();
            return;
        }

        // Cards in sync state 2 are left untouched
        if(syncState != 2)
        {
            // A card in sync state 0 skips the conflict checks below and is overwritten directly.
            if (syncState != 0)
            {
                int cloudState = 0;
                
                vce = VCard.parseOneCard(item.vcfData);
                if(vce == null)
                {
                    Util.error("CardParseThread", "ERROR:  vcf parse failed !!! we miss a file");
                    return;
                }
                if (TextUtils.isEmpty(vce.getCid()))
                    vce.setCid(ChatHelper.parseSyncCid(item.fileName));
                try
                {
                    // Combines the two states: cloud state 300 with card state "4" gives 3004, and
                    // cloud state 0 with "4" gives 4. A card state that is not a number is treated
                    // as 3004.
                    cloudState = 10 * vce.getCloudState() + Integer.valueOf(vce.getCardState()).intValue();
                }
                catch (NumberFormatException nfe)
                {
                    nfe.printStackTrace();
                    cloudState = 3004;
                }

                Util.d("CardParseThread", "time "+ timestamp+ ">" + item.timestamp + "?");
                
                // A local copy newer than the server file wins; equal timestamps still update.
                if(timestamp > item.timestamp)
                {
                    return;
                }
                
                // Keep the local recognize state 4 / 3004 unless the server has one of them too
                if (cloudState != 3004
                        && cloudState != 4 
                        && (recogState == 4 
                        || recogState == 3004))
                {
                    return;
                }
            }
            
            Util.d("CardParseThread", "modify id"+recordId);
            Util.info("CardParseThread", "the vcf is:\n" + new String(item.vcfData));
            // Already parsed when the conflict checks ran, so only a card in state 0 is parsed
            // here.
            if(vce == null)
            {
                vce = VCard.parseOneCard(item.vcfData);
            }
            
            if(vce == null)
            {
                Util.error("CardParseThread", "ERROR:  vcf parse failed !!! we miss a file");
                return;
            }
            
            if (TextUtils.isEmpty(vce.getCid()))
                vce.setCid(ChatHelper.parseSyncCid(item.fileName));
            
            ContactSyncUtil.saveContactWithType(vce, recordId, resolver, context, Util.RecognizieType.UNKNOWN, null);
            
            ContentValues values = new ContentValues();
            values.put("sync_state", 0);
            // Stored in milliseconds, the unit that the lookups above divide back out.
            values.put("sync_timestamp", item.timestamp * 1000);
            values.put("sync_account_id", accountId);
            
            Uri uri = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, recordId);
            resolver.update(uri, values, null, null);
        }
    }
    

    @Override
    public void run()
    {
        try
        {
            while (true)
            {
                // take blocks until an item arrives; the notify below wakes a producer waiting in
                // waitIfQueueFull now that there is room.
                SyncItem item = queue.take();
                if (queue.size() < 1000)
                    synchronized (queue)
                    {
                        queue.notify();
                    }
                if (item instanceof StopItem)
                {
                    return;
                }
                
                long start = System.currentTimeMillis();

                // operation: 2 = delete, 1 = add, 4 = modify
                if (item.operation==2)
                {
                    handleDelete(item);
                }
                else if (item.operation==1)
                {
                    // Counts adds and modifies even when the handler returns early without
                    // writing.
                    writeCount++;
                    handleAdd(item);
                }
                else if (item.operation==4)
                {
                    writeCount++;
                    handleModify(item);
                }
                else
                {
                    Util.error("CardParseThread", "Unknowen sync operation");
                }
                
                processedCount++;
                
                totalTimeMs += System.currentTimeMillis()-start;
                completedCount++;
                listener.onProgress(completedCount, enqueuedCount, writeCount);
                
                // The account's data_revision is advanced after every item, including deletes and
                // unknown operations, so the stored revision follows the last item processed.
                ContentValues values = new ContentValues();
                values.put("data_revision", item.revision);
                Uri uri = ContentUris.withAppendedId(AccountsColumns.CONTENT_URI, accountId);
                int row = resolver.update(uri, values, null, null);
                Util.d("CardParseThread", "update revision " + item.revision + " row " + row);
            } 
        }
        catch (InterruptedException e)
        {
            Util.error("CardParseThread", "InterruptedException", e);
        }
    }
    
    /**
     * Saves a card from the vcf unless a card with the same sync_cid is in sync state 2; this
     * lookup does not filter by account. The saved row is then stamped with sync state, timestamp,
     * revision and account. Whatever the file name, it finally checks whether sync has been
     * stopped.
     */
    void handleAdd(SyncItem item)
    {
        String fileName = item.fileName;
        if(!fileName.equals("null.vcf"))
        {
            if (fileName.endsWith(".vcf"))
            {
                fileName = getBaseName(fileName);
                
                
                Cursor cursor = resolver.query(CardsColumns.SYNC_URI,
                                                new String[] {"_id",
                                                        "sync_timestamp",
                                                       "sync_state"},
                                                "sync_cid=?",
                                                new String[] {fileName}, 
                                                null);
                int localSyncState = 0;
                long timeStamp = -1;
                // Stays -1 when no card matches; if saveContactWithType also returns -1, nothing
                // is stamped.
                long recordId = -1;
                if(cursor != null)
                {
                    if(cursor.moveToFirst())
                    {
                        timeStamp = cursor.getLong(1);
                        timeStamp /= 1000;
                        recordId = cursor.getLong(0);
                        localSyncState = cursor.getInt(2);
                       
                    }
                    cursor.close();
                }
                
                if(localSyncState == 2)
                {
                    return;
                }
                
                VCardEntry vce = VCard.parseOneCard(item.vcfData);
                if(vce == null)
                {
                    Util.error("CardParseThread", "ERROR:  vcf parse failed !!! we miss a file");
                    return;
                }
                if (TextUtils.isEmpty(vce.getCid()))
                    vce.setCid(ChatHelper.parseSyncCid(item.fileName));
                
                // A card without a creation time takes the file timestamp in milliseconds; a zero
                // or negative file timestamp leaves it unset.
                if(vce.getTimeCreate() <= 0)
                {
                    if (item.timestamp > 0)
                    {
                        vce.setTimeCreate(item.timestamp * 1000);
                    }
                }
                
                recordId = ContactSyncUtil.saveContactWithType(vce, recordId, resolver, context, Util.RecognizieType.UNKNOWN, null);
                if(recordId == -1)
                {                   
                    return;
                }
                
                ContentValues values = new ContentValues();
                
                values.put("sync_state", 0);
                values.put("sync_timestamp", item.timestamp * 1000);
                values.put("sync_revision", item.revision);
                values.put("sync_account_id", accountId);
                
                Uri uri = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, recordId);
                resolver.update(uri, values, null, null);
            }
        }
        
        // Also reached for skipped names such as "null.vcf". Pending items are dropped and a
        // StopItem queued, so run exits once this item's bookkeeping is done.
        if(Util.isSyncStopped(context))
        {

            queue.clear();
            queue.add(new StopItem());
        }
    }


    /**
     * Blocks the caller while 1000 items are queued. The size is rechecked inside the lock that
     * run notifies on, and an interrupt ends the wait early with the caller going on to add.
     */
    private void waitIfQueueFull() {
        if(queue.size() > 999)
        {
            try
            {
                synchronized (queue)
                {
                    if(queue.size() > 999)
                        queue.wait();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
           
        }
    }
    
    /**
     * Hands one file change to the worker; enqueuedCount is what progress reports as the total.
     */
    public void enqueue(String fileName, byte[] vcfData2, int revision, long modifyTimestamp,
            int operation)
    {
        waitIfQueueFull();
        queue.add(new SyncItem(fileName, vcfData2, revision, modifyTimestamp, operation));
        enqueuedCount++;
    }
    

    /**
     * Queues a StopItem behind all pending items, reports progress with -1 as the write count and
     * joins the worker. It returns at once if sync was stopped; otherwise it polls every five
     * seconds while items remain uncompleted and the worker is alive.
     */
    public void waitFinish()
    {
        waitIfQueueFull();
        queue.add(new StopItem());
        listener.onProgress(completedCount, enqueuedCount, -1);
        try
        {
            worker.join();            
        }
        catch (InterruptedException e)
        {
            Util.error("CardParseThread", "waitFinish() InterruptedException", e);
        }
        if( Util.isSyncStopped(context))
        {
            
            return;
            
        }
        // A local lock used only for the timed wait; nothing notifies it, so each pass waits the
        // full five seconds.
        String aLock = new String("lock");
        while(completedCount < enqueuedCount && worker.isAlive())
        {
            try
            {
                synchronized (aLock)
                {
                    aLock.wait(5000);
                }
            }
            catch (InterruptedException e)
            {
                Util.error("CardParseThread", "waitFinish() InterruptedException", e);
            }   
        }
        
    }
}
