/*
 * Holds one point-of-interest category (an integer code, a display name, the encoded image text it
 * came from and the decoded bitmap) and turns that bitmap into a square drawable sized for the
 * screen density.
 */
package com.altevo.navigator.map.poi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.altevo.navigator.map.MapActivity;

public class PoiInfo
{
	public final int code;
	public final String name;
	public final String imageData;
	public final Bitmap bitmap;

	/**
	 * Copy constructor: every field is copied by reference, so the copy and the source share the
	 * same Bitmap object.
	 */
	public PoiInfo(PoiInfo that)
	{
		this.code = that.code;
		this.name = that.name;
		this.imageData = that.imageData;
		this.bitmap = that.bitmap;
	}

	public PoiInfo(int code, String name, String imageData, Bitmap bitmap)
	{
		this.code = code;
		this.name = name;
		this.imageData = imageData;
		this.bitmap = bitmap;
	}

	public final BitmapDrawable toDrawable()
	{
		if (bitmap != null)
		{
			final Resources r = MapActivity.instance.getResources();
			final float scale = r.getDisplayMetrics().density;
			// The icon is 32 density-independent pixels. At density 2.0 this gives 64. The int
			// cast truncates fractions, so density 1.33 gives 42.56, which becomes 42.
			final int size = (int) (32.0F * scale);
			// The source aspect ratio is not kept, so a non-square bitmap is stretched to size by
			// size. The false argument turns off bilinear filtering.
			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
			return new BitmapDrawable(r, scaledBitmap);
		}
		else
		{
			// No drawable can be made without a bitmap. That happens when the item was built with
			// null, for example after BitmapFactory failed to decode the image.
			return null;
		}
	}

	public String getName()
	{
		return name;
	}
}
