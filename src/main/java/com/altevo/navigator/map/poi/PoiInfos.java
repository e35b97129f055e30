/*
 * Keeps a list of point-of-interest categories built from encoded image text and finds icons by
 * that same text. The string given to addItem is therefore the key that findIcon later matches
 * with equals.
 */
package com.altevo.navigator.map.poi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.altevo.navigator.Core;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class PoiInfos
{
	public List<PoiInfo> items = new ArrayList<>();
	
	/**
	 * Linear scan in insertion order. With duplicate image text, the earliest added item wins.
	 * Returns null for null input, for no match, or for a match whose bitmap is null.
	 */
	public final BitmapDrawable findIcon(String imageData)
	{
		if (imageData == null)
			return null;
		for (final PoiInfo item : items)
		{
			if (imageData.equals(item.imageData))
				return item.toDrawable();
		}
		
		return null;
	}

	public void addItem(final int code, final String name, String imageData)
	{
		final byte[] bytes = Core.decodeBytes(imageData);
		final ByteArrayInputStream bytesInputStream = new ByteArrayInputStream(bytes);
		// BitmapFactory returns null for bytes it cannot read as an image. The item is still
		// added, with a null bitmap.
		final Bitmap bitmap = BitmapFactory.decodeStream(bytesInputStream);
		
		items.add(new PoiInfo(code, name, imageData, bitmap));
		
	}
}
