/*
 * Crop screen. It decodes the image file named by the launching intent's data URI and shows it in
 * a CropImageView with one centred HighlightView. The crop menu action draws the selected region
 * into a bitmap of the requested output size, writes it as JPEG to the EXTRA_OUTPUT URI when one
 * is given, and returns RESULT_OK. The outputW and outputH extras set both the output size and the
 * shape of the initial crop box, and the view reports bitmaps it drops back here so they are
 * recycled.
 */
package com.pelrofen.camcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.view.CropImageView;
import com.pelrofen.view.HighlightView;
import com.pelrofen.view.ImageViewTouchBase;

import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends ActionBarActivity implements ImageViewTouchBase.OnBitmapRecycledListener {
    Bitmap sourceBitmap;
    HighlightView highlightView;
    /**
     * 1 after a normal decode, or the factor reported by Util.decodeScaledFile when the fallback
     * decode was used.
     */
    float scale;
    Uri outputUri;
    int outputWidth;
    int outputHeight;

    int cropWidth;
    int cropHeight;
    CropImageView cropImageView;
    /**
     * Called by the view when it lets go of a bitmap; recycling frees its pixel memory at once.
     */
    @Override
    public void onBitmapRecycled(Bitmap recycled) {
        if (recycled != null) {
            recycled.recycle();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImageView = new CropImageView(this, null);
        cropImageView.setOnBitmapRecycledListener(this);
        setContentView(cropImageView);

        Intent intent = getIntent();
        Uri data = intent.getData();
        // Without a data URI there is nothing to crop, so the activity closes with the default
        // cancelled result.
        if (data == null) {
            finish();
            return;
        }
        String imgPath = data.getPath();
        
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // This first pass reads only the dimensions and allocates no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, o);
        int originalH = o.outHeight;
        int originalW = o.outWidth;
        Util.d("CropImageActivity","load image w="+originalW+"  h="+originalH);
        // The sample size keeps the longer side near 1600: 4000x3000 gives round(4000/1600) =
        // round(2.5) = 3, while 2000x1000 gives round(1.25) = 1, which decodes at full size.
        if (originalW > 1600 || originalH > 1600) {
            o.inSampleSize = Math.round((float) Math.max(originalW, originalH)/1600);
        }
        o.inJustDecodeBounds = false;
        Bitmap bitmap = Util.decodeFile(imgPath,o);
        scale = 1;
        // If the normal decode returns null, a scaled decode is tried and its scale factor is
        // kept.
        if (bitmap==null){
        	float[] outscale=new float[1];
        	bitmap = Util.decodeScaledFile(imgPath, 600, 600 * 1080, outscale);
        	scale = outscale[0];
        }
        AppUtils.logBuilderBoolean(new StringBuilder("onCreate BITMAP being null is "), bitmap == null, "CropImageActivity");
        sourceBitmap = bitmap;
        cropImageView.setBitmap(bitmap, true);
        // Missing extras stay -1, which later makes cropAndSave skip the drawing step.
        outputWidth=intent.getIntExtra("outputW", -1);
        outputHeight = intent.getIntExtra("outputH", -1);
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        
        cropWidth=outputWidth;
        cropHeight=outputHeight;
        
        HighlightView hv = new HighlightView(cropImageView);
        final Bitmap b = sourceBitmap;

        // The highlight is only added when a bitmap was decoded; otherwise highlightView stays
        // null and cropAndSave does no cropping.
        if (b != null) {
            int dw = b.getWidth();
            int dh = b.getHeight();

            Rect imageRect = new Rect(0, 0, dw, dh);

            // The box is four fifths of the shorter side, shaped to the output ratio and centred.
            // Example: a 1000x800 bitmap with output 600x300 gives cropSize 640, dw 640, dh 320, x
            // 180 and y 240. With both extras at -1 the ratio -1/-1 is 1, so the box is a 640x640
            // square.
            int imgSize=Math.min(dw, dh);
            int cropSize= imgSize * 4 / 5;
            if(cropWidth!=0&&cropHeight!=0)
            {
	            if(cropWidth>cropHeight)
	            {
	            	dw=cropSize;
	            	dh= cropSize * cropHeight/ cropWidth;
	            }
	            else
	            {
	            	dw=cropSize* cropWidth/cropHeight;
	            	dh=cropSize;
	            }
            }
            else
            {
            	dw=cropSize;
            	dh=cropSize;
            }
            final int x = (b.getWidth() - dw) / 2;
            final int y = (b.getHeight() - dh) / 2;

            RectF cropRect = new RectF(x, y, x + dw, y + dh);
            hv.setup(cropImageView.getImageMatrix(),
                     imageRect, cropRect, false, true);
            hv.setFocus(true);
            cropImageView.addHighlightView(hv);
            highlightView = hv;
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cropimage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cropImageView.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_crop) {
            cropAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void cropAndSave() {
    	Util.info("CropImageActivity","crop "+scale);
        // Cropping needs positive output sizes and a highlight; otherwise the method falls through
        // and finishes with RESULT_OK and nothing cropped.
        if ( outputWidth>0 && outputHeight>0 && highlightView != null) {
        	{
        	Bitmap resultBitmap=Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        	Canvas canvas=new Canvas(resultBitmap);
        	
        	final Rect r = highlightView.getCropRect();
            int left=0,top=0;
            
            int right=outputWidth;
            int bottom=outputHeight;  
            
            Rect toRect = new Rect(left, top, right, bottom);
        	left=(r.width()-toRect.width())/2;
        	top=(r.height()-toRect.height())/2;
        	// The crop rectangle, in bitmap coordinates, is stretched to fill exactly outputWidth
        	// by outputHeight.
        	canvas.drawBitmap(sourceBitmap, r, toRect, null);
          	
            // The view is cleared first so it no longer draws the source, and the source is
            // recycled only after the draw above has read it.
            cropImageView.clear();
            sourceBitmap.recycle();
        	
            cropImageView.setBitmap(resultBitmap, true);
            cropImageView.center(true, true);
            cropImageView.highlightViews.clear();
            
        	// The result is written before RESULT_OK is set; if the stream cannot be opened, the
        	// activity finishes with RESULT_CANCELED instead.
        	if(outputUri != null)
    		{
    			OutputStream outputStream = null;
    			try 
    			{
    				outputStream = this.getContentResolver().openOutputStream(outputUri);
    				if (outputStream != null)
    				{
    					resultBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
    				}
    			} 
    			catch (IOException ex) 
    			{
    				Util.logger.error("CropImageActivity", "Cannot open file: " + outputUri, ex);
    				setResult(RESULT_CANCELED);
    				finish();
    				return;
    			} 
    			finally 
    			{
    				try {
    					if (outputStream != null) {
    						outputStream.close();
    					}
					
    				} catch (IOException e)
    				{
						e.printStackTrace();
					}
    			}
    			
    			Bundle b=new Bundle();
        		// The result intent carries the output URI as its action string.
        		setResult(RESULT_OK,
        			new Intent(outputUri.toString()).putExtras(b));
        		finish();
        		return;
    		}  
        	}
        }
        
        // Reached when no crop was drawn or no output URI was given.
        Bundle b=new Bundle();
		setResult(RESULT_OK,
			(outputUri != null ? new Intent(outputUri.toString()) : new Intent()).putExtras(b));
		finish();
    }

}
