/*
 * Shows one delivery item in a dialog: a courier icon, the bill code, the signing status, the
 * recipient block, the labels, and the action buttons. onCreate sets the layout, and onInitView
 * binds it and fills every view from `order`. `order` must be set before the view is initialised,
 * because a null order returns right after binding, leaving the views unfilled and no click
 * listeners attached. While the views are filled, `canHideOthers` records whether any recipient or
 * label content was shown. When none was, an empty placeholder is shown. Clicks go to
 * copyOrderNumber, showDeliveryTimeDialog or onActionClick.
 */
package app.delivery

import app.base.BaseDialogFragment
import app.ext.findStatusByCode
import sign.query.DeliveryItem
import com.gp.android.prirobex.core.AppManager

internal class DeliveryDetailFragment : BaseDialogFragment() {

    internal lateinit var viewBinding: app.binding.DeliveryDetailBinding
    internal var order: DeliveryItem? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(com.gp.android.prirobex.R.layout.delivery_detail)
    }

    override fun onInitView() {
        super.onInitView()

        setTitle("单号详情")

        viewBinding = app.binding.DeliveryDetailBinding.bind(requireView())
        val order = order ?: return
        // Takes the first corp-type code and looks it up with findStatusByCode. It falls back to
        // OTHER when the list is null or empty or the lookup gives null.
        val corpType = order.getCorpTypeList()?.firstOrNull()?.findStatusByCode() ?: courier.CourierCompany.OTHER
        viewBinding.ivIcon.setImageResource(corpType.iconRes)
        viewBinding.tvBillCode.text = order.getBillCode()
        setOnClickListener(viewBinding.tvBillCode) { v -> copyOrderNumber(order, v) }

        var canHideOthers = true

        // status 2 means the parcel has been signed for
        viewBinding.tvStatus.text = if (order.stateFlag == 2) {
            // A signed item hides the action bar with INVISIBLE, not GONE, so the bar keeps its
            // layout space.
            viewBinding.vButton.visibility = android.view.View.INVISIBLE
            "已签收"
        } else {
            "派件中"
        }

        val address = order.getWaybillInfo()
        // The recipient block is hidden only when the info is null or all three fields are empty.
        // For example, a name with a null mobile and a null address still shows the block.
        val isManEmpty = address == null || (address.name.isNullOrEmpty() && address.mobile.isNullOrEmpty() && address.address.isNullOrEmpty())
        if (!isManEmpty) {
            canHideOthers = false
            viewBinding.tvReceiveManNameAndPhone.text = "${order.waybillText}    ${address.mobile}"
            val receiveManAddress = address.address
            viewBinding.tvReceiveManAddress.text = receiveManAddress
            // The address row hides itself when the address is empty, even though the rest of the
            // recipient block stays visible.
            viewBinding.tvReceiveManAddress.visibility = if (receiveManAddress.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE

            setOnClickListener(viewBinding.tvReceiveManNameAndPhone) { v -> showDeliveryTimeDialog(v) }
        } else {
            viewBinding.vReceiveMan.visibility = android.view.View.GONE
            viewBinding.vReceiveManDivider.visibility = android.view.View.GONE

            viewBinding.tvReceiveManAddress.visibility = android.view.View.GONE
            viewBinding.vReceiveManAddressDivider.visibility = android.view.View.GONE
        }

        // Labels without a description go into the label bar, the others get a row of their own
        val useStatus = mutableListOf<String>()
        // Each label goes one of two ways. A blank or null description with a non-empty name goes
        // to the label bar. A non-blank description with a non-empty name gets its own row. A
        // label with an empty name is dropped. For example, name A with description " " goes to
        // the bar, and name B with description x goes to a row.
        order.interceptList?.forEach { label ->
            var isSymbol = false
            val labelReason = label.description
            if (labelReason == null || labelReason.isBlank()) {
                val labelTag = label.name
                if (!labelTag.isNullOrEmpty()) {
                    useStatus += labelTag
                    isSymbol = true
                    canHideOthers = false
                }
            }

            if (!isSymbol) {
                val labelTag = label.name
                if (!labelTag.isNullOrEmpty()) {
                    canHideOthers = false

                    // `return@forEach` only skips this one label, not the rest of the loop.
                    val tag = label.name ?: return@forEach
                    val binding = app.binding.DeliveryTagBinding.inflate(layoutInflater)
                    this@DeliveryDetailFragment.viewBinding.vTags.addView(binding.root)
                    binding.tvTag.text = tag
                    binding.tvTagReason.text = label.description
                }
            }
        }
        viewBinding.vLabel.setDeliveryLabel(useStatus)
        // The label bar and its divider are shown only when at least one label went to the bar.
        viewBinding.vLabel.visibility = if (useStatus.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        viewBinding.vLabelDivider.visibility = if (useStatus.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE

        // This stays true only when both the recipient block and every label were skipped.
        if (canHideOthers) {
            val empty = viewBinding.vEmpty
            empty.setEmptyText("暂无其他信息")
            empty.visibility = android.view.View.VISIBLE
        }

        // All four action views share one listener, and onActionClick tells them apart by view
        // identity.
        setOnClickListeners(listOf(viewBinding.tvTrack, viewBinding.btnProblem, viewBinding.btnSign, viewBinding.btnSms)) { v -> onActionClick(order, v) }
    }

    private fun copyOrderNumber(order: DeliveryItem, view: android.view.View) {
        kitInstance.deviceInfo.copyToClipboard(order.getBillCode())
        setStatusText("单号已复制")
    }

    private fun showDeliveryTimeDialog(view: android.view.View) {
        app.delivery.DeliveryCallFragment().also {
            it.parcel = this.order
        }.showAsDialogAuto()
    }

    private fun onActionClick(order: DeliveryItem, view: android.view.View) {
        when (view) {
            // Tracking reads the bill code and corp type from the field, with no fallback to
            // OTHER, so the corp type may be null.
            viewBinding.tvTrack -> app.query.OrderQueryFragment().also {
                it.billCode = this.order?.getBillCode()
                it.corpType = this.order?.getCorpTypeList()?.firstOrNull()?.findStatusByCode()
            }.showInContext(activity)
            // The `!!` relies on the listener being attached only after `order` was checked
            // non-null in onInitView.
            viewBinding.btnProblem -> AppManager.getInstance().network.showSignDialog(asFragment(), listOf(this.order!!))
            viewBinding.btnSign -> AppManager.getInstance().network.showDeliveryDialog(asFragment(), listOf(this.order!!))
            viewBinding.btnSms -> AppManager.getInstance().createSmsRepository().createRecordsAndSend(listOf(order))
        }
    }
}
