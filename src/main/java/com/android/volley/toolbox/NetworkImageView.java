/*
 * An ImageView that, on each layout pass, reconciles its single image request with the current
 * address. An empty address cancels and clears any request and shows no image. The same address
 * keeps the existing request. Any other address cancels the old request and starts one capped at
 * the view's size. Layout, detach and the nested listener share the one request field: detaching
 * cancels and drops it, and the listener shows a bitmap once a response carries one.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

public class NetworkImageView extends ImageView
{
	/**
	 * The current image request, or null when nothing is loading; every use checks for null first.
	 */
	private ImageLoader.ImageContainer request;
	
    public NetworkImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        
        final int width = getWidth();
        final int height = getHeight();
        final ScaleType scaleType = getScaleType();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null)
        {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // A view with no size yet is skipped unless both sides wrap content. For example, 0x0 with
        // MATCH_PARENT returns here, while 0x0 with WRAP_CONTENT on both sides continues.
        if(width == 0 && height == 0 && !(wrapWidth && wrapHeight))
        {
            return ;
        }

        String url = null;
        if (TextUtils.isEmpty(url))
        {
            if (this.request != null)
            {
                this.request.cancelRequest();
                // Nulling the field lets a later layout start fresh rather than reuse a cancelled
                // request.
                request = null;
            }
            setImageBitmap(null);
        }
        else
        {
            if ((this.request != null) && (this.request.getRequestUrl() != null))
            {
                // A request for the same address already exists, so returning avoids reloading on
                // every layout pass.
                if (this.request.getRequestUrl().equals(url))
                {
                    return;
                }
                else
                {
                    this.request.cancelRequest();
                    setImageBitmap(null);
                }
            }
            
            // A wrap-content side passes 0 instead of its measured size. For example, 200x50 with
            // wrap-content height gives max sizes 200 and 0.
            int maxWidth = wrapWidth ? 0 : width;
            int maxHeight = wrapHeight ? 0 : height;
            this.request = ((ImageLoader)null)
                .get(null, new ResponseListener(), maxWidth, maxHeight, scaleType);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (this.request != null)
        {
            this.request.cancelRequest();
            setImageBitmap(null);
            this.request = null;
        }
        
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
    	super.drawableStateChanged();
    	invalidate();
    }

    /** Shows the bitmap the request brings. */
    class ResponseListener implements ImageLoader.ImageListener {

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // A response without a bitmap leaves the current image unchanged.
            if (response.getBitmap() != null) {
                setImageBitmap(response.getBitmap());
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
        }
    }
}
