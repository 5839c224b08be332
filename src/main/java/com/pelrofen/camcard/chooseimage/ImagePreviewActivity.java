/*
 * Shows pictures full size in a pager, from an album loaded on a worker thread or from the
 * selection handed in. The page on show drives the counter, the select checkbox and the
 * original-file size, all read through currentPos. The checkbox edits a local copy of the
 * selection, capped like the chooser's. Back and send both finish through answer, which differ
 * only in the result code. The pager adapter keeps its own picture list, which is filled through
 * addImages.
 */
package com.pelrofen.camcard.chooseimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cloud.ImageLoader2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.view.CustomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through pictures full size: the ones handed in as "intent_selected_image", or the album
 * "intent_album_name" ("album_all" for every picture) from "intent_position" on. Sending answers
 * RESULT_FIRST_USER with the chosen "result_selected_image" and "result_is_org_img" (send the
 * original file); going back answers RESULT_OK with the selection as it stands.
 */
public class ImagePreviewActivity extends Activity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * The pictures the counter, the checkbox and send index by page position.
     */
    final ArrayList<Image> allImages = new ArrayList<>();
    /**
     * A copy of the chooser's selection that only this screen edits.
     */
    final ArrayList<Image> selectedImages = new ArrayList<>();
    final ImagePreviewHandler handler = new ImagePreviewHandler(this);
    PreviewPagerAdapter pagerAdapter;
    ViewPager viewPager;
    int currentPos;
    /** True while the bars are hidden; each tap on the picture flips it. */
    boolean unused;
    private ImageLoader2 imageLoader;
    private int maxSize;
    private View topBar;
    private View bottomBar;
    private TextView positionText;
    private CheckBox selectBox;
    private CheckBox orgImageBox;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        imageLoader = ImageLoader2.getInstance(handler);
        topBar = findViewById(R.id.ll_top);
        bottomBar = findViewById(R.id.ll_bottom);
        positionText = (TextView) findViewById(R.id.tv_position);
        selectBox = (CheckBox) findViewById(R.id.cb_select);
        orgImageBox = (CheckBox) findViewById(R.id.cb_org_img);
        viewPager = (ViewPager) findViewById(R.id.vp_preview);
        pagerAdapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        selectBox.setOnClickListener(this);

        Intent intent = getIntent();
        // Without a cap from the caller, selection is unlimited.
        maxSize = intent.getIntExtra(ChooseImageActivity.EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        ArrayList<Image> selected = (ArrayList<Image>) intent.getSerializableExtra("intent_selected_image");
        if (selected != null) {
            selectedImages.addAll(selected);
        }
        // "intent_single" hides the select checkbox, so only send is left to answer.
        if (intent.getBooleanExtra("intent_single", false)) {
            selectBox.setVisibility(View.GONE);
        }
        // The page to start on, counted in the album's order; it defaults to the first.
        currentPos = intent.getIntExtra("intent_position", 0);
        String albumName = intent.getStringExtra("intent_album_name");
        if (albumName != null) {
            // An album is read on a worker thread; until then allImages is empty and the position
            // guards below hold.
            new Thread(new LoadAlbumImagesRunnable(this, albumName)).start();
        } else {
            // Without an album, the pages are the selection itself. Message 0 is posted to
            // handler, so its work runs after onCreate returns.
            allImages.addAll(selectedImages);
            handler.sendEmptyMessage(0);
        }
    }

    void updatePositionViews(int position) {
        // The counter is 1-based, e.g. page index 2 of 10 reads "3/10". With no pictures it is
        // blank.
        positionText.setText(allImages.isEmpty() ? "" : (position + 1) + "/" + allImages.size());
    }

    void updatePositionState(int position) {
        // The bounds check covers pages asked about before allImages is filled.
        selectBox.setChecked(position < allImages.size() && selectedImages.contains(allImages.get(position)));
    }

    /** The original-file option names the size of the picture on show. */
    void updateOrgImgText(int position) {
        String text = getString(R.string.cc_62_original_image);
        if (position < allImages.size()) {
            // File.length gives 0 for a missing file, so the label then shows a zero size rather
            // than failing.
            long size = new File(allImages.get(position).getPath()).length();
            text += " (" + Formatter.formatShortFileSize(this, size) + ")";
        }
        orgImageBox.setText(text);
    }

    void setButtonLayoutAninmate(boolean hidden) {
        // Passing true fades both bars to full alpha and false fades them out, over 200 ms.
        float alpha = hidden ? 1f : 0f;
        topBar.animate().alpha(alpha).setDuration(200).start();
        bottomBar.animate().alpha(alpha).setDuration(200).start();
    }

    void changeSystemVisibility(boolean hidden) {
        // true clears the system UI flags; false asks for fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(hidden ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.cb_select && currentPos < allImages.size()) {
            Image image = allImages.get(currentPos);
            // Removes the picture if it was chosen; otherwise it is added only below the cap. At
            // the cap the tap changes nothing.
            if (!selectedImages.remove(image)) {
                if (selectedImages.size() < maxSize) {
                    selectedImages.add(image);
                }
            }
            // The CheckBox flipped itself on the click, so it is reset from selectedImages, e.g.
            // unchecked again when the cap refused the add.
            updatePositionState(currentPos);
        } else if (id == R.id.tv_send) {
            ArrayList<Image> chosen = new ArrayList<>(selectedImages);
            // With nothing chosen, send takes the picture on show. For example, on page 4 of 7
            // with an empty selection, picture 4 is sent.
            if (chosen.isEmpty() && currentPos < allImages.size()) {
                chosen.add(allImages.get(currentPos));
            }
            answer(RESULT_FIRST_USER, chosen);
        }
    }

    @Override
    public void onBackPressed() {
        // Going back hands the edited selection to the chooser, which adopts it instead of
        // finishing.
        answer(RESULT_OK, selectedImages);
    }

    private void answer(int resultCode, ArrayList<Image> images) {
        Intent data = new Intent();
        // Sent as a copy, together with the original-file checkbox's state, for both result codes.
        data.putExtra("result_selected_image", new ArrayList<>(images));
        data.putExtra("result_is_org_img", orgImageBox.isChecked());
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onPageSelected(int position) {
        // currentPos is set first because the select and send handlers read it.
        currentPos = position;
        updatePositionViews(position);
        updatePositionState(position);
        updateOrgImgText(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** One zoomable picture a page; the chooser's thumbnail stands in until the file is read. */
    class PreviewPagerAdapter extends PagerAdapter {
        final ImagePreviewActivity activity;
        /**
         * Separate from allImages and only appended to, so pages exist only after addImages.
         */
        private final List<Image> images = new ArrayList<>();

        PreviewPagerAdapter(ImagePreviewActivity activity) {
            this.activity = activity;
        }

        void addImages(List<Image> list) {
            images.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CustomImageView view = new CustomImageView(activity);
            view.setTapListener(new PreviewClickListener(this));
            Image image = images.get(position);
            // The chooser's cached thumbnail for the same media id is handed to the callback while
            // the full file loads.
            imageLoader.loadPath(image.getPath(), view,
                    new BitmapLoadCallback(this, imageLoader.getCachedBitmap(image.getId())), false);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
