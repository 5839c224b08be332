/*
 * Runs image tasks one at a time on a single background thread owned by a process-wide singleton,
 * which is started when the class creates its instance. Callers build a Task and enqueue it, and
 * run takes tasks in order and executes each on that thread, so callbacks fire there too.
 * ContactPhotoTask either renders a card image from a stored template name or loads a saved
 * bitmap, then writes a thumbnail and records its path. CardImageUploadTask fetches a missing card
 * image from the cloud image folder, then decodes and rotates it.
 */
package com.pelrofen.tsapp.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import app.card.render.CardRenderer;
import app.template.Template;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.camcard.provider.ProviderSyncHelper.ContactsDataColumns;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue implements Runnable   {
    
    public interface Task
    {
        void execute();
    }
    
    /**
     * Produces the picture for a contact's card file. Unless readOnly is set, a data row with
     * content_mimetype 14 means the image is rendered from templates, using that row's data1 as
     * the template name or the first template when it is empty, and saved under imgsDir; otherwise
     * the file is loaded at the given size. The callback gets the bitmap, possibly null, and for
     * writable tasks a thumbnail is saved and its path stored in data5 of the mimetype 12 row.
     */
    public static class ContactPhotoTask implements Task
    {
        private Context context = null;
        private String fileName = null;
        private int size = 0;
        private long contactId = -1L;
        private boolean readOnly = false;
        private BitmapCallback callback = null;
        

        public ContactPhotoTask(Context context, long contactId, String fileName, int size, boolean readOnly,  BitmapCallback callback) {
            super();
            this.contactId = contactId;
            this.fileName = fileName;
            this.size = size;
            this.context = context;
            this.callback = callback;
            this.readOnly = readOnly;
        }
        
        @Override
        public void execute()
        {
            Bitmap bitmap = null;
            boolean load = false;
            
            // An empty file name or a non-positive contact id ends the task without calling back.
            if(TextUtils.isEmpty(fileName))
            {
                return;
            }
            
            if(contactId <= 0)
            {
                return;
            }
            
            File file = new File(PathConstants.imgsDir);
            if(!file.exists())
            {
                file.mkdirs();
            }
            file = new File(PathConstants.thumbnailDir);
            if(!file.exists())
            {
                file.mkdirs();
            }
                    
            String str = null;
            ContentResolver resolver = context.getContentResolver();
            if(!readOnly){
                StringBuilder where = new StringBuilder("content_mimetype=14 AND contact_id=");
                where.append(contactId);
                Cursor cursor = resolver.query(ContactsDataColumns.CONTENT_URI, new String[] {
                    "data1"
                }, where.toString(), null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        load = true;
                        str = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            
            // With a template entry the card image is rendered from the contact data
            if(load)
            {            
                try
                {
                    List<Template> templates = CardRenderer.getTemplates();
                    // Templates are loaded from the bundled card.zip asset only when none are
                    // loaded yet; later tasks reuse them.
                    if(templates==null || templates.size()<1){
                        AssetManager am = context.getAssets();
                        InputStream inputStream = am.open("card.zip");
                        CardRenderer.loadTemplates(null, inputStream);
                        templates = CardRenderer.getTemplates();
                    }
                    if(TextUtils.isEmpty(str)){
                        str = templates.get(0).getName();
                    }
                    VCardEntry vce = VCardUtil.fillEntryFromContact(context, contactId, null);
                    bitmap = CardRenderer.renderByName(vce, str);
                    Util.saveBitmap(PathConstants.imgsDir + fileName, bitmap);
                }
                catch (Exception e)
                {
                    // A rendering or saving error is printed and the task goes on with whatever
                    // bitmap was produced, which may be null.
                    e.printStackTrace();
                }
            }else{
                bitmap = Util.loadBitmap(fileName, size);
            }
            
            // Called on the queue thread, before the thumbnail is written.
            if(callback != null)
            {
                
                callback.onBitmapLoaded(bitmap);
            }
            
            file = new File(PathConstants.thumbnailDir + fileName);
            if(!readOnly && contactId > 0 && bitmap!=null)
            {
                Bitmap thumbnail = Util.createThumbnail(context, bitmap);
                Util.saveBitmap(file.getAbsolutePath(), thumbnail);
                thumbnail.recycle();
                ContentValues values = new ContentValues();
                
                values.put("data5", file.getAbsolutePath());
                StringBuilder where = new StringBuilder("content_mimetype=12 AND contact_id=");
                where.append(contactId);
               
                resolver.update(ContactsDataColumns.CONTENT_URI, values, where.toString(), null);
            }
            
        }
        
        /**
         * Two tasks are equal when their file names match, so lookups such as contains or remove
         * on a collection treat tasks for the same file as one.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean result = false;
            
            if(o instanceof ContactPhotoTask)
            {
                result = TextUtils.equals(fileName, ((ContactPhotoTask)o).fileName);
            }
            
            return result;
        }
    }
    
    /**
     * Created when the class is initialised, which starts the worker thread.
     */
    private static TaskQueue instance = new TaskQueue();
    private LinkedBlockingQueue<Task> tasks = new LinkedBlockingQueue<Task>();
    private Task currentTask = null;
    
    private TaskQueue() {
        
        new Thread(this).start();
    }
    
    public static TaskQueue getInstance()
    {
        return instance;
    }
    
    @Override
    public void run()
    {
        try
        {
            while(true)
            {
                // take blocks until a task arrives; tasks run strictly in the order they were
                // added.
                currentTask = tasks.take();
                currentTask.execute();
                currentTask = null;
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    
    public void enqueue(Task task)
    {
        // add never blocks on this unbounded queue, and duplicate tasks are not filtered out.
        tasks.add(task);
    }
    
    /**
     * Loads the picture of a synced card (front or back) by its file name: a file missing under
     * the images folder is fetched from the account's image folder first, then it is decoded,
     * turned by its angle and handed to the callback (null when it could not be had).
     */
    public static class CardImageUploadTask implements Task
    {
        private final Context context;
        private final long cardId;
        private final String fileName;
        private final int angle;
        private final boolean isBack;
        private final BitmapCallback callback;

        public CardImageUploadTask(Context context, long cardId, String path, int angle, boolean isBack,
                BitmapCallback callback) {
            this.context = context;
            this.cardId = cardId;
            // Only the last path segment is kept; the image is looked up and stored under imgsDir
            // by that name.
            this.fileName = path == null ? null : new File(path).getName();
            this.angle = angle;
            this.isBack = isBack;
            this.callback = callback;
        }

        @Override
        public void execute()
        {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(PathConstants.imgsDir, fileName);
                try {
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            // Streams the original from the "CamCard_Image" folder straight into
                            // the local file, which is closed even if the download throws.
                            TianShuAPI.downloadOriginal("CamCard_Image", fileName, out, null, -1);
                        } finally {
                            out.close();
                        }
                    }
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                    // An angle of 90 or -270 rotates the image, while 0 or 360 leave the decoded
                    // bitmap as it is.
                    if (bitmap != null && angle % 360 != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(angle);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                } catch (Exception e) {
                    // A failed download leaves no partial file behind.
                    e.printStackTrace();
                    if (bitmap == null) {
                        file.delete();
                    }
                }
            }
            // Receives null when there is no file name, decoding failed or an error came before
            // decoding.
            if (callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        }
    }

    /**
     * Invoked on the queue's worker thread with the loaded bitmap or null.
     */
    public interface BitmapCallback
    {
        
        void onBitmapLoaded(Bitmap bitmap);
    }
    
}
