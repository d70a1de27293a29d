/*
 * Produces new ARGB_8888 bitmaps, either by redrawing a source bitmap through a zero-saturation
 * colour filter or by laying out a view at screen size and drawing it onto a canvas.
 */
package es.norverex.android.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class BitmapUtilities {

	public static Bitmap toGrayscale(Bitmap srcMap) {
		int width, height;
		height = srcMap.getHeight();
		width = srcMap.getWidth();

		Bitmap resultMap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(resultMap);
		Paint paint = new Paint();

		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each colour to its luminance, so the result keeps alpha but loses hue.
		cm.setSaturation(0);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);

		canvas.drawBitmap(srcMap, 0, 0, paint);
		return resultMap;
	}

	public static Bitmap createFromView(WindowManager wm, View view) {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		// The view's existing layout params are replaced with WRAP_CONTENT ones, overwriting
		// whatever the caller set.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The screen's pixel counts drive measuring and layout, but the bitmap's size comes from
		// the view's measured width and height below.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();

		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;

	}

}
