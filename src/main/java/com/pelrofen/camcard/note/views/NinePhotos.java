/*
 * Lays out up to nine photo paths in a grid of fixed ImageViews, optionally keeping an "__ADD__"
 * entry at the end that is drawn as an add tile. Every mutation (add, remove, clear, toggling add
 * mode) edits the shared photos list and then calls refreshPhotos. That method repositions the
 * sentinel, may rebuild the grid shape, sizes and loads each visible view and hides the rest. Each
 * view's tag holds its list index, which onClick passes to the PhotoClickListener together with
 * whether the add tile was hit. getPhotos, getPhotoCount and getImages leave the sentinel out.
 */
package com.pelrofen.camcard.note.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import app.cloud.BitmapUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chooseimage.data.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NinePhotos extends GridLayout implements View.OnClickListener {
    /**
     * Backing list of paths. When add mode is on and the list is non-empty, its last entry after
     * each refresh is the "__ADD__" sentinel.
     */
    private List<String> photos;
    private Context context = null;
    private GridLayout gridContainer = null;
    private PhotoClickListener listener;
    /**
     * Size of photos at the previous refresh, used to decide whether the grid shape must be
     * rebuilt.
     */
    private int currentCount;

    /** 图片的id引用 */
    private int[] photoViewIds = {
            R.id.nine_photos_1, R.id.nine_photos_2, R.id.nine_photos_3,
            R.id.nine_photos_4, R.id.nine_photos_5, R.id.nine_photos_6,
            R.id.nine_photos_7, R.id.nine_photos_8, R.id.nine_photos_9 };
    /**
     * Side length in dp for each tile; 0 means the 105 dp default set in refreshPhotos.
     */
    private int imageSizeDp = 0;

    private boolean addEnabled = true;

    /**
     * When true, each refresh hides the whole view while photos is empty.
     */
    private boolean autoHide = true;

    public NinePhotos(Context context, String[] photoPaths, int collapsingDp) {
        super(context);

        // context is set before initView because single-photo sizing in refreshPhotos reads it.
        this.context = context;
        photos = new ArrayList<String>();

        for (String path : photoPaths) {
            photos.add(path);
        }
        this.imageSizeDp = collapsingDp;
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.nine_photos, this);

        // The attribute-set constructors reach this point with photos still null, so an empty list
        // is created for them.
        if (photos == null) {
            photos = new ArrayList<String>();
        }

        gridContainer = (GridLayout) findViewById(R.id.nine_photos);
        refreshPhotos(photos);
    }

    /** 刷新图片 */
    private void refreshPhotos(final List<String> photos) {

        // Computed before currentCount is overwritten, so it compares the previous count with the
        // new size. The grid is rebuilt only in view mode, and only when either count is 1 or 4.
        boolean isRefreshFrame = (!addEnabled && (photos.size() == 4
                || currentCount == 4 || photos.size() == 1 || currentCount == 1));

        currentCount = photos.size();

        /** 保持"添加"按钮在最后 */
        if (addEnabled) {
            // Removing and then re-adding keeps the sentinel last: [a, __ADD__] plus b becomes [a,
            // __ADD__, b], then [a, b, __ADD__]. An empty list gets no add tile.
            photos.remove("__ADD__");
            if (photos.size() > 0) {
                photos.add("__ADD__");
            }
        }

        if (isRefreshFrame) {

            /** 取得ImageView的View和初始的GridLayout.LayoutParams */
            View[] imageViews = new View[photoViewIds.length];
            LayoutParams defaultLayoutParams = null;
            for (int i = 0; i < photoViewIds.length; i++) {
                imageViews[i] = findViewById(photoViewIds[i]);
                /** 取初始的GridLayout.LayoutParams使用 */
                if (defaultLayoutParams == null) {
                    // The first view's params supply the margins that are copied onto every new
                    // param.
                    defaultLayoutParams = (LayoutParams) imageViews[i].getLayoutParams();
                }
            }
            // Views are detached and re-added with fresh row and column specs for the new column
            // count.
            gridContainer.removeAllViews();
            if (photos.size() == 1) {
                gridContainer.setRowCount(photoViewIds.length);
                gridContainer.setColumnCount(1);
            }
            // For four photos, 2 columns and 5 rows (9/2+1) hold all nine views, so view 8 lands
            // at row 4, column 0 and the four shown form a 2x2 block. Any other count ends with 3
            // columns and 3 rows.
            if (photos.size() == 4) {
                gridContainer.setRowCount(photoViewIds.length/2 + 1);
                gridContainer.setColumnCount(2);
            } else {
                gridContainer.setRowCount(photoViewIds.length / 3);
                gridContainer.setColumnCount(3);
            }

            for (int i = 0; i < photoViewIds.length; i++) {
                // Position follows the index: row is i / columns and column is i % columns.
                Spec rowSpec = GridLayout.spec(i / gridContainer.getColumnCount(), 1);
                Spec columnSpec = GridLayout.spec(i % gridContainer.getColumnCount(), 1);
                LayoutParams imagLayoutParams = new LayoutParams(rowSpec, columnSpec);
                imagLayoutParams.rightMargin = defaultLayoutParams.rightMargin;
                imagLayoutParams.bottomMargin = defaultLayoutParams.bottomMargin;
                gridContainer.addView(imageViews[i], imagLayoutParams);
            }
        }

        if (imageSizeDp == 0) {
            imageSizeDp = 105;
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSizeDp, dm);
        // 如果少于九张图片，显示的
        for (int i = 0; i < photos.size(); i++) {
            // Only the first nine entries can be shown; any extra paths stay in the list without a
            // view.
            if (i >= photoViewIds.length) {
                break;
            }
            ImageView photoView = (ImageView) findViewById(photoViewIds[i]);

            photoView.setOnClickListener(NinePhotos.this);
            // The tag is the list index that onClick reports.
            photoView.setTag(i);
            photoView.setVisibility(View.VISIBLE);

            String path = photos.get(i);
            ViewGroup.LayoutParams lp = photoView.getLayoutParams();
            lp.width = imageSize;
            lp.height = imageSize;

            if (TextUtils.equals(path, "__ADD__")) {
                photoView.setImageResource(R.drawable.note_icon_add);
            } else {
                Bitmap bitmap = BitmapUtils.loadBitmapSampled(photos.get(i), 2);
                if (bitmap == null) {
                    photoView.setImageResource(R.drawable.note_image_download_failed);
                } else {
                    // 单张图片按宽高比调整尺寸
                    if (!addEnabled && photos.size() == 1) {
                        // A lone photo in view mode is sized from its aspect ratio. Example: a
                        // 1080 px screen with a 32 px margin and an 8 px gap gives imgMaxWidth
                        // 1000, imgMinWidth 333 and a long side of 674. A 600x900 image (rate
                        // 0.667) falls between the bounds and gets 449 x 674.
                        float rate = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        int width = metrics.widthPixels;
                        int gap = context.getResources().getDimensionPixelOffset(
                                R.dimen.infoflow_image_gap);
                        int padding = context.getResources().getDimensionPixelOffset(
                                R.dimen.activity_horizontal_margin);

                        int imgMaxWidth = width - padding * 2 - gap * 2;
                        int imgMinWidth = imgMaxWidth / 3;

                        float maxRate = (float) imgMinWidth / (float) (imgMinWidth * 2 + gap);
                        float minRate = (float) (imgMinWidth * 2 + gap) / (float) imgMinWidth + gap;

                        // Very tall images are clamped to a narrow box one third wide and one long
                        // side tall; very wide images get the transposed box.
                        if (rate <= maxRate) {
                            lp.width = imgMinWidth;
                            lp.height = imgMinWidth * 2 + gap;
                        } else if (rate >= minRate) {
                            lp.width = imgMinWidth * 2 + gap;
                            lp.height = imgMinWidth;
                        } else {
                            // Otherwise the long side stays at imgMinWidth * 2 + gap and the short
                            // side scales by rate.
                            if (rate <= 1f && rate > maxRate) {
                                lp.width = (int) ((imgMinWidth * 2 + gap) * rate);
                                lp.height = imgMinWidth * 2 + gap;
                            } else if (rate > 1f && rate < minRate) {
                                lp.width = imgMinWidth * 2 + gap;
                                lp.height = (int) ((imgMinWidth * 2 + gap) / rate);
                            }
                        }

                    }

                    photoView.setImageBitmap(bitmap);
                }
            }
            photoView.setLayoutParams(lp);
        }

        // 少于9张，剩下的隐藏
        for (int i = photos.size(); i < 9; i++) {
            // Views from index photos.size() up to 8 are hidden; with nine or more entries, none
            // are.
            findViewById(photoViewIds[i]).setVisibility(GONE);
        }

        if (autoHide) {
            updateVisibility();
        }
    }

    public void removePhotos(List<Integer> indexes) {
        // The caller's list is copied before sorting. Indexes are positions in photos, sentinel
        // included. Removal goes from highest to lowest so earlier removals do not shift later
        // ones: [0, 2] removes 2 and then 0.
        List<Integer> sorted = new ArrayList<Integer>(indexes);
        Collections.sort(sorted, Collections.reverseOrder());
        for (int i = 0; i < sorted.size(); i++) {
            // Unboxing to int makes remove use the position overload rather than remove(Object).
            int index = sorted.get(i);
            photos.remove(index);
        }
        refreshPhotos(photos);
    }

    public void clearPhotos() {
        // Empties the list; the refresh then adds no sentinel because the list is empty.
        photos.removeAll(photos);
        refreshPhotos(photos);
    }

    public void updateVisibility() {
        if (photos.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        boolean isAdd = false;

        if (addEnabled) {
            // 添加编辑模式
            if (photos.size() == 0) {
                // 无图片，点击是添加操作
                isAdd = true;
            }

            // In add mode the last list position is the add tile.
            if (index == photos.size() - 1) {
                // 最后一个位置是添加按钮
                isAdd = true;
            }
        }
        if (listener != null) {
            listener.onPhotoClick(index, isAdd);
        }
    }

    public List<String> getPhotos() {
        List<String> result;
        if (addEnabled) {
            if (photos.size() > 0) {
                // Returns a subList view backed by photos, not a copy, leaving out the last entry.
                result = photos.subList(0, photos.size() - 1);
            } else {
                result = photos;
            }
        } else {
            result = photos;
        }

        return result;
    }

    public void addPhoto(String path) {
        addPhotos(new String[] { path });
    }

    public void addPhotos(String[] paths) {
        for (String path : paths) {
            photos.add(path);
        }
        refreshPhotos(photos);
    }

    public void addPhotos(List<String> paths) {
        photos.addAll(paths);
        refreshPhotos(photos);
    }

    public void setAddEnabled(boolean enabled) {
        addEnabled = enabled;
        refreshPhotos(photos);
    }

    public NinePhotos(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public void loadPhoto(int index) {
        // Reloads one view in place; index must be below both nine and the list size.
        Bitmap bitmap = BitmapUtils.loadBitmapSampled(this.photos.get(index), 2);
        ImageView photoView = (ImageView) findViewById(photoViewIds[index]);
        if (bitmap == null) {
            photoView.setImageResource(R.drawable.note_image_download_failed);
        } else {
            photoView.setImageBitmap(bitmap);
        }
    }

    public int getPhotoCount() {
        if (addEnabled) {
            if (photos.size() == 0) {
                return 0;
            } else {
                // Subtracts the sentinel entry.
                return photos.size() - 1;
            }
        } else {
            return photos.size();
        }
    }

    public void setOnPhotoClickListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    public interface PhotoClickListener {
        void onPhotoClick(int index, boolean isAdd);
    }

    public NinePhotos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(this.context);
    }

    public ArrayList<Image> getImages() {
        List<String> paths = getPhotos();
        ArrayList<Image> images = new ArrayList<Image>();
        for (String path : paths) {
            // Empty paths and the sentinel are skipped; each Image gets id -1 and its path.
            if (!TextUtils.isEmpty(path) && !TextUtils.equals("__ADD__", path)) {
                images.add(new Image(-1L, path));
            }
        }
        return images;
    }
}
