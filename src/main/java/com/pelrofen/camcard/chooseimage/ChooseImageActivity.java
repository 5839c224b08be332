/*
 * Lets the user pick pictures album by album in a grid, one at a time or several up to a cap. A
 * background loader fills the shared picture lists, and the album popup narrows which of them the
 * grid shows. A tap on a picture either answers at once in single mode or opens
 * ImagePreviewActivity. The preview then either sends its choice on, which this screen forwards
 * and finishes, or hands back an edited selection. Every change to selectedImages goes through
 * updateSelection, which re-enables the buttons and redraws the marks.
 */
package com.pelrofen.camcard.chooseimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.cloud.ImageLoader2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chooseimage.data.AlbumItem;
import com.pelrofen.camcard.chooseimage.data.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images, album by album. The chosen list goes back as
 * "result_selected_image" (RESULT_OK); started through startChooseImage or startForResult, one
 * picture goes back as the result's data URI. EXTRA_MAX_SIZE caps the number of pictures.
 */
public class ChooseImageActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AlbumPopupWindow.AlbumSelectListener {
    /**
     * Cap on the selection. The static starters set it to 1; without it, DEFAULT_MAX_SIZE (9)
     * applies.
     */
    public static final String EXTRA_MAX_SIZE = "ChooseImageActivity.EXTRA_MAX_SIZE";
    public static final String EXTRA_CHOOSE_IMAGE_BY_ADD_CARDS = "ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_ADD_CARDS";
    public static final String EXTRA_CHOOSE_IMAGE_BY_INFO_FLOW = "ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_INFO_FLOW";
    /** One picture, answered as the result's data URI. */
    private static final String EXTRA_RETURN_URI = "ChooseImageActivity.EXTRA_RETURN_URI";
    private static final int DEFAULT_MAX_SIZE = 9;
    private static final int REQUEST_PREVIEW = 1;

    /**
     * Every picture found, in load order; AlbumItem.getPositions indexes into this list.
     */
    final ArrayList<Image> allImages = new ArrayList<>();
    /**
     * The pictures of the current album, in grid order. The adapter holds this same list, so grid
     * positions index into it.
     */
    final ArrayList<Image> shownImages = new ArrayList<>();
    final ArrayList<AlbumItem> albums = new ArrayList<>();
    /**
     * Kept in the order of choosing, compared by file path through Image.equals; it is handed to
     * the preview and returned as the result.
     */
    final ArrayList<Image> selectedImages = new ArrayList<>();
    AlbumItem currentAlbum;
    ImageAdapter imageAdapter;
    AlbumPopupWindow albumPopup;
    /**
     * Given to ImageLoader2.getInstance, so loaded bitmaps come back through it.
     */
    final ChooseImageHandler handler = new ChooseImageHandler(this);
    private ImageLoader2 imageLoader;
    private int maxSize;
    private boolean returnUri;
    private TextView albumText;
    private TextView doneText;
    private TextView previewText;

    public static void startChooseImage(int requestCode, Activity activity) {
        activity.startActivityForResult(singleIntent(activity), requestCode);
    }

    public static void startForResult(int requestCode, Fragment fragment) {
        fragment.startActivityForResult(singleIntent(fragment.getActivity()), requestCode);
    }

    /**
     * Single mode: a cap of 1 plus the flag that puts the picture's file URI into the result's
     * data.
     */
    private static Intent singleIntent(Context context) {
        Intent intent = new Intent(context, ChooseImageActivity.class);
        intent.putExtra(EXTRA_MAX_SIZE, 1);
        intent.putExtra(EXTRA_RETURN_URI, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image);
        maxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, DEFAULT_MAX_SIZE);
        returnUri = getIntent().getBooleanExtra(EXTRA_RETURN_URI, false);
        imageLoader = ImageLoader2.getInstance(handler);
        imageAdapter = new ImageAdapter(this);
        GridView grid = (GridView) findViewById(R.id.gv_images);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(this);
        albumText = (TextView) findViewById(R.id.tv_album);
        doneText = (TextView) findViewById(R.id.tv_done);
        previewText = (TextView) findViewById(R.id.tv_preview);
        albumText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        View albumList = LayoutInflater.from(this).inflate(R.layout.pw_choose_album, null);
        albumPopup = new AlbumPopupWindow(albumList, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels * 2 / 3, albums, imageLoader, this);
        // Must come after the adapter and the done and preview views exist, because it touches all
        // three. With nothing chosen yet, it disables done and preview.
        updateSelection();
        // Pictures are read off the main thread; until then the grid is bound to an empty list.
        new Thread(new LoadImagesRunnable(this)).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_album) {
            albumPopup.showAsDropDown(albumText);
        } else if (id == R.id.tv_done) {
            finishWith(selectedImages);
        } else if (id == R.id.tv_preview && !selectedImages.isEmpty()) {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            // A copy, so the preview cannot change this list. The cap goes along because the
            // preview has no cap of its own without it.
            intent.putExtra("intent_selected_image", new ArrayList<>(selectedImages));
            intent.putExtra(EXTRA_MAX_SIZE, maxSize);
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    /**
     * A tap on a picture opens it in the preview of its album; in single mode it is the answer
     * at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Image image = shownImages.get(position);
        // Either starter flag means single mode, where the checkboxes are hidden and a tap is the
        // answer.
        if (returnUri || maxSize == 1) {
            ArrayList<Image> one = new ArrayList<>();
            one.add(image);
            finishWith(one);
            return;
        }
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("intent_selected_image", new ArrayList<>(selectedImages));
        // No album chosen yet, or the all-pictures album, is sent as "album_all"; any other album
        // is sent by its name.
        intent.putExtra("intent_album_name", currentAlbum == null || currentAlbum.isAll() ? "album_all" : currentAlbum.getName());
        intent.putExtra("intent_position", position);
        intent.putExtra(EXTRA_MAX_SIZE, maxSize);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /** The mark on a picture selects or unselects it, up to EXTRA_MAX_SIZE pictures. */
    void toggle(Image image) {
        // A second tap on a selected picture removes it. A tap at the cap shows a toast and adds
        // nothing; for example, at 9 of 9 a tenth is refused.
        if (selectedImages.remove(image)) {
            updateSelection();
        } else if (selectedImages.size() < maxSize) {
            selectedImages.add(image);
            updateSelection();
        } else {
            Toast.makeText(this, getString(R.string.cc_62_choose_max, maxSize), Toast.LENGTH_SHORT).show();
            // The CheckBox has already flipped itself on the click. Redrawing through
            // updateSelection resets it from selectedImages.
            updateSelection();
        }
    }

    @Override
    public void onAlbumSelected(AlbumItem item, int position) {
        currentAlbum = item;
        albumText.setText(item.getName());
        shownImages.clear();
        if (item.isAll()) {
            shownImages.addAll(allImages);
        } else {
            // Each index points into allImages, so the album's pictures keep their load order.
            for (int index : item.getPositions()) {
                shownImages.add(allImages.get(index));
            }
        }
        imageAdapter.setImages(shownImages);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the preview's answer counts. With no data, for example when the preview closed
        // without setting a result, the selection stays as it was.
        if (requestCode != REQUEST_PREVIEW || data == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        ArrayList<Image> chosen = (ArrayList<Image>) data.getSerializableExtra("result_selected_image");
        // RESULT_FIRST_USER is the preview's send. Its list and original-file flag are forwarded
        // as this screen's RESULT_OK without a data URI. Any other code with a list replaces the
        // selection, e.g. after pressing back in the preview.
        if (resultCode == RESULT_FIRST_USER && chosen != null) {
            Intent result = new Intent();
            result.putExtra("result_selected_image", chosen);
            result.putExtra("result_is_org_img", data.getBooleanExtra("result_is_org_img", false));
            setResult(RESULT_OK, result);
            finish();
        } else if (chosen != null) {
            selectedImages.clear();
            selectedImages.addAll(chosen);
            updateSelection();
        }
    }

    private void finishWith(ArrayList<Image> images) {
        // An empty list answers nothing and the screen stays open.
        if (images.isEmpty()) {
            return;
        }
        Intent result = new Intent();
        if (returnUri) {
            // Only the first picture becomes the data URI, as in single mode there is only one.
            result.setData(Uri.fromFile(new File(images.get(0).getPath())));
        }
        result.putExtra("result_selected_image", new ArrayList<>(images));
        setResult(RESULT_OK, result);
        finish();
    }

    private void updateSelection() {
        boolean any = !selectedImages.isEmpty();
        doneText.setEnabled(any);
        previewText.setEnabled(any);
        // With a selection, the done label shows the count and the cap, e.g. 3 and 9; with none it
        // shows the plain label.
        doneText.setText(any ? getString(R.string.cc_62_choose_done_count, selectedImages.size(), maxSize)
                : getString(R.string.cc_62_choose_done));
        imageAdapter.notifyDataSetChanged();
    }

    /** The pictures of the current album, with a mark on the selected ones. */
    class ImageAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private List<Image> images = new ArrayList<>();

        ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setImages(List<Image> images) {
            // Keeps the caller's list itself, not a copy. onAlbumSelected refills shownImages in
            // place before calling this.
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The media store id, which is -1 for pictures outside it.
            return images.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_image, parent, false);
            }
            Image image = images.get(position);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_select);
            // Marks are hidden in single mode, where a tap answers directly.
            check.setVisibility(returnUri || maxSize == 1 ? View.GONE : View.VISIBLE);
            check.setChecked(selectedImages.contains(image));
            // Set on every bind because a recycled row may now show a different picture.
            check.setOnClickListener(v -> toggle(image));
            // The placeholder clears a recycled row's old picture until the loader delivers this
            // one.
            thumb.setImageResource(R.drawable.hints_no_pic);
            imageLoader.loadId(image.getId(), getContentResolver(), thumb, new DefaultImageCallback(this));
            return convertView;
        }
    }
}
