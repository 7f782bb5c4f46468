/*
 * Binds a header whose root is a LinearLayout and which contains user, work, statistics and common
 * sections, exposing those four containers as fields. bind first checks four text views by id and
 * then the four containers, in that order. It throws with the resource name of the first id it
 * cannot find. Only when all eight are present does it build the binding.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Viewbinding
 */
public final class MineHeaderBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout vCommon;

    @NonNull
    public final LinearLayout vStatistics;

    @NonNull
    public final LinearLayout vUser;

    @NonNull
    public final LinearLayout vWork;

    /**
     * Parameter order matches the lookup order in bind: after the root come four TextViews, then
     * four LinearLayouts. Assignments are unchecked, so direct callers must supply non-null views.
     */
    public MineHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView tvStatistics,
            @NonNull TextView tvUserIcon, @NonNull TextView tvUserName, @NonNull TextView tvWorkName,
            @NonNull LinearLayout vCommon, @NonNull LinearLayout vStatistics,
            @NonNull LinearLayout vUser, @NonNull LinearLayout vWork) {
        this.rootView = rootView;
        this.vCommon = vCommon;
        this.vStatistics = vStatistics;
        this.vUser = vUser;
        this.vWork = vWork;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Text views are looked up as TextView, so a view of another type under one of these ids
     * throws ClassCastException on assignment instead of breaking out.
     */
    @NonNull
    public static MineHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Any lookup that returns null jumps straight past the return to the error path,
            // skipping every later lookup.
            id = R.id.tvStatistics;
            TextView tvStatistics = ViewBindings.findChildViewById(rootView, id);
            if (tvStatistics == null) {
                break missingId;
            }

            id = R.id.tvUserIcon;
            TextView tvUserIcon = ViewBindings.findChildViewById(rootView, id);
            if (tvUserIcon == null) {
                break missingId;
            }

            id = R.id.tvUserName;
            TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            id = R.id.tvWorkName;
            TextView tvWorkName = ViewBindings.findChildViewById(rootView, id);
            if (tvWorkName == null) {
                break missingId;
            }

            id = R.id.vCommon;
            LinearLayout vCommon = ViewBindings.findChildViewById(rootView, id);
            if (vCommon == null) {
                break missingId;
            }

            id = R.id.vStatistics;
            LinearLayout vStatistics = ViewBindings.findChildViewById(rootView, id);
            if (vStatistics == null) {
                break missingId;
            }

            id = R.id.vUser;
            LinearLayout vUser = ViewBindings.findChildViewById(rootView, id);
            if (vUser == null) {
                break missingId;
            }

            id = R.id.vWork;
            LinearLayout vWork = ViewBindings.findChildViewById(rootView, id);
            if (vWork == null) {
                break missingId;
            }

            // The cast of the root to LinearLayout comes last, after all eight children are
            // confirmed.
            return new MineHeaderBinding((LinearLayout) rootView, tvStatistics, tvUserIcon,
                    tvUserName, tvWorkName, vCommon, vStatistics, vUser, vWork);
        }
        // Example: a missing vWork produces "Missing required view with ID: " followed by the
        // package-qualified resource name of vWork.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
