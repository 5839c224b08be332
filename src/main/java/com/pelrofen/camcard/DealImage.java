/*
 * Takes a card image from the launching intent's URI, copies content-scheme images into a new
 * local JPEG, applies the BCREngine card rotation for existing cards, and shows a downsampled
 * preview. It then runs itself on a worker thread, where ScannerEngine decodes the file, finds the
 * card border, trims and enhances it, writes the result back to imagePath and restores a second
 * file into cardImage1024Path with size and border data appended. Progress and outcome reach
 * DealImageHandler as message codes 100, 101 and 106. The paused flag is set on the UI thread and
 * polled by the worker between stages so it can stop early.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bcr.BCREngine;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.scanner.ScannerEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DealImage extends Activity implements Runnable {
	Logger log = LoggerFactory.getLogger("DealImage");
    /**
     * Read from the "edit_contact_from" extra with 2 as default; only the value 6 makes onCreate
     * read the card-holder extras.
     */
    int fromType;
    
    ProgressBar progressBar;
    AnimationImageView imageView;
    TextView statusText;
    /**
     * Set only at the end of a completed run; while it is null, go2EditContactActivity passes
     * imagePath alone and onBackPressed has nothing to delete.
     */
    String cardImage1024Path;
    boolean initialized;
    /**
     * Passed to ScannerEngine.enhanceImageS as the enhancement mode.
     */
    private int mode = 1;
    String imagePath;
    /**
     * Downsampled decode of imagePath sized for the screen; the worker copies it for the preview,
     * and a null value stops the run before trimming.
     */
    Bitmap originalBitmap;
    Bitmap enhancedBitmap;
    
    /**
     * Receives every status and result message posted by run().
     */
    Handler handler = new DealImageHandler(this);
    ScanProgressListener processListener;
    
    /**
     * Written on the UI thread by onPause, onResume and onBackPressed, and read by run() on the
     * worker before each costly stage.
     */
    private boolean paused = false;
    private boolean fromCapture = false;
    private int cardId;
    private String originalFileName;
   
    
    boolean isNewCard = false;
    private boolean recognizePatchMode= false;
    /**
     * Equals 1 / inSampleSize of the preview decode; multiplies full-image border coordinates into
     * preview-bitmap coordinates.
     */
    float displayScale;
    
    /**
     * Longer side after CardUtils.processImage divided by the longer side before, capped at 1;
     * e.g. 3264x2448 becoming 1632x1224 gives 0.5.
     */
    private float previewScale = 1;
    /**
     * {width, height} of the file before rotation and processing; used to map the detected border
     * back into the frame of BCREngine's card bounds.
     */
    int[] originalSize;
    
    /**
     * True when the BCREngine rotation is ±90 or ±270, so width and height swap; false for a new
     * card.
     */
    private boolean isRotated90 = false;
	

    // Opens the contact editor with the processed image; called from DealImageHandler
    void go2EditContactActivity() {
        Intent intent = new Intent(this, EditContactActivity2.class);
        // Without a finished run only the working image is sent; otherwise the trimmed file goes
        // as trimed_image_path and the restored file as image_path.
        if (cardImage1024Path == null) {
            intent.putExtra("image_path", imagePath);
        } else {
            intent.putExtra("trimed_image_path", imagePath);
            intent.putExtra("image_path", cardImage1024Path);
        }
        log.info("go2EditContactActivity file_path=" + imagePath + " mCardImage1024=" + cardImage1024Path);
        intent.putExtra("image_trimed", true);
        // Incoming extras are added last, so any key they share with those set above replaces
        // those values.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
        // Finishing removes this screen so Back from the editor does not return to it.
        finish();
    }

    // Replaces the progress panel with the detection failure options; called from DealImageHandler
    void showDetectFailedView() {
        findViewById(ViewIds.deal_progress_panel).setVisibility(View.GONE);
        findViewById(ViewIds.detect_failed_panel).setVisibility(View.VISIBLE);
        findViewById(ViewIds.detect_failed_retake).setOnClickListener(new DetectFailedRetakeListener(this));
        findViewById(ViewIds.detect_failed_continue).setOnClickListener(new DetectFailedContinueListener(this));
        findViewById(ViewIds.detect_failed_cancel).setOnClickListener(new DetectFailedCancelListener(this));
    }

    @Override
    public void onBackPressed() {
        // Makes the worker stop at its next paused check.
        paused = true;
        
        // The restored copy is only handed to the editor, so leaving this way deletes it.
        if(cardImage1024Path != null){
            File f = new File(cardImage1024Path);
            if(f.exists()){
                f.delete();
            }
        }
        
        // Only launches from the capture screen clean up: a new card's image is discarded, while
        // an existing card relaunches capture inside this package with the original extras.
        if(fromCapture){
            if (isNewCard) {
                CardUtils.discardImage(imagePath);
            } else {
                Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
                intent.setPackage(getPackageName());
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    intent.putExtras(b);
                }
                startActivity(intent);
            }
        }
        super.onBackPressed();
        
        
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.deal_image);
		
		imageView = (AnimationImageView)findViewById(ViewIds.deal_image_view);

        progressBar = (ProgressBar)findViewById(ViewIds.deal_progress);
        
        statusText = (TextView)findViewById(ViewIds.deal_status);

		Intent intent = getIntent();

		initialized = true;
		
		fromCapture = intent.getBooleanExtra("from_capture_activity", false);
		isNewCard = intent.getBooleanExtra("what_is_it",false);
		fromType = intent.getIntExtra("edit_contact_from",2);
		// Value 6 marks a launch from the card holder; the card id, original file name and
		// patch-mode flag are read only in that case.
		if(fromType == 6){
			cardId = intent.getIntExtra("com.pelrofen.BizCardReaderPreview.card_id",0);
			intent.getStringExtra("com.pelrofen.BizCardReaderPreivew.index_patch_num");
			originalFileName = intent.getStringExtra("com.pelrofen.BizCardReaderPreview.orginal_file_name");
			recognizePatchMode=intent.getBooleanExtra("com.pelrofen.BizCardReaderPreview.to_recognize_the_patch_mode_from_cardholder",false);
		}

		Uri uri = intent.getData();
		// With no URI there is nothing to process; finish() does not return, so the else branch
		// keeps the rest from running.
		if(uri == null){
		    finish();
		}else{
		    String scheme = uri.getScheme();
		    // A file URI is processed in place; a missing file shows dialog 3 and stops setup.
		    if (scheme.equals("file")) {
		        imagePath = uri.getPath();
		        File f = new File(imagePath);
		        if(!f.exists() ){
		            showDialog(3);
		            return;
		        }
		    }else if (scheme.equals("content")) {
		        // Content URIs are copied to a fresh JPEG under the image directory so the engine
		        // works on a plain file path.
		        imagePath = PathConstants.imageDir + "/" + CardUtils.generateFileName() + ".jpg";
		        InputStream in = null;
		        FileOutputStream out = null;
		        try {
		            log.info("copy file from " + intent.getData() + " to " + imagePath);
		            in = getContentResolver().openInputStream(uri);

		            String[] projection2 = {
		                MediaStore.Images.Media.DATA
		            };

		            // The MediaStore DATA column gives the source path; uppercasing makes the
		            // extension test case-insensitive, so "card.jpg" and "CARD.JPEG" pass while
		            // "card.png" shows the not-JPEG alert and returns before copying.
		            Cursor cursor2 = getContentResolver().query(uri, projection2, null, null, null);
		            cursor2.moveToFirst();
		            String path = cursor2.getString(0).toUpperCase();
		            cursor2.close();
		            if(!path.endsWith("JPG") && !path.endsWith("JPEG")){
		                new AlertDialog.Builder(this).setMessage(StringIds.not_jpeg_image)
		                        .setPositiveButton(StringIds.ok, new GestureListener(this)).create()
		                        .show();
		                // Returning inside try still runs finally, which closes the opened input
		                // stream.
		                return;
		            }
		            
		            out = new FileOutputStream(new File(imagePath));
		            int count = -1;
		            byte[] buf = new byte[1024];
		            // Copies 1 KB at a time until read reports no more bytes.
		            while ((count = in.read(buf)) > 0) {
		                out.write(buf, 0, count);
		            }
		            out.flush();
		            out.close();
		            in.close();
		        } catch (IOException e) {
		            log.error("IOException: " + uri + "(" + imagePath + ")", e);
		            e.printStackTrace();
		            showDialog(3);
		            return;
		        } finally {
		            Util.closeQuietly(in);
		            Util.closeQuietly(out);
		        }
		    }
		    
            int orientation = 0;
            
			// New cards keep orientation 0; for existing cards the BCREngine rotation sets both
			// the turn applied here and isRotated90.
			if (!isNewCard) {
				orientation = BCREngine.getInstance().getCardRotation();
				if(Math.abs(orientation) == 90 || Math.abs(orientation) == 270){
				    isRotated90 = true;
				}else{
				    isRotated90 = false;
				}
			}else{
			    isRotated90 = false;
			}
			
			// Turns the reported angle into its complement: 90 becomes 270, 270 becomes 90, 180
			// stays 180 and -90 becomes 90.
			if(orientation != 0){
			    orientation = (360 - orientation)%360;
			}
			
			// A null size means the file could not be read, so dialog 3 is shown instead;
			// processImage writes its result over the same path.
			originalSize = CardUtils.getImageSize(imagePath);
			if(originalSize != null){
			    CardUtils.processImage(imagePath, orientation, imagePath, false);
			}else{
			    showDialog(3);
			    return;
			}
			
			int rotateSize[] = CardUtils.getImageSize(imagePath);
			int w = Math.max(rotateSize[0], rotateSize[1]);
			previewScale = (float)w /(float)Math.max(originalSize[1], originalSize[0]);
			// Keeps previewScale at most 1 even if processing enlarged the image.
			if(previewScale > 1){
			    previewScale = 1;
			}
	        // check image density
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Bounds-only decode fills outWidth and outHeight without loading pixels.
	        options.inJustDecodeBounds = true;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        options.inSampleSize = 1;
	        BitmapFactory.decodeFile(imagePath, options);
	        
	        Display d = getWindowManager().getDefaultDisplay();
	        int screen_w = d.getWidth();
	        int screen_h = d.getHeight();
	        
	        // The shorter screen side is the size target and its square the pixel budget; e.g. a
	        // 480x800 screen gives 480 and 230400.
	        int sample_form = screen_w>screen_h?screen_h:screen_w;
	        int sample_to = sample_form*sample_form;
	        
	        options.inSampleSize = CardUtils.computeSampleSize(options, sample_form, sample_to);
	        // e.g. a sample size of 4 gives 0.25, the factor later used to move border corners
	        // into preview coordinates.
	        displayScale = 1f/options.inSampleSize;
	        options.inJustDecodeBounds = false;
	        originalBitmap = CardUtils.decodeFile(imagePath, options);
			
			imageView.setCurrentBitmap(originalBitmap);
			processListener = new ScanProgressListener(handler);
			progressBar.setMax(100);
			// Setup above must finish first, because run() reads originalSize, previewScale,
			// displayScale and originalBitmap.
			new Thread(this).start();
			
 			((BcrApplication)getApplication()).increaseActivities();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch (id) {
        // Id 2 is a non-cancelable spinner; id 3 is a non-cancelable file-not-found alert whose
        // button goes to FileMissingListener; other ids fall back to the platform.
        case 2:
            {
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(StringIds.processing));
                ((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                ((ProgressDialog)dialog).setCancelable(false);
            }
            break;
 
        case 3:
            {
                dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(StringIds.file_not_found).setCancelable(false)
                    .setPositiveButton(StringIds.confirm, new FileMissingListener(this)).create();
            }
            break;
        default:
            {
                dialog = super.onCreateDialog(id);
            }
            
	    }
	    
	    return dialog;
	}

    @Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
	
	
	@Override
	public void run() {
		// If the screen was paused before the worker started, only message 100 is sent.
		if (paused) {
			handler.sendEmptyMessage(100);
			return ;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// -1 marks a delay not yet measured; once stored, the CPU probe below is skipped on later
		// runs.
		int delay = pref.getInt("KEY_PROCESS_DELAY", -1);
		if (delay < 0) {
	        Process process = null;
	        try {
	            // The kernel reports CPU 0's maximum frequency in kHz, so 1000000 means 1 GHz:
	            // faster devices get delay 5, others 10, and an empty read gives 0 and thus 10.
	            String[] args = { "cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
	            ProcessBuilder cmd = new ProcessBuilder(args);
	            process = cmd.start();
	            InputStream in = process.getInputStream();
	            String freq = new BufferedReader(new InputStreamReader(in)).readLine();
	            int freqValue = 0;
	            if(freq != null){
	                freqValue = Integer.parseInt(freq);
	            }
	            
	            if (freqValue >= 1000000) {
	                delay = 5;
	            } else {
	                delay = 10;
	            }
	            
	            pref.edit().putInt("KEY_PROCESS_DELAY", delay).commit();

	        } catch (IOException ex) {
                // After an IO failure the delay is 10 for this run only and is not stored.
                delay = 10;
                ex.printStackTrace();
                
	        } finally {
	            if (process != null) {
	                // Destroying the child process in finally releases it on every path.
	                process.destroy();
	            }
	        }
		}
		ScannerEngine.setProcessDelay(delay);
		
		log.info("start " + System.currentTimeMillis());
        // Paired with restoreImageFile near the end, which writes into cardImage1024Path.
        ScannerEngine.backupImageFile(imagePath);
        // Collects "width,height,newWidth,newHeight,b0,...,b7" for the restored file, e.g.
        // "1600,1200,1400,900,12,30,...".
        StringBuilder buffer = new StringBuilder();
		ScannerEngine.setProcessListener(processListener);
		// Message 101 carries a status string id in arg1 and a number in arg2 (0 here, 10 before
		// enhancing).
		handler.sendMessage(Message.obtain(handler, 101,
				StringIds.detecting_border, 0));
		// Four corners as x,y pairs, filled by detectImageS.
		int[] nBorder = new int[8];
		// A handle of 0 or less means decoding failed; 106 is sent and nothing needs releasing.
		int bid = ScannerEngine.decodeImageS(imagePath);
		if (bid <= 0) {
		    handler.sendEmptyMessage(106);
			log.info("decodeImageS() failed:" + bid);
			return;
		}
		// 0 or less means no border; the handle is released before leaving, as on every later
		// exit.
		int ret = ScannerEngine.detectImageS(bid, nBorder);
		if (ret <= 0) {
			handler.sendEmptyMessage(106);
			log.info("detectBorder() no border:" + ret);
			ScannerEngine.releaseImageS(bid);
			return;
		}
		// Size of the processed file; its width and height start the info string.
		int[] imgSize = CardUtils.getImageSize(imagePath);
		if(imgSize != null){
		    buffer.append(""+imgSize[0]+","+imgSize[1]+",");
		}
		
		// Existing cards must agree with the card bounds BCREngine found earlier in the original,
		// unrotated image.
		if(!isNewCard){
		    int[] cardBound = BCREngine.getInstance().getCardBound();
			int orientation = BCREngine.getInstance().getCardRotation();
			orientation = (360 - orientation)%360;
			log.info("scale "+previewScale);
			int[] nBorder2 = new int[8];
			
			// Builds the transform from original-image to processed-image coordinates: scale by
			// previewScale, rotate, then shift so the rotated box starts at the origin.
			Matrix matrix = new Matrix();
			matrix.postScale(previewScale, previewScale);
			matrix.postRotate(orientation);
			
			RectF rf = new RectF(0,0, originalSize[0], originalSize[1]);
			log.info(""+orientation+" postTranslate "+(-rf.right)+","+(-rf.bottom));
			
			// mapRect gives the bounding box of the scaled, rotated image; translating by its
			// negated top-left corner puts that box at (0,0).
			matrix.mapRect(rf);
            matrix.postTranslate(-rf.left, -rf.top);
			log.info(""+orientation+" postTranslate "+(-rf.left)+","+(-rf.top));
			
			// The inverse takes detected corners back to original coordinates; e.g. original
			// 2000x1000, previewScale 0.5, orientation 90: processed point (0,0) maps back to
			// (0,1000), the original bottom-left corner.
			Matrix inverseMatrix = new Matrix();
			matrix.invert(inverseMatrix);
			float[] src = new float[8];
			for(int i=0; i<8; i++){
			    src[i] = nBorder[i];
			    log.info("borders["+i+"]"+nBorder[i]);
			}
			
			inverseMatrix.mapPoints(src);
			log.info("after map:");
			for(int i=0; i<8; i++){
			    nBorder2[i] = Math.round(src[i]);
				log.info("borders2["+i+"]"+nBorder2[i]);
			}
			
			// every BCR bound must have at least 3 corners inside the detected border
			log.info("original_height:"+originalSize[1]);
			boolean in_rect = true;
			int contain_point_num = 0;
			// cardBound holds one bound per 8 ints (four x,y corners); a negative first x ends the
			// list, and an empty array leaves in_rect true. Each y passes through
			// CardUtils.convertY with the original height before the test against nBorder2.
			for(int x=0; x<cardBound.length/8; x++){
			    contain_point_num = 0;
			    if(cardBound[x*8+0] >= 0){
			        if(CardUtils.containsPoint(nBorder2, cardBound[x*8+0], (int)CardUtils.convertY(cardBound[x*8+1], originalSize[1]))) {
			            contain_point_num++;
			        }
			        if(CardUtils.containsPoint(nBorder2, cardBound[x*8+2], (int)CardUtils.convertY(cardBound[x*8+3], originalSize[1]))) {
			            contain_point_num++;
			        }
			        if(CardUtils.containsPoint(nBorder2, cardBound[x*8+4], (int)CardUtils.convertY(cardBound[x*8+5], originalSize[1]))) {
			            contain_point_num++;
			        }
			        if(CardUtils.containsPoint(nBorder2, cardBound[x*8+6], (int)CardUtils.convertY(cardBound[x*8+7], originalSize[1]))) {
			            contain_point_num++;
			        }
			        
			        if(contain_point_num < 3){
			            in_rect = false;
			            break;
			        }
			    }else{
			        break;
			    }
			}
			// One failing bound is enough to send 106 without trimming.
			if(!in_rect){
			    handler.sendEmptyMessage(106);
			    log.info("bcr rect not inside scanner");
			    ScannerEngine.releaseImageS(bid);
                return;
			}
			
		}
        // e.g. a corner at x 1600 with displayScale 0.25 becomes 400 in the preview bitmap; the
        // int cast drops fractions.
        int[] nBorder3 = new int[8];
        for(int i=0; i<8; i++ ){
            nBorder3[i] = (int)(nBorder[i] * displayScale);
        }
		log.info("finish detectbound " + System.currentTimeMillis());
		if (paused) {
			handler.sendEmptyMessage(100);
			ScannerEngine.releaseImageS(bid);
			return ;
		}
		
		// Without a preview bitmap there is nothing to copy, so the run stops with 100.
		if(originalBitmap == null){
		    handler.sendEmptyMessage(100);
		    ScannerEngine.releaseImageS(bid);
		    return;
		}
		
		// A mutable copy handed to the progress listener together with the untouched original and
		// the preview-space corners.
		enhancedBitmap = originalBitmap.copy(Bitmap.Config.RGB_565, true);
		processListener.setBitmaps(enhancedBitmap, originalBitmap,nBorder3);
		handler.sendMessage(Message.obtain(handler, 101,
                StringIds.trimming_image, 0));
		
        // Trims the handle's image with the full-resolution corners in nBorder.
        ret = ScannerEngine.trimImageS(bid, nBorder);
        
        int[] newSize = new int[2];
        // A negative result leaves buffer null, so no info is appended to the restored file.
        int result = ScannerEngine.calculateNewSize(imgSize[0], imgSize[1], nBorder, newSize);
        if(result >= 0){
            buffer.append(""+newSize[0]+","+newSize[1]);
            for(int i=0; i<8; i++){
                buffer.append(","+nBorder[i]);
            }
        }else{
            buffer = null;
        }

        log.info("finish trimimage " + System.currentTimeMillis());
        if (paused) {
            handler.sendEmptyMessage(100);
            ScannerEngine.releaseImageS(bid);
            return ;
        }
        
        // Detaching the listener keeps the preview enhancement from reporting through it; it is
        // reattached before the file enhancement.
        ScannerEngine.setProcessListener(null);
        // The first copy is recycled to free its pixels, and a fresh copy of the untouched
        // original is enhanced for display.
        if (enhancedBitmap != null) {
            enhancedBitmap.recycle();
        }
        enhancedBitmap = originalBitmap.copy(Bitmap.Config.RGB_565, true);
        handler.sendMessage(Message.obtain(handler, 101,
                StringIds.enhancing_image, 10));
        ScannerEngine.enhanceImage(enhancedBitmap, 1);
        ScannerEngine.setProcessListener(processListener);
		
		// When paused here the trimmed, unenhanced image is still written back to imagePath before
		// the handle is released.
		if (paused) {
			handler.sendEmptyMessage(100);
			ScannerEngine.encodeImageS(bid, imagePath, 80); 
			ScannerEngine.releaseImageS(bid);
			return ;
		}
		
		imageView.setShowBitmap(enhancedBitmap);
		
        // Enhances the handle with mode, writes it over imagePath at JPEG quality 80 and releases
        // it; ret is only logged.
        ret = ScannerEngine.enhanceImageS(bid, mode);
        
        log.info("enhanceFile " + ret);
        ret = ScannerEngine.encodeImageS(bid, imagePath, 80);
        ScannerEngine.releaseImageS(bid);
        if (paused) {
            handler.sendEmptyMessage(100);
            return;
        }
        
        // A fresh file name receives the restored image; setting cardImage1024Path here is what
        // go2EditContactActivity and onBackPressed check.
        cardImage1024Path = PathConstants.imageDir + "/" + CardUtils.generateFileName() + ".jpg";
        ScannerEngine.restoreImageFile(cardImage1024Path);
        if(buffer != null){
            CardUtils.appendImageInfo(cardImage1024Path, buffer.toString());
        }
        // The same code 106 also ends the early failure paths above.
        handler.sendEmptyMessage(106);

		log.info("finish enhance \tend " + System.currentTimeMillis());
	}
}
