/*
 * Binds the views of one message row, rooted at a LinearLayout, to public final fields: an icon, a
 * title, a time, a body and two image-related texts, plus a top line view. bind checks seven ids
 * in order and throws at the first one that is absent. When all are found, it casts the root and
 * builds the binding, and getRoot returns that root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class MessageItemBinding implements ViewBinding {
    /**
     * The row's root as passed to bind. A root that is not a LinearLayout makes bind fail with
     * ClassCastException, but only after all seven children were found.
     */
    public final LinearLayout rootLayout;

    public final ImageView symbol;

    public final TextView content;

    public final TextView contentImage;

    public final TextView contentLocalImage;

    public final TextView contentTime;

    public final TextView contentTitle;

    /**
     * Filled from id vLineTop and typed as TextView. The layout's vLineTop view must therefore be
     * a TextView or a subclass, or the assignment in bind throws ClassCastException.
     */
    public final TextView lineTop;

    public MessageItemBinding(LinearLayout rootView, ImageView symbol, TextView content,
            TextView contentImage, TextView contentLocalImage, TextView contentTime,
            TextView contentTitle, TextView lineTop) {
        this.rootLayout = rootView;
        this.symbol = symbol;
        this.content = content;
        this.contentImage = contentImage;
        this.contentLocalImage = contentLocalImage;
        this.contentTime = contentTime;
        this.contentTitle = contentTitle;
        this.lineTop = lineTop;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static MessageItemBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the id that failed.
        // Only that first missing id is reported, for example tvContentTime when the symbol and
        // the three content texts are present.
        missingId:
        {
            id = R.id.ivSymbol;
            ImageView symbol = ViewBindings.findChildViewById(rootView, id);
            if (symbol == null) {
                break missingId;
            }

            id = R.id.tvContent;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.tvContentImage;
            TextView contentImage = ViewBindings.findChildViewById(rootView, id);
            if (contentImage == null) {
                break missingId;
            }

            id = R.id.tvContentLocalImage;
            TextView contentLocalImage = ViewBindings.findChildViewById(rootView, id);
            if (contentLocalImage == null) {
                break missingId;
            }

            id = R.id.tvContentTime;
            TextView contentTime = ViewBindings.findChildViewById(rootView, id);
            if (contentTime == null) {
                break missingId;
            }

            id = R.id.tvContentTitle;
            TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
            if (contentTitle == null) {
                break missingId;
            }

            id = R.id.vLineTop;
            TextView lineTop = ViewBindings.findChildViewById(rootView, id);
            if (lineTop == null) {
                break missingId;
            }

            // The six TextView arguments share one type, so their order here must match the
            // constructor parameters by position or fields receive the wrong views without any
            // compile error.
            return new MessageItemBinding((LinearLayout) rootView, symbol, content,
                    contentImage, contentLocalImage, contentTime,
                    contentTitle, lineTop);
        }
        // Builds the message from the resource name of the last id tried, giving the
        // package:type/entry form of the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
