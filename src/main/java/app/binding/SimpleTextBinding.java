/*
 * Binds a single-text layout, rooted at a LinearLayout, by looking up tv_content and throwing if
 * it is absent or if the root is not a LinearLayout.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class SimpleTextBinding implements ViewBinding {
    public final LinearLayout rootLayout;

    public final TextView content;

    public SimpleTextBinding(LinearLayout rootView, TextView content) {
        this.rootLayout = rootView;
        this.content = content;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static SimpleTextBinding bind(View rootView) {
        int id;
        // With only one lookup, any break means tv_content is absent, and id still holds that
        // value for the message below.
        missingId:
        {
            id = R.id.tv_content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            return new SimpleTextBinding((LinearLayout) rootView, content);
        }
        // Converts tv_content's id into its package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
