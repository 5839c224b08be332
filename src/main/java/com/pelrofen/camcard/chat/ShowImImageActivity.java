/*
 * Shows every image message of one chat session in a full-screen pager, opening at the message
 * named in the launch intent. The pager adapter queries the session's image rows once, keeps that
 * cursor open until onDestroy, turns each row's JSON into a FileMsg only when a page or action
 * needs it, and builds one detail view per page. For a page, updateItemView posts a handler
 * message that depends on whether the original file is on disk, fills the sender bar, and offers a
 * "view original" bar for large images unless the message row has is_send or data1 set to 1.
 * Tapping that bar queues a download task. The save action decrypts or copies the local original
 * into the card images folder and asks the media scanner to index it.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.views.ImageMessageDetailView;
import com.pelrofen.camcard.chat.service.TaskQueue;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.encryptfile.ISEncryptFile;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.FileMsg;
import com.pelrofen.view.ImageViewPage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowImImageActivity extends ActionBarActivity
        implements View.OnClickListener{
    ImageViewPage imageViewPage = null;
    ImagePagerAdapter adapter = null;
    /**
     * -1 means the intent carried no id; a negative sessionId makes onCreate finish before the
     * adapter is built.
     */
    private long sessionId = -1;
    private long messageId = -1;

    /**
     * Passed to every page's detail view. updateItemView posts message 103 or 104 to it, with the
     * page position as arg1.
     */
    Handler handler = new ShowImImageHandler(this);

    /**
     * Index of the page that the menu, save and download actions work on. The adapter constructor
     * sets it to the opened message's row index.
     */
    int currentPosition = 0;

    private ActionBar actionBar = null;
    View fromInfoContainer = null;
    private TextView fromNameView = null;
    private TextView fromTimeView = null;
    View downloadContainer = null;
    TextView downloadButton = null;
    ProgressBar progressBar = null;

    private TaskQueue downloader = null;
    boolean infoVisible = false;
    private View decorView = null;

    Animation showInfoAnimation = null;
    Animation hideInfoAnimation = null;
    /**
     * -1 until toggleFromInfo first measures the sender bar. It must be measured after layout,
     * because an unlaid-out view reports height 0.
     */
    int infoHeight = -1;

    MenuItem saveMenuItem = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogAgent2.trace(100094);
        setToolbarOverlay(true);
        setContentView(R.layout.image_message_viewpage);

        ColorDrawable bgColorDrawable = new ColorDrawable(getResources().getColor(R.color.color_black_translucent));
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(bgColorDrawable);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        imageViewPage = (ImageViewPage) findViewById(R.id.vp_image_message);
        // Keeps two pages on each side of the current one alive, so nearby images are not rebuilt
        // on every swipe.
        imageViewPage.setOffscreenPageLimit(2);

        fromInfoContainer = findViewById(R.id.container_from_info);
        fromNameView = (TextView) findViewById(R.id.tv_from_name);
        fromTimeView = (TextView) findViewById(R.id.tv_from_time);
        downloadContainer = findViewById(R.id.container_download);
        downloadContainer.setOnClickListener(this);
        downloadButton = (TextView)findViewById(R.id.btn_download_ori_image);
        progressBar = (ProgressBar) findViewById(R.id.pb_processing);

        downloader = new TaskQueue();

        int sdk_int = Build.VERSION.SDK_INT;
        {
            // Must be set before setFullScreen, which does nothing while decorView is null.
            decorView = getWindow().getDecorView();
        }
        setFullScreen(true);
        Intent intent = getIntent();
        sessionId = intent.getLongExtra("EXTRA_SESSION_ID", -1);
        messageId = intent.getLongExtra("EXTRA_MESSAGE_ID", -1);
        // Finishing here leaves adapter null, which is why onCreateOptionsMenu and onDestroy check
        // it.
        if (sessionId < 0) {
            finish();
            return;
        }


        // The constructor runs the query and moves currentPosition to the row whose _id equals
        // messageId. If no row matches, currentPosition stays 0.
        adapter  = new ImagePagerAdapter(this, messageId);
        imageViewPage.setAdapter(adapter);
        imageViewPage.addOnPageChangeListener(new ImPagerChangeListener(this));

        updateItemView(0);
        StringBuilder title = new StringBuilder();
        // The title counts pages from 1. With five image rows it reads "1/5".
        title.append("1/").append(adapter.getCount());
        setTitle(title.toString());

        // Runs after setAdapter, so the pager has pages to jump to.
        imageViewPage.setCurrentItem(currentPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_image, menu);
        saveMenuItem = menu.findItem(R.id.menu_save_to_local);
        // The save item is shown only when the original file for the current page exists at
        // imOriginalDir plus the message's url. With no adapter or no item, it stays hidden.
        if (adapter != null) {
            ImageItem2 item = adapter.getMessageAt(currentPosition);
            if (item != null) {
                FileMsg fileMsg = item.fileMsg;
                File file = new File(Const.imOriginalDir
                        + fileMsg.content.url);
                if (file.exists()) {
                    saveMenuItem.setVisible(true);
                    return super.onCreateOptionsMenu(menu);
                }
            }
        }
        saveMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (saveMenuItem != null) {
            // A custom action view replaces the plain item. Taps on that view reach this
            // activity's onClick rather than onOptionsItemSelected.
            saveMenuItem.setActionView(R.layout.im_show_image_text);
            saveMenuItem.setEnabled(true);
            saveMenuItem.getActionView().setOnClickListener(this);
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the download queue before the adapter closes its cursor. Pages and pending work
        // must not read rows after release.
        if (downloader != null) {
            downloader.stop(true);
        }
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    /**
     * Returns the session's rows of type 1, ordered by _id so that page index equals row position.
     * Columns are read by index elsewhere: 0 is the JSON content, 1 is _id and 2 is time. For
     * session 42 the selection is "session_id=42 AND type=1".
     */
    private Cursor queryImageCursor() {
        Uri uri = CardContract.ChatMessage.CONTENT_URI;
        String[] projection = new String[] { "content", "_id", "time" };
        String selection = new StringBuilder().append("session_id").append("=").append(sessionId)
                .append(" AND ").append("type").append("=").append(1).toString();
        String order = "_id ASC";
        return getContentResolver().query(uri, projection, selection, null, order);
    }

    // 显示或隐藏发送者信息栏，带滑动动画
    static void toggleFromInfo(ShowImImageActivity activity, boolean show) {
        // The height is measured only while no positive value is stored. The two animations are
        // built once, with whatever height is known at that first call, and reused afterwards.
        if (activity.infoHeight <= 0) {
            View container = activity.fromInfoContainer;
            if (container != null) {
                activity.infoHeight = container.getHeight();
            }
        }
        if (activity.showInfoAnimation == null) {
            // The show animation slides the bar up from infoHeight pixels below to its resting
            // place. The hide animation moves it the same distance down.
            activity.showInfoAnimation = new TranslateAnimation(0.0F, 0.0F, activity.infoHeight, 0.0F);
            activity.showInfoAnimation.setDuration(500L);
            activity.hideInfoAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, activity.infoHeight);
            activity.hideInfoAnimation.setDuration(500L);
        }
        if (show) {
            activity.fromInfoContainer.setVisibility(View.VISIBLE);
            activity.fromInfoContainer.startAnimation(activity.showInfoAnimation);
        } else {
            // Visibility changes before the animation starts, so a hidden bar is already GONE for
            // layout while it slides out.
            activity.fromInfoContainer.setVisibility(View.GONE);
            activity.fromInfoContainer.startAnimation(activity.hideInfoAnimation);
        }
    }

    /**
     * The menu may not exist yet when this is called, so a null item is skipped.
     */
    static void setSaveMenuVisible(ShowImImageActivity activity, boolean visible) {
        MenuItem item = activity.saveMenuItem;
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Static wrappers let classes that only hold the activity refresh a page without reaching its
     * instance methods directly.
     */
    static void refreshItemView(ShowImImageActivity activity, int item) {
        activity.updateItemView(item);
    }

    void updateItemView(int item) {
        // Returns null for an out-of-range position or unparsable JSON, and then nothing on screen
        // changes.
        ImageItem2 imageItem = adapter.getMessageAt(item);
        if (imageItem != null) {
            FileMsg fileMsg = imageItem.fileMsg;
            File file = new File(
                    Const.imOriginalDir + fileMsg.content.url);
            if (file.exists()) {
                // Whether the original is already on disk picks the message code. The page index
                // rides along as arg1.
                handler.sendMessage(handler.obtainMessage(
                        103, item, 0));
            } else {
                handler.sendMessage(handler.obtainMessage(
                        104, item, 0));
            }
            //是否显示"下载情形"
            boolean showDownload = true;
            // Looks up the message's row by its server message id to read its is_send and data1
            // flags.
            String id = fileMsg.msg_id;
            Uri uri = CardContract.ChatMessage.CONTENT_URI;
            String[] projection = { "message_id",
                    "is_send", "data1" };
            String selection = "message_id=?";
            String[] selectionArgs = { String.valueOf(id) };
            Cursor cursor = getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // Column 2 is data1 and column 1 is is_send. The bar is hidden when either is
                    // 1. If no row matches, showDownload stays true.
                    if (cursor.getInt(2) == 1 || cursor.getInt(1) == 1) {
                        showDownload = false;
                    }
                }
                cursor.close();
            }
            if (showDownload) {
                FileMsg.Content content = fileMsg.content;
                // The bar appears only when a side is strictly larger than 1280. A 1920x1080 image
                // shows it; a 1280x960 image does not.
                if (content.w > 1280
                        || content.h > 1280) {
                    // 只有当图片宽或高大于1280时才显示出来
                    LogAgent2.trace(100095);
                    downloadContainer.setVisibility(View.VISIBLE);
                    // This task is built only to ask the queue whether the same message and page
                    // are already being fetched. When it is, the bar shows the progress state and
                    // cannot be tapped again.
                    TaskQueue.FileUploadTask target = new TaskQueue.FileUploadTask(fileMsg.msg_id, null, item, null, null);
                    if(downloader.isQueued(target)){
                        downloadContainer.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        downloadButton.setText( R.string.c_im_btn_downloading_ori );
                    } else {
                        downloadContainer.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                        // Otherwise the label offers the original along with its formatted byte
                        // size.
                        downloadButton.setText(getString( R.string.c_im_btn_view_ori, ChatHelper.formatFileSize( fileMsg.content.size ) ));
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the bar's space in the layout.
                    downloadContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                downloadContainer.setVisibility(View.INVISIBLE);
            }
            fromNameView.setText(fileMsg.from_name);
            fromTimeView.setText(ChatHelper.formatTime(getResources(), fileMsg.time, true));
        }
    }

    /**
     * Every page and action reads from one shared cursor, which getMessageAt repositions on each
     * call. Callers therefore use the returned item, not the cursor's current row.
     */
    class ImagePagerAdapter extends PagerAdapter {
        /** The screen the pager shows in, for the page listeners. */
        final ShowImImageActivity activity = ShowImImageActivity.this;

        private Context context = null;
        private Cursor cursor = null;

        public ImagePagerAdapter( Context ctx, long messageId ) {
            context = ctx;
            cursor = queryImageCursor();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 1 is _id. The first matching row's position becomes the opening
                        // page, and the loop stops there.
                        if (messageId == cursor.getLong(1)) {
                            currentPosition = cursor.getPosition();
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
        }

        @Override
        public int getCount() {
            // A failed query gives zero pages instead of throwing.
            return cursor != null ? cursor.getCount() : 0;
        }

        public void release() {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        public ImageItem2 getMessageAt(int position) {
            // moveToPosition returns false for an index outside the rows, so the method returns
            // null. Every caller checks for null.
            if (cursor.moveToPosition(position)) {
                try {
                    String json = cursor.getString(0);
                    long mid = cursor.getLong(1);
                    long time = cursor.getLong(2);
                    JSONObject jSONObject = new JSONObject(json);
                    FileMsg fileMsg = new FileMsg(jSONObject);
                    // The row's time column overrides whatever time the JSON held. The sender bar
                    // formats it.
                    fileMsg.time = time;
                    ImageItem2 imageItem = new ImageItem2(fileMsg, mid);
                    return imageItem;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position) {
            ImageMessageDetailView imageDetailView = new ImageMessageDetailView(
                    context);
            imageDetailView.showImage(getMessageAt(position), handler, position);
            // Tags such as "ShowImImageActivity3" let a page's view be found by its position.
            // destroyItem clears the tag so a recycled view is not found.
            imageDetailView.setTag("ShowImImageActivity" + position);
            imageDetailView.setImageViewPage((ImageViewPage) container);
            imageDetailView.setReloadListener( new ImageDetailToggleListener(this) );
            container.addView(imageDetailView);
            return imageDetailView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            ImageMessageDetailView imageDetailView = (ImageMessageDetailView) object;
            imageDetailView.setTag(null);
            imageDetailView.recycle();
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the pager rebuild every page whenever the adapter
            // announces a change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * true keeps a stable layout and shows the action bar. false also sets low-profile mode,
     * dimming the system bars, and hides the action bar. Nothing happens while decorView is null.
     */
    final void setFullScreen(boolean fullScreen) {
        int sdk_int = Build.VERSION.SDK_INT;
        {
            if (decorView != null) {
                if (fullScreen) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    actionBar.show();
                } else {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    actionBar.hide();
                }
            }
        }
    }

    /**
     * Carries only the parsed message; the id argument is not stored.
     */
    public class ImageItem2 {
        public FileMsg fileMsg;

        public ImageItem2(FileMsg fileMsg, long id) {
            this.fileMsg = fileMsg;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_to_local) {
            // Works on the page at currentPosition, the same way the save view does in onClick.
            ImageItem2 imageItem = adapter.getMessageAt(currentPosition);
            if (imageItem != null) {
                FileMsg fileMsg = imageItem.fileMsg;
                File file = new File(Const.imOriginalDir
                        + fileMsg.content.url);
                // The target name and folder are created before the existence check, so the folder
                // exists even when the save then fails.
                String sdCardPath = createSavePath();
                if (file.exists()) {
                    // Encrypted originals are decrypted into the new file, and plain ones are
                    // copied byte for byte.
                    if( ISEncryptFile.FileEncryptedByISCrypter(file.getAbsolutePath()) ){
                        ISEncryptFile.DecryptFileToFile(
                                file.getAbsolutePath(),
                                sdCardPath);
                    } else {
                        ChatMediaUtils.copyFileSafely(file.getAbsolutePath(), sdCardPath);
                    }
                    // Scanning the new path as image/jpeg lets gallery apps list it without
                    // waiting for a full media scan.
                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[] { sdCardPath },
                            new String[] { "image/jpeg" }, null);
                    Toast.makeText(ShowImImageActivity.this,
                            getString(R.string.c_image_save_to_local_success, Const.cardImagesDir),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShowImImageActivity.this,
                            R.string.c_image_save_to_local_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private String createSavePath(){
        // A timestamp-based name ending in .jpg is joined to the card images folder. The folder is
        // ensured before the path is returned.
        String saveName = ChatMediaUtils.getTimestampName(".jpg");
        String path = Const.cardImagesDir + saveName;
        ChatMediaUtils.ensureDirectory(Const.cardImagesDir);
        return path;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.container_download:
                // The bar switches to its downloading state and stops taking taps before the task
                // is queued. updateItemView later keeps this state while isQueued reports the
                // task.
                progressBar.setVisibility(View.VISIBLE);
                downloadButton.setText( R.string.c_im_btn_downloading_ori );
                downloadContainer.setClickable(false);
                ImageItem2 item = adapter.getMessageAt( currentPosition );
                if( item != null ){
                    FileMsg fileMsg = item.fileMsg;
                    LogAgent2.trace(100096);
                    // The task carries the message id, the file url, the page index, and a
                    // listener tied to this activity for status updates.
                    downloader.enqueue(new TaskQueue.FileUploadTask(fileMsg.msg_id, fileMsg.content.url, currentPosition,
                            ShowImImageActivity.this, new ImSendStatusListener(ShowImImageActivity.this)));
                }
                break;
            case R.id.tv_save:
                // Same save flow as the options menu, reached through the custom action view set
                // in onPrepareOptionsMenu.
                ImageItem2 imageItem = adapter.getMessageAt(currentPosition);
                if (imageItem != null) {
                    FileMsg fileMsg = imageItem.fileMsg;
                    File file = new File(Const.imOriginalDir + fileMsg.content.url);
                    String sdCardPath = createSavePath();
                    if (file.exists()) {
                        if (ISEncryptFile.FileEncryptedByISCrypter(file.getAbsolutePath())) {
                            ISEncryptFile.DecryptFileToFile(
                                    file.getAbsolutePath(),
                                    sdCardPath);
                        } else {
                            ChatMediaUtils.copyFileSafely(file.getAbsolutePath(), sdCardPath);
                        }
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[] {sdCardPath},
                                new String[] {"image/jpeg"}, null);
                        Toast.makeText(ShowImImageActivity.this,
                                getString(R.string.c_image_save_to_local_success, Const.cardImagesDir),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ShowImImageActivity.this,
                                R.string.c_image_save_to_local_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
