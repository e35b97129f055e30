package com.altevo.navigator.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altevo.navigator.auto.support.NavigationService;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/**
 * Utility methods for the UI/Dialogs
 */
public final class UIUtils
{
	/**
     * Get proper pixel size for current device
     */
	public static float dpToPx(float dp, Context context) {
        // Converts using densityDpi/160 with no rounding, e.g. 10dp at 480dpi gives 30.0px.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
	}

	/**
	 * Returns all of {@link View}s included in {@param vg}, including their recursive childs.
	 * If vg is null or has no children, null is returned.
	 * @param vg The {@link ViewGroup} to search for
	 */
	@Nullable
	public static ArrayList<View> getAllChildViews(@NonNull ViewGroup vg) {
		if (vg != null && vg.getChildCount() != 0) {
			// Pre-order depth-first: each child comes before its own descendants.
			ArrayList<View> buffer = new ArrayList<>();
			for (int i = 0; i < vg.getChildCount(); i++) {
				buffer.add(vg.getChildAt(i));
				if (vg.getChildAt(i) instanceof ViewGroup) {
					ArrayList<View> subChild = getAllChildViews((ViewGroup) vg.getChildAt(i));
					// Nested groups with no children give null, which is why the result is checked
					// before adding.
					if (subChild != null)
						buffer.addAll(subChild);
				}
			}
			return buffer;
		} else {
			return null;
		}
	}

	/**
	 * Convert the drawable to bitmap
	 *
	 * @param drawableRes Resource id of the drawable.
	 * @return Drawable converted to bitmap.
	 */
	public static Bitmap drawableToBitmap(NavigationService context, int drawableRes) {
		Bitmap bitmap;

		Drawable drawable = context.getDrawable(drawableRes);
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Checks whether the specified Context is themed with the white Day theme or not.
	 *
	 * @param context Context instance
	 * @return true if it's the white Day theme, false otherwise
	 */
	public static boolean isDayTheme(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.name, value, true);
		CharSequence name = value.string;
		// Only this exact theme name counts as the day theme, and every other day variant returns
		// false.
		return name != null && name.equals("NavigatorMaterialThemeDay_white");
	}
}
