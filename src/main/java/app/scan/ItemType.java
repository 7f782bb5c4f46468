/*
 * Holds layout ids as constants so that a view type equals its layout. textItem equals TEXT and
 * page equals THEME, and the private constructor prevents instances.
 */
package app.scan;

import com.gp.android.prirobex.R;

/**
 * Row and page layouts of the scanner test screens; a row's view type is its layout id.
 */
public final class ItemType {
    public static final int TEXT = R.layout.scan_result_text_item;
    public static final int DETAIL = R.layout.scan_result_detail_item;
    public static final int IMAGE = R.layout.scan_result_image_item;
    public static final int DIVIDER = R.layout.scan_result_divider_item;
    public static final int THEME = R.layout.scan_result_list;
    public static final int textItem = R.layout.scan_result_text_item;
    public static final int page = R.layout.scan_result_list;

    private ItemType() {
    }
}
