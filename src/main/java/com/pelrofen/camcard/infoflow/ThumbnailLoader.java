/*
 * Background job that builds a post entity from the create screen, makes sure a composite
 * thumbnail of its images is cached, and then sends the post. It signals the activity's handler
 * with message 5 before starting, and with message 9 carrying the entity at the end. The cache
 * name is md5Hex16 of all image URLs joined together. When that file does not decode, each image
 * is resolved to a local original, a local thumbnail or a fresh download, and up to four of them
 * are tiled onto one square bitmap saved under that name. The post is sent whether or not a
 * thumbnail results.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Process;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.encryptfile.ISEncryptFile;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import app.cloud.BitmapUtils;
import app.util.AppUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

class ThumbnailLoader implements Runnable {
    final CreatedInfoFlowActivity activity;

    ThumbnailLoader(CreatedInfoFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, so this file and network work yields
        // to the UI thread.
        Process.setThreadPriority(10);
        CreatedInfoFlowActivity owner = this.activity;
        owner.handler.sendEmptyMessage(5);
        InfoFlowList.InfoFlowEntity entity = CreatedInfoFlowActivity.buildInfoFlowEntity(this.activity);
        Context context = this.activity;
        ChatMediaUtils.logInfo("InfoFlowUtil", "xxxx loadData entity1=" + entity);
        String[] imageUrls = entity.getImageUrls();
        // With no image URLs, the whole thumbnail step is skipped and only the send runs.
        if (imageUrls != null && imageUrls.length > 0) {
            StringBuffer urlBuffer = new StringBuffer();
            // URLs are joined with no separator, so the key depends on their order: [a, b] and [b,
            // a] give different cache names.
            for (String url : imageUrls) {
                urlBuffer.append(url);
            }

            if (urlBuffer.length() > 0) {
                String cacheName = TianShuAPI.md5Hex16(urlBuffer.toString());
                StringBuilder cachePathBuilder = new StringBuilder();
                cachePathBuilder.append(Const.imThumbDir);
                cachePathBuilder.append(cacheName);
                File cacheFile = new File(cachePathBuilder.toString());
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append("xxxx file.exists()=");
                logBuilder.append(cacheFile.exists());
                ChatMediaUtils.logInfo("InfoFlowUtil", logBuilder.toString());
                String cachePath = cacheFile.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A new Options has inSampleSize 0, and forcing it to 1 makes the out-of-memory
                // retry below step to 2, which halves each side.
                if (options.inSampleSize < 1) {
                    options.inSampleSize = 1;
                }

                // Decode the cached composite, retrying once with a larger sample size on OOM
                int attempts = 2;
                Bitmap cached;
                boolean retry;
                // attempts starts at 2 and becomes 1 on the first pass, so one OutOfMemoryError
                // retries at inSampleSize 2. A second one leaves attempts at 0 and ends with null,
                // and other exceptions never retry.
                do {
                    attempts--;
                    retry = false;
                    try {
                        cached = BitmapFactory.decodeFile(cachePath, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cached = null;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        if (attempts > 0) {
                            retry = true;
                            ++options.inSampleSize;
                        }
                        cached = null;
                    }
                } while (retry);

                // A missing or undecodable cache file gives null here and triggers a rebuild,
                // while a decoded one skips straight to sending.
                if (cached == null) {
                    List<String> paths = new ArrayList<>();
                    for (String url : imageUrls) {
                        if (url.startsWith("file://")) {
                            paths.add(url.replace("file://", ""));
                        } else {
                            // Other URLs are names in the IM folders. The original is preferred,
                            // then an existing thumbnail, and only when neither exists is a
                            // 320x320 thumbnail downloaded into imThumbDir.
                            StringBuilder pathBuilder = new StringBuilder();
                            pathBuilder.append(Const.imOriginalDir);
                            pathBuilder.append(url);
                            File imageFile = new File(pathBuilder.toString());
                            pathBuilder = new StringBuilder();
                            pathBuilder.append(Const.imThumbDir);
                            pathBuilder.append(url);
                            File thumbFile = new File(pathBuilder.toString());
                            if (imageFile.exists()) {
                                paths.add(imageFile.getAbsolutePath());
                            } else if (thumbFile.exists()) {
                                paths.add(thumbFile.getAbsolutePath());
                            } else {
                                try {
                                    BlockedIMApi.downloadThumbnail(Const.imThumbDir, url, 1, 320, 320);
                                    String thumbPath = Const.imThumbDir + url;
                                    // The downloaded file goes through
                                    // ISEncryptFile.EncryptFileToFile with the same path as both
                                    // source and target.
                                    ISEncryptFile.EncryptFileToFile(thumbPath, thumbPath);
                                    paths.add(thumbFile.getAbsolutePath());
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    String[] candidates = paths.toArray(new String[paths.size()]);
                    // thumbSize is the side length in pixels of the square composite, and every
                    // cell size derives from it.
                    int thumbSize = context.getResources().getDimensionPixelOffset(R.dimen.my_infoflow_list_thumb_w);
                    List<String> existing = new ArrayList<>();
                    for (String path : candidates) {
                        // Only paths that exist on disk are kept, so count can be 0 even when URLs
                        // were present.
                        if (AppUtils.fileExists(path)) {
                            existing.add(path);
                        }
                    }

                    String[] imagePaths = existing.toArray(new String[existing.size()]);
                    int count = imagePaths.length;
                    // Each row holds the width and height of one cell of the composite thumbnail
                    int[][] cellSizes;
                    // Layout by count, for thumbSize 100: one image fills 100x100, and two sit
                    // side by side at 50x100 each. Three put a 50x100 cell on the left and two
                    // 50x50 cells stacked on the right. Four or more fill a 2x2 grid of 50x50
                    // cells.
                    if (count != 0) {
                        if (count != 1) {
                            if (count != 2) {
                                if (count != 3) {
                                    // Five or more images still get four cells, so images past the
                                    // fourth are not drawn.
                                    int[] dims = new int[]{4, 2};
                                    // Array.newInstance with dims {4, 2} yields the same shape as
                                    // new int[4][2].
                                    cellSizes = (int[][]) Array.newInstance(int.class, dims);
                                    for (int column = 0; column < 2; column++) {
                                        for (int row = 0; row < 4; row++) {
                                            if (column == 0) {
                                                cellSizes[row][column] = thumbSize / 2;
                                            } else if (column == 1) {
                                                cellSizes[row][column] = thumbSize / 2;
                                            }
                                        }
                                    }
                                } else {
                                    int[] dims = new int[]{3, 2};
                                    cellSizes = (int[][]) Array.newInstance(int.class, dims);
                                    int half = thumbSize / 2;
                                    cellSizes[0][0] = half;
                                    cellSizes[0][1] = thumbSize;
                                    for (int column = 0; column < 2; column++) {
                                        for (int row = 1; row < 3; row++) {
                                            if (column == 0) {
                                                cellSizes[row][column] = half;
                                            } else if (column == 1) {
                                                cellSizes[row][column] = half;
                                            }
                                        }
                                    }
                                }
                            } else {
                                int[] dims = new int[]{2, 2};
                                cellSizes = (int[][]) Array.newInstance(int.class, dims);
                                for (int column = 0; column < 2; column++) {
                                    for (int row = 0; row < 2; row++) {
                                        if (column == 0) {
                                            cellSizes[row][column] = thumbSize / 2;
                                        } else if (column == 1) {
                                            cellSizes[row][column] = thumbSize;
                                        }
                                    }
                                }
                            }
                        } else {
                            int[] dims = new int[]{1, 2};
                            cellSizes = (int[][]) Array.newInstance(int.class, dims);
                            cellSizes[0][0] = thumbSize;
                            cellSizes[0][1] = thumbSize;
                        }
                    } else {
                        // With no usable image, there is no layout, no composite and nothing
                        // saved.
                        cellSizes = null;
                    }

                    Bitmap composite;
                    if (cellSizes != null) {
                        // A new ARGB_8888 bitmap starts fully transparent, so a cell whose
                        // thumbnail fails stays see-through.
                        composite = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(composite);
                        List<Bitmap> thumbs = new ArrayList<>();
                        int cellCount = cellSizes.length;
                        int dimensions = cellSizes[0].length;

                        // Cells map to images by index, so cell i uses imagePaths[i], and cells
                        // never outnumber images.
                        for (int index = 0; index < cellCount; index++) {
                            int width = -1;
                            int height = -1;

                            // Column 0 of each row is the cell width and column 1 its height.
                            for (int dim = 0; dim < dimensions; dim++) {
                                if (dim == 0) {
                                    width = cellSizes[index][dim];
                                } else if (dim == 1) {
                                    height = cellSizes[index][dim];
                                }
                            }

                            if (width == -1 || height == -1) {
                                thumbs = null;
                                break;
                            }

                            try {
                                // Decoding takes two passes. Reading only the bounds first lets
                                // calculateInSampleSize pick a sample size for the cell's width
                                // and height before any pixels are loaded.
                                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                                sampleOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imagePaths[index], sampleOptions);
                                sampleOptions.inSampleSize = InfoFlowUtil.calculateInSampleSize(sampleOptions, width, height);
                                sampleOptions.inJustDecodeBounds = false;
                                Bitmap decoded = BitmapFactory.decodeFile(imagePaths[index], sampleOptions);
                                // If the plain decode returns null, BitmapUtils.loadBitmapSampled
                                // tries the same path with the same sample size.
                                if (decoded == null) {
                                    decoded = BitmapUtils.loadBitmapSampled(imagePaths[index], sampleOptions.inSampleSize);
                                }

                                // Option 2 is ThumbnailUtils.OPTIONS_RECYCLE_INPUT: the decoded
                                // bitmap is center-cropped and scaled to exactly width by height,
                                // and the source is recycled.
                                thumbs.add(index, ThumbnailUtils.extractThumbnail(decoded, width, height, 2));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Storing null keeps each later thumbnail at the index of its
                                // cell, and the draw loop skips the null entry.
                                thumbs.add(index, null);
                            }
                        }

                        int drawCount = cellSizes.length;

                        // Offsets, for thumbSize 100: cell 0 goes at (0, 0) and cell 1 at (width,
                        // 0), which is (50, 0). With three cells, cell 2 goes at (50, 50), below
                        // cell 1 on the right. With four, cell 2 goes at (0, 50) and cell 3 at
                        // (50, 50).
                        for (int index = 0; index < drawCount; index++) {
                            if (thumbs.get(index) != null) {
                                if (index == 0) {
                                    canvas.drawBitmap(thumbs.get(index), 0.0F, 0.0F, null);
                                    // Each cell bitmap is recycled right after it is drawn, since
                                    // its pixels are now copied into the composite.
                                    thumbs.get(index).recycle();
                                } else if (index == 1) {
                                    canvas.drawBitmap(thumbs.get(index), cellSizes[index][0], 0.0F, null);
                                    thumbs.get(index).recycle();
                                } else if (index == 2) {
                                    if (drawCount == 3) {
                                        canvas.drawBitmap(thumbs.get(index), cellSizes[index][0], cellSizes[index][1], null);
                                        thumbs.get(index).recycle();
                                    } else if (drawCount == 4) {
                                        canvas.drawBitmap(thumbs.get(index), 0.0F, cellSizes[index][1], null);
                                        thumbs.get(index).recycle();
                                    }
                                } else if (index == 3) {
                                    canvas.drawBitmap(thumbs.get(index), cellSizes[index][0], cellSizes[index][1], null);
                                    thumbs.get(index).recycle();
                                }
                            }
                        }
                    } else {
                        composite = null;
                    }

                    // The composite is saved under the same imThumbDir name that the lookup above
                    // reads, so the next run for the same URLs decodes it instead of rebuilding.
                    if (composite != null) {
                        StringBuilder savePathBuilder = new StringBuilder();
                        savePathBuilder.append(Const.imThumbDir);
                        savePathBuilder.append(cacheName);
                        ChatMediaUtils.saveBitmap(savePathBuilder.toString(), composite);
                    }
                }
            }
        }

        // The post is sent after the thumbnail step, on this background thread.
        InfoFlowApi.sendInfoFlow(entity);
        Handler handler = this.activity.handler;
        // obtainMessage puts the entity in the message's obj, so the handler receives the post
        // that was sent.
        handler.sendMessage(handler.obtainMessage(9, entity));
    }
}
