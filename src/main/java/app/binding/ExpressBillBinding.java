/*
 * Binds the views of an express bill layout, rooted at a LinearLayout, to public final fields.
 * bind runs eleven id lookups in a fixed order, among them a RecyclerView, the app's
 * DeliveryLabelView and a nested ConstraintLayout section. It gives up at the first id it cannot
 * find. Only when all lookups succeed does it cast the root and call the constructor, whose stored
 * root getRoot later returns.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.fragment.delivery.DeliveryLabelView;

public final class ExpressBillBinding implements ViewBinding {
    /**
     * Holds the view passed to bind. The cast in bind means the layout root must be a
     * LinearLayout, otherwise ClassCastException is thrown after every child lookup has already
     * passed.
     */
    public final LinearLayout rootLayout;

    public final RecyclerView ralveRenList;

    public final ImageView expressLogo;

    /**
     * Typed as the app's own DeliveryLabelView. If the view with id labelView is another class,
     * the typed assignment in bind fails with ClassCastException rather than the missing-view
     * exception.
     */
    public final DeliveryLabelView labelView;

    public final TextView noRalveRen;

    public final TextView billCode;

    public final TextView express;

    public final TextView receiveAddress;

    public final TextView receiveManPhone;

    public final TextView receiveName;

    /**
     * Filled from the view with id vReceive, which bind requires to be a ConstraintLayout
     * somewhere under the LinearLayout root.
     */
    public final ConstraintLayout receiveLayout;

    public ExpressBillBinding(LinearLayout rootView, RecyclerView ralveRenList,
            ImageView expressLogo, DeliveryLabelView labelView, TextView noRalveRen,
            TextView billCode, TextView express, TextView receive, TextView receiveAddress,
            TextView receiveManPhone, TextView receiveName, ConstraintLayout receiveLayout) {
        this.rootLayout = rootView;
        this.ralveRenList = ralveRenList;
        this.expressLogo = expressLogo;
        this.labelView = labelView;
        this.noRalveRen = noRalveRen;
        this.billCode = billCode;
        this.express = express;
        this.receiveAddress = receiveAddress;
        this.receiveManPhone = receiveManPhone;
        this.receiveName = receiveName;
        this.receiveLayout = receiveLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static ExpressBillBinding bind(View rootView) {
        int id;
        // The labelled block gives every failed lookup a single exit path. Because id is updated
        // just before each lookup, the exception below always names the view that broke the chain,
        // for example tvBillCode when the logo and label are present but the bill code is not.
        missingId:
        {
            id = R.id.ralveRenRv;
            RecyclerView ralveRenList = ViewBindings.findChildViewById(rootView, id);
            if (ralveRenList == null) {
                break missingId;
            }

            id = R.id.ivExpressLogo;
            ImageView expressLogo = ViewBindings.findChildViewById(rootView, id);
            if (expressLogo == null) {
                break missingId;
            }

            id = R.id.labelView;
            DeliveryLabelView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = R.id.noRalveRenTv;
            TextView noRalveRen = ViewBindings.findChildViewById(rootView, id);
            if (noRalveRen == null) {
                break missingId;
            }

            id = R.id.tvBillCode;
            TextView billCode = ViewBindings.findChildViewById(rootView, id);
            if (billCode == null) {
                break missingId;
            }

            id = R.id.tvExpress;
            TextView express = ViewBindings.findChildViewById(rootView, id);
            if (express == null) {
                break missingId;
            }

            id = R.id.tvReceive;
            TextView receive = ViewBindings.findChildViewById(rootView, id);
            if (receive == null) {
                break missingId;
            }

            id = R.id.tvReceiveAddress;
            TextView receiveAddress = ViewBindings.findChildViewById(rootView, id);
            if (receiveAddress == null) {
                break missingId;
            }

            id = R.id.tvReceiveManPhone;
            TextView receiveManPhone = ViewBindings.findChildViewById(rootView, id);
            if (receiveManPhone == null) {
                break missingId;
            }

            id = R.id.tvReceiveName;
            TextView receiveName = ViewBindings.findChildViewById(rootView, id);
            if (receiveName == null) {
                break missingId;
            }

            id = R.id.vReceive;
            ConstraintLayout receiveLayout = ViewBindings.findChildViewById(rootView, id);
            if (receiveLayout == null) {
                break missingId;
            }

            // The arguments must follow the constructor's parameter order exactly. Many
            // neighbouring parameters share the TextView type, so a swapped pair would still
            // compile but would put the wrong view into a field.
            return new ExpressBillBinding((LinearLayout) rootView, ralveRenList,
                    expressLogo, labelView, noRalveRen,
                    billCode, express, receive,
                    receiveAddress, receiveManPhone, receiveName,
                    receiveLayout);
        }
        // Converts the failing id into its package:type/entry resource name for the message. The
        // exception type is NullPointerException even though the cause is a layout that lacks the
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
