package app.scan;

import com.gp.android.prirobex.R;

/**
 * Layouts of the scanner self-test screens. The row types of ScanFragment are the layout ids the adapter
 * inflates for them (ScanResult.code is the view type).
 */
public final class ItemType {
    public static final int THEME = R.layout.scan_result_list;
    public static final int page = R.layout.scan_result_list;
    public static final int textItem = R.layout.scan_result_text_item;

    public static final int TEXT = R.layout.scan_result_text_item;
    public static final int DETAIL = R.layout.scan_result_detail_item;
    public static final int IMAGE = R.layout.scan_result_image_item;
    public static final int DIVIDER = R.layout.scan_result_divider_item;
}
