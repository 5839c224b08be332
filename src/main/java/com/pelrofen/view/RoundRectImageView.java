/*
 * ImageView that routes images given through its setters, and its background when hasBorder is
 * set, into RoundedDrawable, then pushes the configured border width, corner radius, border color,
 * oval flag and scale type into it. applyRoundDrawable does this styling, recursing into
 * LayerDrawable layers, and runs again on each new image and each scale-type change. The view
 * keeps the requested scale type itself and hands ImageView FIT_XY (or MATRIX), leaving the
 * fitting to the drawable. Name-based avatars are TextAvatarDrawable instances set directly; they
 * use the placeholder colors only when that attribute is given.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.widget.TextAvatarDrawable;

import app.widget.attrs.StyleableAttrs;

public class RoundRectImageView extends ImageView {
	
	private float borderWidth = 0f;
	private float cornerRadius = 0f;
	private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
	private boolean oval = false;
	private boolean hasBorder = false;
	
	private float padding = 0f;
	private ColorStateList backgroundColor = ColorStateList.valueOf(Color.TRANSPARENT);
	private boolean hasPlaceholderColor = false;
	private int placeholderColor;
	private int placeholderTextColor;
	private Drawable displayDrawable;
	private Drawable backgroundDrawable;
	private int resourceId;

	/**
	 * Indexed by the scaleType attribute value read in the constructor.
	 */
	private static final ScaleType[] SCALE_TYPES = {
		ScaleType.MATRIX,
		ScaleType.FIT_XY,
		ScaleType.FIT_START,
		ScaleType.FIT_CENTER,
		ScaleType.FIT_END,
		ScaleType.CENTER,
		ScaleType.CENTER_CROP,
		ScaleType.CENTER_INSIDE
	};

	private ScaleType scaleType;
	
	public RoundRectImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	
	
	public RoundRectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.styleable, defStyle, 0);
		
		// -1 when the attribute is absent, which selects FIT_CENTER.
		int index = a.getInt(StyleableAttrs.scaleTypeIndex, -1);
		if (index >= 0) {
			setScaleType(SCALE_TYPES[index]);
		} else {
			// default scaletype to FIT_CENTER
			setScaleType(ScaleType.FIT_CENTER);
		}
		
		// Missing dimensions come back as -1 and are clamped to 0 below.
		borderWidth = a.getDimensionPixelSize(R.styleable.RoundRectImageView_riv_border_width, -1);
		cornerRadius = a.getDimensionPixelSize(R.styleable.RoundRectImageView_riv_corner_radius, -1);
		padding = a.getDimensionPixelSize(R.styleable.RoundRectImageView_riv_padding, -1);

		if (borderWidth < 0) {
			borderWidth = 0f;
		}

		if (cornerRadius < 0) {
			cornerRadius = 0f;
		}

		if (padding < 0f) {
			padding = 0f;
		}
		
		borderColor = a.getColorStateList(R.styleable.RoundRectImageView_riv_border_color);
		if (borderColor == null) {
			borderColor = ColorStateList.valueOf(Color.BLACK);
		}
		
		backgroundColor = a.getColorStateList(R.styleable.RoundRectImageView_riv_background_color);
		if (backgroundColor == null) {
			backgroundColor = ColorStateList.valueOf(Color.TRANSPARENT);
		}
		
		hasBorder = a.getBoolean(R.styleable.RoundRectImageView_riv_has_border, false);
		oval = a.getBoolean(R.styleable.RoundRectImageView_riv_oval, false);
		
		// These colors reach avatars only when hasPlaceholderColor is set, that is, when the color
		// attribute is given explicitly.
		placeholderColor = a.getColor(R.styleable.RoundRectImageView_riv_placeholder_color, 13421772);
		placeholderTextColor = a.getColor(R.styleable.RoundRectImageView_riv_placeholder_text_color, Color.WHITE);
		
		if (a.hasValue(R.styleable.RoundRectImageView_riv_placeholder_color)) {
			hasPlaceholderColor = true;
		}
		
		// Applies the attributes just read to any image already set, then wraps the background if
		// hasBorder is set.
		applyRoundDrawable(displayDrawable);
		refreshBackground(true);
		// Calling super here avoids running refreshBackground a second time through the override.
		super.setBackgroundDrawable(backgroundDrawable);
		
		a.recycle();
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	
	@Override
	public ScaleType getScaleType() {
		// Returns the requested type, not the FIT_XY that ImageView was given.
		return scaleType;
	}

	private void refreshBackground(boolean refreshRound) {
		try {
			// Backgrounds are rounded only with hasBorder. refreshRound false restyles an already
			// wrapped drawable without wrapping it again. An OutOfMemoryError is caught.
			if (hasBorder) {
				if (refreshRound) {
					backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
				}
				applyRoundDrawable(backgroundDrawable);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {

		// Both background setters end here, so either one gets wrapped.
		backgroundDrawable = background;
		refreshBackground(true);
		super.setBackgroundDrawable(backgroundDrawable);
	}
	
	@Override
	public void setBackground(Drawable background) {
		setBackgroundDrawable(background);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Clearing resourceId makes a later setImageResource reload even the same id.
		resourceId = 0;
		displayDrawable = RoundedDrawable.fromBitmap(bm);
		applyRoundDrawable(displayDrawable);
		
		super.setImageDrawable(displayDrawable);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		try {
			resourceId = 0;
			displayDrawable = RoundedDrawable.fromDrawable(drawable);
			applyRoundDrawable(displayDrawable);
			super.setImageDrawable(displayDrawable);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		try {
			// A repeated call with the current id does nothing.
			if (resourceId != resId) {
				resourceId = resId;
				displayDrawable = loadResourceDrawable();
				applyRoundDrawable(displayDrawable);
				super.setImageDrawable(displayDrawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setImageURI(Uri uri) {
		// ImageView resolves the URI first; its resulting drawable is then wrapped like any other.
		super.setImageURI(uri);
		setImageDrawable(getDrawable());
	}
	private Drawable loadResourceDrawable() {
		Resources resources = getResources();

		if (resources == null) {
			return null;
		}
		Drawable resource = null;
		try {
			// With id 0 nothing is loaded, and the null resource is still passed to fromDrawable.
			if (resourceId != 0) {
				resource = resources.getDrawable(resourceId);
			}
		} catch (Exception e) {
			Log.w("RoundedImageView", "Unable to find resource: " + resourceId, e);
			// Don't try again.
			resourceId = 0;
		} catch (OutOfMemoryError e) {
			// On either failure resourceId becomes 0, so setImageResource's equality check will
			// not skip that id next time.
			resourceId = 0;
		}

		return RoundedDrawable.fromDrawable(resource);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (this.scaleType != scaleType) {
			this.scaleType = scaleType;
			
			// Every type except MATRIX reaches ImageView as FIT_XY; the RoundedDrawable then
			// applies the requested type itself.
			switch (scaleType) {
			case CENTER:
			case CENTER_CROP:
			case CENTER_INSIDE:
			case FIT_CENTER:
			case FIT_START:
			case FIT_END:
			case FIT_XY:
				super.setScaleType(ScaleType.FIT_XY);
				break;
			default:
				super.setScaleType(scaleType);
				break;
			}
			
			// Restyles the current image and background without wrapping them again.
			applyRoundDrawable(displayDrawable);
			refreshBackground(false);
			invalidate();
		}
	}
	
	
	private void applyRoundDrawable(Drawable drawable) {
		// Drawables of any other type are left unchanged.
		if (drawable == null) {
			return;
		}

		if (drawable instanceof RoundedDrawable) {
			RoundedDrawable rRect = (RoundedDrawable) drawable;
			rRect.setScaleType(scaleType);
			rRect.setBorderWidth(borderWidth);
			rRect.setCornerRadius(cornerRadius);
			rRect.setBorderColor(borderColor);
			rRect.setOval(oval);
		} else if (drawable instanceof LayerDrawable) {
			// loop through layers and set drawable attributes
			LayerDrawable ld = ((LayerDrawable) drawable);
			// Each layer is styled recursively, so nested layer lists are handled as well.
			for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
				applyRoundDrawable(ld.getDrawable(i));
			}
		}
	}
	

	public void setTextAvatar(String familyName,String otherName) {
		
        // A null or empty family name falls back to the noavatar resource.
        if (familyName != null && familyName.length() > 0) {

            // The avatar bypasses RoundedDrawable and displayDrawable, so later scale-type changes
            // do not restyle it. resourceId is cleared so that a following setImageResource is not
            // skipped.
            resourceId = 0;
            TextAvatarDrawable avatarDrawable = new TextAvatarDrawable(this.getContext().getResources());
            avatarDrawable.setBorderWidth(borderWidth);

            // With an explicit placeholder color, otherName is dropped before setText.
            if (hasPlaceholderColor) {
                otherName = null;
                // use the configured placeholder colors
                avatarDrawable.setColors(placeholderTextColor, placeholderColor);
            }

            avatarDrawable.setText(familyName, otherName);
            avatarDrawable.setOval(oval);
            avatarDrawable.setPadding(padding);
            avatarDrawable.setBackgroundColor(backgroundColor);

            super.setImageDrawable(avatarDrawable);
        } else {
            setImageResource(R.drawable.noavatar);
        }
	 }
	
	public void setAvatar(Bitmap dealPh, String familyName, String otherName) {
		// Order of precedence: with no photo and no name, the add-avatar resource is shown; a
		// photo wins over a name; otherwise a text avatar is built the same way as in
		// setTextAvatar.
		if (dealPh == null && TextUtils.isEmpty(familyName)) {
			setImageResource(R.drawable.ic_mycard_avatar_add);
		} else if (dealPh != null) {
			this.setImageBitmap(dealPh);
		} else if (familyName != null && familyName.length() > 0) {

            resourceId = 0;
            TextAvatarDrawable avatarDrawable = new TextAvatarDrawable(this.getContext().getResources());
            avatarDrawable.setBorderWidth(borderWidth);

            if (hasPlaceholderColor) {
                otherName = null;
                // use the configured placeholder colors
                avatarDrawable.setColors(placeholderTextColor, placeholderColor);
            }

            avatarDrawable.setText(familyName, otherName);
            avatarDrawable.setOval(oval);
            avatarDrawable.setPadding(padding);
            avatarDrawable.setBackgroundColor(backgroundColor);

            super.setImageDrawable(avatarDrawable);
        }
	}
	
	public void setAvatarResource(int resId) {
		setImageResource(resId);
	}
}
