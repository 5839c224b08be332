/*
 * Edits one note taken from the EXTRA_NOTE_ITEM intent extra. onCreate shows either the free-text
 * field or the visit fields, depending on whether the note is a VisitNoteItem, and fills the photo
 * grid and recording list from the note's attachments. While editing, the widgets hold the current
 * values, and fillNote copies them back into the note before the save button's state is checked
 * and before save2Db writes it. Pictures come from the camera or the gallery through
 * onActivityResult and are copied off the main thread by SaveImagesTask; recordings are kept in
 * audioItems. Saving returns the updated note to the caller with RESULT_OK.
 */
package com.pelrofen.camcard.note.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.activity.BaseActionBarActivity;
import com.pelrofen.camcard.chat.AudioRecordController;
import com.pelrofen.camcard.cardholder.DateTimePickerDialog;
import com.pelrofen.camcard.note.list.datamodal.AudioItem;
import com.pelrofen.camcard.note.list.datamodal.ImageItem;
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.camcard.note.list.datamodal.NoteItem;
import com.pelrofen.camcard.note.list.datamodal.VisitNoteItem;
import com.pelrofen.camcard.note.views.LimitHintEditText;
import com.pelrofen.camcard.note.views.NinePhotos;
import com.pelrofen.camcard.note.views.NoteItemView;
import com.pelrofen.camcard.note.views.NoteVoiceItemView;
import com.pelrofen.util.NoteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Writes or edits one note of a card: a normal note (text, pictures, recordings) or a visit log
 * (target, content, result, visit date and a date to visit again). The note comes in the intent
 * and is saved into the notes table with the save button; the result is RESULT_OK then.
 */
public class NoteEditActivity extends BaseActionBarActivity implements NoteItemView.ItemActionListener {

    /**
     * The same key carries the note in the starting intent and in the result intent.
     */
    static final String EXTRA_NOTE_ITEM = "EXTRA_NOTE_ITEM";
    /**
     * The two request codes tell the picture sources apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 10;
    private static final int REQUEST_GALLERY = 11;
    /**
     * Once the grid holds this many pictures, openCamera and openImageChooser start nothing.
     */
    private static final int MAX_PHOTOS = 9;

    NoteItem noteItem;
    /**
     * The recordings shown in the list, in order. fillNote copies these into the note and replaces
     * the note's own list.
     */
    final ArrayList<AudioItem> audioItems = new ArrayList<AudioItem>();
    ProgressDialog progressDialog;
    ScrollView scrollView;
    View contentLayout;
    View voiceRecordLayout;
    LinearLayout voiceContentLayout;
    View voiceLabel;
    NinePhotos photosView;
    NoteVoiceItemView voiceItemView;
    View voiceBgImage;
    View voiceBgImage1;
    View voiceBgImage2;
    View firstButton;
    View secondButton;
    View thirdButton;
    /**
     * Both times are in milliseconds. visitBackTime 0 means no revisit date is set, and it is then
     * shown as empty text.
     */
    long visitTime;
    long visitBackTime;
    private LimitHintEditText contentEdit;
    private LimitHintEditText visitContentEdit;
    private LimitHintEditText visitResultEdit;
    private TextView visitDateText;
    private TextView visitBackText;
    private Button saveButton;
    private AudioRecordController recordController;
    /**
     * The file the camera is told to write to; it is kept between launching the camera and reading
     * its result.
     */
    private File cameraFile;

    public static Intent newNormalNoteIntent(Context context, NoteItem item) {
        return new Intent(context, NoteEditActivity.class).putExtra(EXTRA_NOTE_ITEM, item);
    }

    /**
     * Builds the same intent as newNormalNoteIntent; onCreate tells the two kinds apart by the
     * runtime type of the extra, not by which factory built it.
     */
    public static Intent newVisitNoteIntent(Context context, VisitNoteItem item) {
        return new Intent(context, NoteEditActivity.class).putExtra(EXTRA_NOTE_ITEM, item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra ends the screen before any view is inflated, so everything below can
        // assume noteItem is set.
        noteItem = (NoteItem) getIntent().getSerializableExtra(EXTRA_NOTE_ITEM);
        if (noteItem == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_note_edit);
        scrollView = (ScrollView) findViewById(R.id.note_edit_scroll);
        contentLayout = findViewById(R.id.note_edit_content_layout);
        contentEdit = (LimitHintEditText) findViewById(R.id.note_edit_content);
        visitContentEdit = (LimitHintEditText) findViewById(R.id.note_edit_visit_content);
        visitResultEdit = (LimitHintEditText) findViewById(R.id.note_edit_visit_result);
        visitDateText = (TextView) findViewById(R.id.note_edit_visit_date);
        visitBackText = (TextView) findViewById(R.id.note_edit_visit_back);
        voiceRecordLayout = findViewById(R.id.note_edit_record_layout);
        voiceContentLayout = (LinearLayout) findViewById(R.id.note_edit_voice_list);
        voiceLabel = findViewById(R.id.note_edit_voice_label);
        photosView = (NinePhotos) findViewById(R.id.note_edit_photos);
        voiceBgImage = findViewById(R.id.note_edit_voice_bg);
        voiceBgImage1 = findViewById(R.id.note_edit_voice_bg1);
        voiceBgImage2 = findViewById(R.id.note_edit_voice_bg2);
        firstButton = findViewById(R.id.note_edit_btn_photo);
        secondButton = findViewById(R.id.note_edit_btn_voice);
        thirdButton = findViewById(R.id.note_edit_btn_date);
        saveButton = (Button) findViewById(R.id.note_edit_save);

        // Visit notes hide the free-text field and show the visit block and the revisit-date
        // button; normal notes do the opposite.
        boolean visit = noteItem instanceof VisitNoteItem;
        findViewById(R.id.note_edit_visit_layout).setVisibility(visit ? View.VISIBLE : View.GONE);
        contentEdit.setVisibility(visit ? View.GONE : View.VISIBLE);
        thirdButton.setVisibility(visit ? View.VISIBLE : View.GONE);
        if (visit) {
            VisitNoteItem item = (VisitNoteItem) noteItem;
            ((TextView) findViewById(R.id.note_edit_visit_target)).setText(item.getVisitTarget());
            visitContentEdit.setText(item.getVisitContent());
            visitResultEdit.setText(item.getVisitResult());
            // A visit date of 0 or less is replaced by now, so the date text is never blank. The
            // revisit time keeps 0 to mean none.
            visitTime = item.getVisitDate() > 0 ? item.getVisitDate() : System.currentTimeMillis();
            visitBackTime = item.getVisitBackTime();
            updateVisitTime(visitTime);
            updateVisitBackTime(visitBackTime);
        } else {
            contentEdit.setText(((NormalNoteItem) noteItem).getContent());
        }
        // One watcher object serves all three edit fields.
        NoteEditTextWatcher watcher = new NoteEditTextWatcher(this);
        contentEdit.setListener(watcher);
        visitContentEdit.setListener(watcher);
        visitResultEdit.setListener(watcher);
        contentEdit.setOnTouchListener(new NoteEditTouchListener(this));

        // Recordings go through addAudioItem rather than straight into the view, so they land in
        // audioItems as well.
        for (ImageItem image : noteItem.getImageItemList()) {
            photosView.addPhoto(image.getFilePath());
        }
        for (AudioItem audio : noteItem.getAudioItemList()) {
            addAudioItem(audio);
        }
        // The voice label is shown only when at least one recording exists.
        voiceLabel.setVisibility(audioItems.isEmpty() ? View.GONE : View.VISIBLE);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choices are in order: take a photo (index 0), then pick a photo (index 1).
                // The listener receives the chosen index.
                new AlertDialog.Builder(NoteEditActivity.this)
                        .setItems(new CharSequence[]{getString(R.string.cc_note_take_photo),
                                getString(R.string.cc_note_pick_photo)}, new NoteEditDialogListener(NoteEditActivity.this))
                        .show();
            }
        });
        // the grid's last cell adds a picture as the photo button does
        photosView.setOnPhotoClickListener(new NinePhotos.PhotoClickListener() {
            @Override
            public void onPhotoClick(int index, boolean isAdd) {
                // Only the add cell does anything; taps on existing pictures are ignored here.
                if (isAdd) {
                    firstButton.performClick();
                }
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the record panel.
                showRecordLayout(voiceRecordLayout.getVisibility() != View.VISIBLE);
            }
        });
        visitDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NoteEditDateClickListener(NoteEditActivity.this).onClick(v);
                new DateTimePickerDialog(NoteEditActivity.this, visitTime, DateFormat.is24HourFormat(NoteEditActivity.this),
                        new DateTimeSetListener(NoteEditActivity.this)).show();
            }
        });
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The revisit picker starts at the saved revisit time, or at now when none is set.
                long from = visitBackTime > 0 ? visitBackTime : System.currentTimeMillis();
                new DateTimePickerDialog(NoteEditActivity.this, from, DateFormat.is24HourFormat(NoteEditActivity.this),
                        new NoteEditDateTimeListener(NoteEditActivity.this)).show();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
        // Sets the button state once for the note as it was loaded.
        updateSaveButton();
    }

    String getLogPageName() {
        return noteItem instanceof VisitNoteItem ? "CCVisitLogEdit" : "CCNoteEdit";
    }

    /** The save button is on while the note has something to keep. */
    void updateSaveButton() {
        // fillNote runs first, so isEmptyNote sees the current text, dates and recordings rather
        // than the values the note arrived with. The note is updated even when nothing is saved.
        fillNote();
        saveButton.setEnabled(!noteItem.isEmptyNote());
    }

    private void fillNote() {
        if (noteItem instanceof VisitNoteItem) {
            VisitNoteItem item = (VisitNoteItem) noteItem;
            item.setVisitContent(String.valueOf(visitContentEdit.getText()));
            item.setVisitResult(String.valueOf(visitResultEdit.getText()));
            item.setVisitDate(visitTime);
            item.setVisitBackTime(visitBackTime);
        } else {
            ((NormalNoteItem) noteItem).setContent(String.valueOf(contentEdit.getText()));
        }
        // The note's list is cleared and rebuilt from audioItems, so repeated calls never add a
        // recording twice, and dropping a recording from audioItems removes it from the note.
        noteItem.getAudioItemList().clear();
        for (AudioItem audio : audioItems) {
            noteItem.addAudioItem(audio);
        }
    }

    void saveNote() {
        fillNote();
        // A createTime of 0 or less marks a note that was never created. A new note gets now, and
        // an edited note keeps its first time.
        if (noteItem.getCreateTime() <= 0) {
            noteItem.setCreateTime(System.currentTimeMillis());
        }
        noteItem.save2Db(this);
        // The saved note goes back in the result under the key it came in with.
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_NOTE_ITEM, noteItem));
        finish();
    }

    void showRecordLayout(boolean show) {
        voiceRecordLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The recorder is built only the first time the panel is shown. It records to record.tmp
        // in the voice folder and is released in onDestroy.
        if (show && recordController == null) {
            recordController = new AudioRecordController(this, secondButton, true,
                    NoteUtil.voiceDir + "record.tmp", new NoteEditAudioListener(this));
        }
    }

    void updateVisitTime(long time) {
        visitDateText.setText(DateFormat.format("yyyy-MM-dd kk:mm", time));
    }

    void updateVisitBackTime(long time) {
        // A time of 0 or less shows empty text instead of a date near the epoch.
        visitBackText.setText(time > 0 ? DateFormat.format("yyyy-MM-dd kk:mm", time) : "");
    }

    /** The top of a view within the scrolled content. */
    float getViewTop(View view) {
        // Adds each view's getTop while walking up the parents until the scroll view is reached.
        // Example: a view at top 30 inside a layout at top 200 directly in the scroll view gives
        // 230. If the scroll view is not an ancestor, the walk stops at the root.
        float top = 0;
        while (view != null && view != scrollView) {
            top += view.getTop();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return top;
    }

    /**
     * Adds the recording to audioItems and as a row in the voice list. The label and the save
     * button are updated by onAudioAdded, not here.
     */
    void addAudioItem(AudioItem item) {
        audioItems.add(item);
        NoteVoiceItemView view = new NoteVoiceItemView(this);
        view.setVoice(item.getFilePath(), item.getLength());
        view.setListener(new NoteEditVoiceSelectListener(this));
        view.setControlsVisible(true);
        voiceContentLayout.addView(view);
    }

    void onAudioAdded() {
        voiceLabel.setVisibility(View.VISIBLE);
        updateSaveButton();
        // The scroll task is posted so it runs after the new row has been laid out.
        scrollView.post(new NoteEditScrollWriteTask(this));
    }

    void onRecordBegin() {
        // Stops the row that is playing, so playback does not go on while recording.
        if (voiceItemView != null) {
            voiceItemView.stopPlaying();
        }
    }

    void onRecordEnd() {
        showRecordLayout(false);
    }

    void openCamera() {
        if (photosView.getPhotoCount() >= MAX_PHOTOS) {
            return;
        }
        // The folder is created first because the camera app is given a file URI inside it. The
        // name carries the current time, for example note_1700000000000.jpg.
        new File(NoteUtil.fileDir).mkdirs();
        cameraFile = new File(NoteUtil.fileDir, "note_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    void openImageChooser() {
        if (photosView.getPhotoCount() >= MAX_PHOTOS) {
            return;
        }
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the note unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = null;
        // For the camera, the picture is read from the file the camera was told to write. For the
        // gallery, it comes from the content URI in the returned data.
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            uri = Uri.fromFile(cameraFile);
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            uri = data.getData();
        }
        if (uri != null) {
            // The progress dialog is shown while the picture is copied in the background.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.cc_note_saving_image));
            new SaveImagesTask(this, noteItem, uri).execute();
        }
    }

    /** Adds the pictures saved for the note to the grid. */
    void onImagesSaved(NoteItem item) {
        // The grid is rebuilt from the note's whole list rather than appended to, so its order
        // matches the note's.
        photosView.clearPhotos();
        for (ImageItem image : item.getImageItemList()) {
            photosView.addPhoto(image.getFilePath());
        }
        updateSaveButton();
        scrollView.post(new NoteEditScrollOptionTask(this));
    }

    @Override
    public void onItemClose(NoteItemView itemView) {
        // Asks before removing a recording; the listener is given the row to remove.
        new AlertDialog.Builder(this).setMessage(R.string.cc_note_delete_voice)
                .setPositiveButton(android.R.string.ok, new NoteEditRemoveItemListener(this, itemView))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onItemContentClick(NoteItemView itemView) {
    }

    @Override
    protected void onDestroy() {
        // Stops all playback and frees the recorder when the screen goes away.
        NoteVoiceItemView.stopAllPlayback();
        if (recordController != null) {
            recordController.release();
        }
        super.onDestroy();
    }

    /** Copies a chosen picture into the note folder with a thumbnail, then adds it to the note. */
    static class SaveImagesTask extends AsyncTask<Void, Void, Integer> {
        final NoteEditActivity activity;
        final NoteItem noteItem;
        private final Uri uri;

        SaveImagesTask(NoteEditActivity activity, NoteItem noteItem, Uri uri) {
            this.activity = activity;
            this.noteItem = noteItem;
            this.uri = uri;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The copy and its thumbnail share one time-stamped name, in separate folders.
                String name = "note_" + System.currentTimeMillis() + ".jpg";
                File file = new File(NoteUtil.fileDir, name);
                File thumb = new File(NoteUtil.thumbDir, name);
                file.getParentFile().mkdirs();
                thumb.getParentFile().mkdirs();
                InputStream in = activity.getContentResolver().openInputStream(uri);
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KB blocks until read returns -1 at the end of the stream, or 0.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first decode reads only the size. The sample size is the longer side divided
                // by 240, at least 1. For 3000×2000 that is 12; the decoder rounds it down to a
                // power of two, 8, which gives a thumbnail of 375×250.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), opts);
                opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 240);
                // The ImageItem keeps the full picture's size, not the thumbnail's.
                int width = opts.outWidth;
                int height = opts.outHeight;
                opts.inJustDecodeBounds = false;
                Bitmap small = BitmapFactory.decodeFile(file.getPath(), opts);
                // When the picture cannot be decoded, no thumbnail file is written, but the item
                // is still added with the thumbnail path.
                if (small != null) {
                    FileOutputStream tout = new FileOutputStream(thumb);
                    small.compress(Bitmap.CompressFormat.JPEG, 80, tout);
                    tout.close();
                }
                if (TextUtils.isEmpty(file.getPath())) {
                    return -1;
                }
                // The picture is added to the note on the background thread. The result is its
                // index in the list, or -1 on any exception.
                noteItem.addImageItem(new ImageItem(file.getPath(), thumb.getPath(), width, height));
                return noteItem.getImageItemList().size() - 1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the main thread and passes the index, or -1, to
            // NoteEditImageLoadTask.
            new NoteEditImageLoadTask(this, result).run();
        }
    }
}
