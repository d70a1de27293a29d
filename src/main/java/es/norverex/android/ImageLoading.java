/*
 * Static wrappers over the shared Universal Image Loader instance, which must be initialised
 * first, adding fallbacks for URLs that fail validation.
 */
package es.norverex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoading {

    /**
     * Loads the image with the given URL and displays it in the view.
     * @param pImageURL
     * @param view
     */
    public static void defaultLoad(String pImageURL, ImageView view) {
        ImageLoader.getInstance().displayImage(pImageURL, view);
    }

    /**
     * When URLUtil rejects the URL, the given drawable resource is shown instead and no download
     * starts.
     */
    public static void defaultLoad(String pImageURL, int resId, ImageView view) {
        if (URLUtil.isValidUrl(pImageURL))
            ImageLoader.getInstance().displayImage(pImageURL, view);
        else
            view.setImageResource(resId);
    }

    /**
     * An invalid URL gives the view a transparent background and sets it GONE, so it takes no
     * layout space.
     */
    public static void defaultLoadWithDifferntColor(String pImageURL, LinearLayout mLinearLayout, ImageView view, int pos, Context context) {
        if (URLUtil.isValidUrl(pImageURL))
            ImageLoader.getInstance().displayImage(pImageURL, view);
        else { view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            view.setVisibility(View.GONE); }
    }

    public static void defaultLoad(String pImageURL, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(pImageURL, listener);
    }

    /**
     * Blocks the calling thread until the bitmap is loaded, then returns it.
     */
    public static Bitmap defaultSyncLoad(String pImageURL) {
        return ImageLoader.getInstance().loadImageSync(pImageURL);
    }

}
