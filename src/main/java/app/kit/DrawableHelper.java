/*
 * Loads drawables through ContextCompat and recycles bitmaps, logging any failure; a failed load
 * returns null.
 */
package app.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class DrawableHelper extends KitBase {

    public Drawable loadDrawable(Context context, int resId) {
        try {
            return androidx.core.content.ContextCompat.getDrawable(resolveContext(context), resId);
        } catch (Throwable e) {
            logError(e);
            return null;
        }
    }

    public void recycleBitmap(Bitmap bitmap) {
        try {
            // Null or already recycled bitmaps are skipped, so repeated calls on the same bitmap
            // do nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            logError(e);
        }
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public Drawable getDrawable(Context context, int resId) {
        return loadDrawable(context, resId);
    }
}
