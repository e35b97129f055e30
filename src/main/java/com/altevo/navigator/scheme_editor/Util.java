package com.altevo.navigator.scheme_editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;

import com.altevo.navigator.NavigatorApplication;

import java.io.File;

/**
 * Colour and icon helpers of the scheme editor, also used by the lists that show engine icons.
 */
public class Util
{
	/** Perceived brightness 0-255 of an ARGB colour. */
	public static int getBrightness(int color)
	{
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
	}

	/**
	 * An icon by the name the engine gives it: an image file under the data folder's "images"
	 * folder (or a path), else a drawable resource of that name; null when there is none.
	 */
	public static Drawable loadIcon(Context context, String name)
	{
		if (name == null || name.isEmpty())
			return null;
		File file = new File(name);
		if (!file.isAbsolute())
			file = new File(new File(NavigatorApplication.instance.getInstallation().dataDir, "images"), name);
		if (file.isFile())
		{
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				return new BitmapDrawable(context.getResources(), bitmap);
		}
		String resName = name.replaceAll("\\.[A-Za-z]+$", "").replaceAll("[^A-Za-z0-9_]", "_").toLowerCase();
		int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		return id != 0 ? context.getResources().getDrawable(id, context.getTheme()) : null;
	}
}
