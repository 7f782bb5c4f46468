/*
 * A view binding for a row with a text label and an ImageView; bind finds both under the root and
 * wraps them.
 */
package app.scan.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Holds the views of one scan_result_image_item row (ItemType.IMAGE).
 */
public final class ImageItemHolder implements ViewBinding {
    public final LinearLayout rootView;

    public final TextView label;

    public final ImageView image;

    public ImageItemHolder(LinearLayout rootView, TextView label, ImageView image) {
        this.rootView = rootView;
        this.label = label;
        this.image = image;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static ImageItemHolder bind(View rootView) {
        // Updated before each lookup, so it holds the id that failed when the block is left.
        int id;
        missingId:
        {
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                // An absent label stops the lookup before the image is tried, so the message names
                // label.
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // Reached only when both children exist; the root is cast to LinearLayout.
            return new ImageItemHolder((LinearLayout) rootView, label, image);
        }
        // Resolves the failed id to its name for the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
