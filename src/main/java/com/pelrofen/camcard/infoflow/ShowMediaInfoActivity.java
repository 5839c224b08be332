/*
 * Full-screen pager over a list of Image items passed in the launching intent, with a delete
 * action in the action bar and a save-to-gallery button. onCreate reads the list and the start
 * index, builds ImagePagerAdapter over that same list object, and shows the title as position of
 * count. Deletions through DeleteConfirmListener edit the shared list and collect the removed
 * indexes in deletePositions, which finishWithResult hands back to the caller. A single tap, or
 * the first page change while the bar is shown, switches between showing the action bar and a
 * hidden bar with low-profile system UI.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cloud.ImageLoader2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.view.CustomImageView;
import com.pelrofen.view.ImageViewPage;

import java.io.File;
import java.util.ArrayList;

public class ShowMediaInfoActivity extends ActionBarActivity
        implements ViewPager.OnPageChangeListener, CustomImageView.SingleTapListener, View.OnClickListener {
    ImageViewPage viewPager;
    private ImageLoader2 imageLoader;
    /**
     * This is the same list object the adapter holds, so removing an item here changes the pager
     * once notifyDataSetChanged runs.
     */
    ArrayList<Image> images;
    /**
     * When true, setImmersiveMode shows the action bar; when false, it hides it.
     */
    private boolean immersive;
    ActionBar actionBar;
    private View decorView;

    // 删除的Index
    ArrayList<Integer> deletePositions;
    MenuItem deleteMenuItem;
    ImagePagerAdapter adapter;
    private Handler handler = new Handler();

    {
        decorView = null;
    }

    /**
     * Only when something was deleted does the caller get RESULT_OK with the deletion list;
     * otherwise the activity just finishes, and with no setResult call the caller gets
     * RESULT_CANCELED and no data.
     */
    void finishWithResult() {
        if(deletePositions == null) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("CreatedInfoFlowActivity.extraDeletePositionList", deletePositions);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * true shows the action bar with a stable layout and refreshes the title; false hides the bar
     * and dims the system bars with LOW_PROFILE.
     */
    private void setImmersiveMode(boolean immersive) {
        if (immersive) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            actionBar.show();
            // viewPager is still null during the first call from onCreate, so onCreate sets that
            // first title itself.
            if(viewPager != null) {
                updateTitle(viewPager.getCurrentItem() + 1, images.size());
            }
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            actionBar.hide();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        // Delete asks first in a dialog that the back key cannot dismiss; only the positive
        // button, through DeleteConfirmListener, removes anything.
        if (id == R.id.tv_delete) { // 删除
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.dlg_title);
            builder.setMessage(getResources().getString(R.string.cc_660_image_delete_hint_msg));
            builder.setPositiveButton(getResources().getString(R.string.c_im_chat_more_delete), new DeleteConfirmListener(ShowMediaInfoActivity.this));
            builder.setNegativeButton(getResources().getString(R.string.cancle_button), null);
            builder.create().show();
        } else if(id == R.id.pic_save_to_local) {
            // Saves the current image's file into the MediaStore images collection. An empty path
            // does nothing, and a missing file shows the failure toast.
            String path = images.get(viewPager.getCurrentItem()).getPath();
            if (TextUtils.isEmpty(path)) return;
            File f = new File(path);
            if (!f.exists()) {
                Toast.makeText(ShowMediaInfoActivity.this, R.string.c_im_group_chat_failed_msg_action_rename, Toast.LENGTH_SHORT).show();
                return;
            }
            boolean success = true;
            try {

                // A null return from insertImage counts as failure, but the media-scan broadcast
                // is still sent; any exception also counts as failure.
                if (MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), f.getName(), null) == null) {
                    success = false;
                }
                // 最后通知图库更新
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(f));
                sendBroadcast(intent);
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
            if (success) {
                Toast.makeText(ShowMediaInfoActivity.this, R.string.cc_vip_2_3_save_success_tip, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ShowMediaInfoActivity.this, R.string.c_im_group_chat_failed_msg_action_rename, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int colorResId = R.color.color_212121;
        ColorDrawable drawable = new ColorDrawable(getResources().getColor(colorResId));
        setToolbarOverlay(true);
        setContentView(R.layout.ac_viewpager_image_infoflow);
        actionBar = getActionBarCompat();
        actionBar.setBackgroundDrawable(drawable);
        // decorView must be stored before setImmersiveMode runs, because that method writes the
        // system UI flags through it.
        decorView = getWindow().getDecorView();
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        this.immersive = true;
        setImmersiveMode(immersive);
        imageLoader = ImageLoader2.getInstance(handler);
        // The image list extra must be present, because the adapter and the title read its size at
        // once; the start index defaults to 0.
        images = (ArrayList<Image>) getIntent().getSerializableExtra("infoFlowImagePath");
        int index = getIntent().getIntExtra("infoFlowImageIndex", 0);
        viewPager = (ImageViewPage) findViewById(R.id.viewpager_image_info);
        adapter = new ImagePagerAdapter(this, images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        // Keeps one page on each side of the current one instantiated.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(this);
        updateTitle(viewPager.getCurrentItem() + 1, images.size());
        findViewById(R.id.pic_save_to_local).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_infoflow_delete_image, menu);
        // onPrepareOptionsMenu depends on this item; if the id is not in the menu, the item stays
        // null and the default preparation runs instead.
        deleteMenuItem = menu.findItem(R.id.menu_delete_info_media);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finishWithResult();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each prepare inflates a fresh action view and sends its clicks to onClick, in place of
        // the item's standard rendering.
        if (deleteMenuItem != null) {
            View deleteView = getLayoutInflater().inflate(R.layout.show_image_menu, null);
            deleteView.setOnClickListener(this);
            deleteMenuItem.setActionView(deleteView);
            deleteMenuItem.setEnabled(true);
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Pager adapter over the activity's image list. Each page is a CustomImageView that first
     * shows a cached bitmap, if there is one, and then asks the loader for the file at the image's
     * path.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        ArrayList<Image> images;
        private Context context;

        public ImagePagerAdapter(Context context, ArrayList<Image> images) {
            super();
            this.images = images;
            this.context = context;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View convertView = View.inflate(context, R.layout.item_image_preview, null);
            CustomImageView imageView = (CustomImageView) convertView.findViewById(R.id.iv_imageview);
            imageView.setScrollEnabled(true);
            // A cached bitmap, looked up by image id, is shown at once. Without one, a placeholder
            // is decoded but only used if the load fails, so the page stays blank until the load
            // finishes.
            Bitmap bitmap = imageLoader.getCachedBitmap(images.get(position).getId());
            if(bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note_image_download_failed);
            } else {
                imageView.setBitmap(bitmap);
            }
            imageLoader.loadPath(images.get(position).getPath(), imageView, new PreviewBitmapCallback(this,
                    bitmap), false);
            imageView.setTapListener(ShowMediaInfoActivity.this);
            ((ImageViewPage)container).addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which lets
            // the remaining images shift into place after a deletion.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object object) {
            return arg0 == object;
        }
    }

    /**
     * position is 1-based; for example, page index 0 of 5 images is passed in as (1, 5) to the
     * format string.
     */
    final void updateTitle(int position, int count) {
        String title = getResources().getString(R.string.cc_670_show_media_info_title, position, count);
        actionBar.setTitle(title);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Acts only while the flag is true: the first page change with the bar shown flips the
        // flag and hides the bar, and later swipes leave it hidden until a tap.
        if(this.immersive) {
            this.immersive = !this.immersive;
            if (actionBar.isShowing()) {
                updateTitle(viewPager.getCurrentItem() + 1, images.size());
            }
            setImmersiveMode(this.immersive);
        }
    }

    @Override
    public void onSingleTap() {
        // A tap flips the flag, and the bar is shown or hidden to match.
        this.immersive = !this.immersive;
        setImmersiveMode(this.immersive);
    }
}
