/*
 * Binds a titled list layout, rooted at a LinearLayout, to a title row LinearLayout, a
 * RecyclerView and a title TextView. bind checks ll_title, rv and tv_title in that order, throws
 * at the first one missing, and otherwise builds the binding, whose root getRoot returns.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class TitledListBinding implements ViewBinding {
    public final LinearLayout rootLayout;

    /**
     * Filled from id ll_title. It is a LinearLayout separate from the root, and bind requires
     * both.
     */
    public final LinearLayout titleLayout;

    public final RecyclerView list;

    public final TextView title;

    public TitledListBinding(LinearLayout rootView, LinearLayout titleLayout, RecyclerView list,
            TextView title) {
        this.rootLayout = rootView;
        this.titleLayout = titleLayout;
        this.list = list;
        this.title = title;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static TitledListBinding bind(View rootView) {
        int id;
        // On a break, id still holds the failing id. A layout lacking both rv and tv_title
        // therefore reports rv, because it is checked second.
        missingId:
        {
            id = R.id.ll_title;
            LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.rv;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only after all three lookups succeed. The root cast happens here and throws
            // ClassCastException if the root is not a LinearLayout.
            return new TitledListBinding((LinearLayout) rootView, titleLayout, list,
                    title);
        }
        // Resolves the failing id into its package:type/entry resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
