/*
 * Shows a bottom dialog for picking a day range, either today or the last three days. A tap stores
 * the choice in `dayRange` and `dayLabel`, posts this fragment itself as the result through
 * postResultByUuid, and then dismisses, so the receiver reads both fields from the posted
 * fragment.
 */
package app.delivery

import app.base.BaseDialogFragment

internal class DeliveryTimeFragment : BaseDialogFragment() {

    /**
     * The defaults match the today option.
     */
    var dayRange: Int = 1
    var dayLabel: String = "今天"

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(com.gp.android.prirobex.R.layout.delivery_time)
    }

    override fun onInitView() {
        super.onInitView()

        setOnClickListeners(
            listOf(
                view?.findViewById<android.widget.TextView>(app.scan.ViewIds.tvToday),
                view?.findViewById<android.widget.TextView>(app.scan.ViewIds.tvLastThreeDays),
            )
        ) {
            // The tapped view is matched by looking up each id again.
            when (it) {
                view?.findViewById<android.view.View>(app.scan.ViewIds.tvToday) -> {
                    dayRange = 1
                    dayLabel = "今天"
                }

                view?.findViewById<android.view.View>(app.scan.ViewIds.tvLastThreeDays) -> {
                    dayRange = 3
                    dayLabel = "近三天"
                }
            }
            // The result is posted after the fields are set, so the receiver sees the new values.
            postResultByUuid(this)
            dismissFragment()
        }
    }

    override fun onStart() {
        super.onStart()

        // The dialog window exists by onStart. It is anchored to the bottom at full width, and a
        // null window makes these steps no-ops.
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = android.view.Gravity.BOTTOM
        params?.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
