/*
 * Collects the drawable resource ids used for the scan banner, app icon and photo placeholder.
 */
package app.scan;

import com.gp.android.prirobex.R;

public final class DrawableIds {

    public static final int bannerResId = R.drawable.scan_banner;

    public static final int iconResId = R.drawable.ic_launcher;

    public static final int placeholderResId = R.drawable.scan_photo_placeholder;

}
