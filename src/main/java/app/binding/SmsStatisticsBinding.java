/*
 * Binds an SMS statistics screen, rooted at a ConstraintLayout, that includes a list and several
 * count and action views. bind checks seventeen ids in a fixed order: a button, a search text,
 * four images, two LinearLayouts, a RecyclerView and eight TextViews. It throws at the first
 * absent id. Only when all are found does it cast the root and pass every view to the constructor.
 * getRoot then returns the stored root, alongside the public list and count fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

public final class SmsStatisticsBinding implements ViewBinding {
    /**
     * The screen root passed to bind. The cast in bind requires a ConstraintLayout and runs after
     * all seventeen lookups.
     */
    public final ConstraintLayout rootLayout;

    /**
     * Filled from id rv, the same id TitledListBinding uses. Each bind searches only under its own
     * root, so the two layouts resolve rv separately.
     */
    public final RecyclerView list;

    public final TextView countFail;

    public final TextView countSend;

    public final TextView countSuccess;

    public final TextView msgCount;

    /**
     * Takes every view bind looked up, in bind's lookup order, so any added lookup must also be
     * inserted at the matching position here.
     */
    public SmsStatisticsBinding(ConstraintLayout rootView, Button addMsg,
            TextView search, ImageView bg1, ImageView bg2,
            ImageView sendIcon, ImageView tempManage, LinearLayout statusCount,
            LinearLayout statusTitle, RecyclerView list, TextView countFail,
            TextView countSend, TextView countSuccess, TextView msgCount,
            TextView msgCountName, TextView msgResend, TextView msgSend,
            TextView tempManageText) {
        this.rootLayout = rootView;
        this.list = list;
        this.countFail = countFail;
        this.countSend = countSend;
        this.countSuccess = countSuccess;
        this.msgCount = msgCount;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static SmsStatisticsBinding bind(View rootView) {
        int id;
        // id is assigned before every lookup, so a break leaves it at the failing id. With
        // seventeen checks, only the first absent one is reported. For example, a layout lacking
        // iv_bg2 and tv_msg_send reports iv_bg2.
        missingId:
        {
            id = R.id.btn_msg_add;
            Button addMsg = ViewBindings.findChildViewById(rootView, id);
            if (addMsg == null) {
                break missingId;
            }

            // et_search is typed as TextView. An EditText under that id satisfies the assignment
            // because EditText extends TextView.
            id = R.id.et_search;
            TextView search = ViewBindings.findChildViewById(rootView, id);
            if (search == null) {
                break missingId;
            }

            id = R.id.iv_bg1;
            ImageView bg1 = ViewBindings.findChildViewById(rootView, id);
            if (bg1 == null) {
                break missingId;
            }

            id = R.id.iv_bg2;
            ImageView bg2 = ViewBindings.findChildViewById(rootView, id);
            if (bg2 == null) {
                break missingId;
            }

            id = R.id.iv_msg_send;
            ImageView sendIcon = ViewBindings.findChildViewById(rootView, id);
            if (sendIcon == null) {
                break missingId;
            }

            id = R.id.iv_temp_manage;
            ImageView tempManage = ViewBindings.findChildViewById(rootView, id);
            if (tempManage == null) {
                break missingId;
            }

            id = R.id.ll_status_count;
            LinearLayout statusCount = ViewBindings.findChildViewById(rootView, id);
            if (statusCount == null) {
                break missingId;
            }

            id = R.id.ll_status_title;
            LinearLayout statusTitle = ViewBindings.findChildViewById(rootView, id);
            if (statusTitle == null) {
                break missingId;
            }

            id = R.id.rv;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.tv_count_fail;
            TextView countFail = ViewBindings.findChildViewById(rootView, id);
            if (countFail == null) {
                break missingId;
            }

            id = R.id.tv_count_send;
            TextView countSend = ViewBindings.findChildViewById(rootView, id);
            if (countSend == null) {
                break missingId;
            }

            id = R.id.tv_count_success;
            TextView countSuccess = ViewBindings.findChildViewById(rootView, id);
            if (countSuccess == null) {
                break missingId;
            }

            id = R.id.tv_msg_count;
            TextView msgCount = ViewBindings.findChildViewById(rootView, id);
            if (msgCount == null) {
                break missingId;
            }

            id = R.id.tv_msg_count_name;
            TextView msgCountName = ViewBindings.findChildViewById(rootView, id);
            if (msgCountName == null) {
                break missingId;
            }

            id = R.id.tv_msg_resend;
            TextView msgResend = ViewBindings.findChildViewById(rootView, id);
            if (msgResend == null) {
                break missingId;
            }

            id = R.id.tv_msg_send;
            TextView msgSend = ViewBindings.findChildViewById(rootView, id);
            if (msgSend == null) {
                break missingId;
            }

            // tv_temp_manage is a different id from iv_temp_manage checked earlier, and both must
            // be present for bind to succeed.
            id = R.id.tv_temp_manage;
            TextView tempManageText = ViewBindings.findChildViewById(rootView, id);
            if (tempManageText == null) {
                break missingId;
            }

            // The eighteen arguments must line up by position with the constructor parameters.
            // Runs of neighbouring TextViews and ImageViews share types, so a swap inside a run
            // compiles but binds the wrong view.
            return new SmsStatisticsBinding((ConstraintLayout) rootView, addMsg, search,
                    bg1, bg2, sendIcon,
                    tempManage, statusCount, statusTitle,
                    list, countFail, countSend,
                    countSuccess, msgCount, msgCountName,
                    msgResend, msgSend, tempManageText);
        }
        // Converts the failing id into its package:type/entry name so the message identifies which
        // of the seventeen views is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
