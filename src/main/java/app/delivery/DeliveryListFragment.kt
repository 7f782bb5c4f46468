/*
 * Shows one tab of parcels as a selectable list and sends the chosen parcels to sign, delivery,
 * dispatch or SMS actions. listType must be set before onInitView runs, because it picks which tab
 * list is observed from the network layer, how each row shows its time and recipient, and which
 * bottom buttons stay visible. The adapter binds each DeliveryItem row and wires row taps to the
 * detail, call and single-parcel sign or delivery dialogs. Row checkboxes and the header checkbox
 * both edit selectedItems and each item's confirmed flag, and every list the observer delivers
 * resets that selection. Bottom buttons pass selectedItems through runWithSelection, which turns
 * away an empty selection.
 */
package app.delivery

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.binding.DeliveryItemBinding
import app.binding.DeliveryListBinding
import app.ext.findStatusByCode
import app.ext.formatDate
import app.ext.getPixelsFor
import sign.query.DeliveryItem
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany

class DeliveryListFragment : BaseDialogFragment() {
    /**
     * Tab selector: 0 is the pending list, 1 the problem list, and any other value takes the third
     * layout, with no action buttons on the rows and the scan time in the second time field.
     */
    var listType: Int = 0

    /**
     * Parcels the user has ticked, shared by the row checkbox listener, the header checkbox, the
     * list observer (which clears it) and runWithSelection (which hands it to the chosen action).
     */
    val selectedItems: ArrayList<DeliveryItem> = ArrayList<DeliveryItem>()

    private val adapter: BaseRecyclerAdapter<DeliveryItem> =
        object : BaseRecyclerAdapter<DeliveryItem>(R.layout.delivery_list_item) {
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val binding: DeliveryItemBinding =
                    holder.binding<DeliveryItemBinding>(BaseViewHolder.Inflator { view: View? ->
                        DeliveryItemBinding.bind(
                            view!!
                        )
                    })
                // The row click, the action buttons and the checkbox listener all capture this
                // item, so every listener set below acts on the parcel of the current bind.
                val item = this.getItem(position)

                // Tapping anywhere on the row opens the detail screen for this parcel.
                this@DeliveryListFragment.setOnClickListener(binding.getRoot()) { view: View? ->
                    val f = DeliveryDetailFragment()
                    f.order = item
                    f.showAsFragment()
                }
                // The icon comes from the first courier type code; if the list is null or empty,
                // or the lookup gives null, the OTHER company icon is used.
                binding.icon.setImageResource(
                    (item.getCorpTypeList()?.firstOrNull()?.findStatusByCode()
                        ?: CourierCompany.OTHER).iconRes
                )

                binding.billCode.setText(item.getBillCode())

                // The label row appears only when interceptList has entries, and entries whose
                // text is null are dropped before display.
                if (!item.interceptList.isNullOrEmpty()) {
                    binding.label.setVisibility(View.VISIBLE)
                    val labels = item.interceptList!!.mapNotNull { it.text }
                    binding.label.setDeliveryLabel(labels)
                } else {
                    binding.label.setVisibility(View.GONE)
                }

                // The item's stateFlag is overwritten with the list's type on every bind, so the
                // branches below follow the tab and not any flag the item arrived with.
                item.stateFlag = this@DeliveryListFragment.listType
                var text: String?
                if (item.stateFlag == 0) {
                    binding.isArrive.setVisibility(View.VISIBLE)
                    binding.receivePhone.setVisibility(View.VISIBLE)
                    binding.timeText.setVisibility(View.VISIBLE)
                    binding.timeText2.setVisibility(View.GONE)
                    text = item.scanTime.formatDate("MM-dd HH:mm")
                    binding.timeText.setText(text)
                } else if (item.stateFlag == 1) {
                    binding.isArrive.setVisibility(View.VISIBLE)
                    binding.receivePhone.setVisibility(View.VISIBLE)
                    binding.timeText.setVisibility(View.VISIBLE)
                    binding.timeText2.setVisibility(View.GONE)
                    // Problem-list rows show the scan time of the first problem record, and the
                    // safe call keeps a null or empty problems list from throwing.
                    text = item.problems?.getOrNull(0)?.scanTime.formatDate("MM-dd HH:mm")
                    binding.timeText.setText(text)
                } else {
                    binding.isArrive.setVisibility(View.GONE)
                    binding.receivePhone.setVisibility(View.GONE)
                    binding.timeText.setVisibility(View.GONE)
                    binding.timeText2.setVisibility(View.VISIBLE)
                    text = item.scanTime.formatDate("最新扫描时间：MM-dd HH:mm")

                    binding.timeText2.setText(text)
                }

                // Recipient rows appear only outside type 2 and only when the waybill info has at
                // least one of name, mobile or address. For example, a waybill with a name but no
                // address shows the name and phone rows, and the address check below then hides
                // the address row.
                if (!(item.stateFlag == 2)
                    && (item.getWaybillInfo() != null) && ((!item.getWaybillInfo()!!.name.isNullOrEmpty()
                            || !item.getWaybillInfo()!!.mobile.isNullOrEmpty()
                            || !item.getWaybillInfo()!!.address.isNullOrEmpty()))
                ) {
                    binding.tvReceiveManName.setVisibility(View.VISIBLE)
                    binding.tvReceiveManPhone.setVisibility(View.VISIBLE)
                    binding.tvReceiveManAddress.setVisibility(View.VISIBLE)

                    // Builds the name text in two colours: the grey prefix, then waybillText in a
                    // darker grey.
                    val sb = kitInstance.getResourceKit().createColored("收件人：",
                            R.color.color_999999.getPixelsFor())
                    kitInstance.getResourceKit()
                        .appendColored(sb, item.waybillText, R.color.color_666666.getPixelsFor())
                    binding.tvReceiveManName.setText(sb)
                    binding.tvReceiveManPhone.setText(item.getWaybillInfo()?.mobile)

                    // Tapping the phone number opens the call dialog for this parcel.
                    this@DeliveryListFragment.setOnClickListener(
                        binding.tvReceiveManPhone,
                        View.OnClickListener { view: View? ->
                            val f = DeliveryCallFragment()
                            f.parcel = item
                            f.showAsDialogAuto()
                        })

                    val address = item.getWaybillInfo()?.address
                    binding.tvReceiveManAddress.setText(address)
                    if (!address.isNullOrEmpty()) {
                        binding.tvReceiveManAddress.setVisibility(View.VISIBLE)
                    } else {
                        binding.tvReceiveManAddress.setVisibility(View.GONE)
                    }
                } else {
                    binding.tvReceiveManName.setVisibility(View.GONE)
                    binding.tvReceiveManPhone.setVisibility(View.GONE)
                    binding.tvReceiveManAddress.setVisibility(View.GONE)
                }

                // The checkbox is set from isConfirmed before the listener is attached, so
                // rebinding a recycled row shows this parcel's own state.
                binding.checkBox.setChecked(item.isConfirmed)

                this@DeliveryListFragment.delegate.setDebouncedClickListeners(
                    listOf(binding.checkBox),
                    0
                ) { view: View? ->
                    if (view === binding.checkBox) {
                        // The confirmed flag follows the box, and the parcel joins or leaves
                        // selectedItems to match.
                        item.setConfirmed(binding.checkBox.isChecked)
                        if (item.isConfirmed) {
                            this@DeliveryListFragment.selectedItems.add(item)
                        } else {
                            this@DeliveryListFragment.selectedItems.remove(item)
                        }
                        this@DeliveryListFragment.viewBinding.checkBox.setText("已选(" + this@DeliveryListFragment.selectedItems.size + ")")
                        // The header checkbox becomes checked only when every row is selected.
                        // With 5 rows, selecting 3 leaves it unchecked with the selected label and
                        // a count of 3; selecting all 5 checks it and shows the select-all label
                        // with 5; clearing the last one brings back the plain select-all label.
                        this@DeliveryListFragment.viewBinding.checkBox.setChecked(this@DeliveryListFragment.selectedItems.size == this.getItemCount())
                        if (this@DeliveryListFragment.viewBinding.checkBox.isChecked) {
                            this@DeliveryListFragment.viewBinding.checkBox.setText("全选(" + this.getItemCount() + ")")
                        } else if (this@DeliveryListFragment.selectedItems.isEmpty()) {
                            this@DeliveryListFragment.viewBinding.checkBox.setText("全选")
                        }
                    }
                }

                // These per-row buttons act on this single parcel, wrapped in a one-element list
                // for the same dialogs the bottom bar uses.
                this@DeliveryListFragment.setOnClickListeners(
                    listOf(
                        binding.isArrive,
                        binding.receivePhone
                    ), View.OnClickListener { view: View? ->
                        if (view === binding.isArrive) {
                            AppManager.getInstance().network
                                .showSignDialog(this@DeliveryListFragment,
                                    listOf(item))
                        } else if (view === binding.receivePhone) {
                            AppManager.getInstance().network
                                .showDeliveryDialog(this@DeliveryListFragment,
                                    listOf(item))
                        }
                    })

                // An empty or null smsStatuses list hides the status row. Otherwise the green
                // "sent" look is applied first as a default, and the first record's code may then
                // replace it.
                if (!item.smsRecords.orEmpty().isEmpty()) {
                    binding.rlStatus.setVisibility(View.VISIBLE)
                    binding.statusIcon.setImageResource(R.drawable.ic_sms_status)
                    binding.statusIcon.setImageTintList(this@DeliveryListFragment.getResources()
                        .getColorStateList(R.color.color_green))
                    binding.sign.setText("发送成功")
                    binding.sign.setTextColor(this@DeliveryListFragment.getColor(R.color.color_green))
                    // Only the first record decides the status. A first record of 0 stays green, 3
                    // turns red, and any other value turns orange.
                    var status = item.smsRecords?.first()
                    if (status != null && status == 0) {
                        binding.statusIcon.setImageTintList(this@DeliveryListFragment.getResources()
                            .getColorStateList(R.color.color_green))
                        binding.sign.setText("发送成功")
                        binding.sign.setTextColor(this@DeliveryListFragment.getColor(R.color.color_green))
                    } else if (status != null && status == 3) {
                        binding.statusIcon.setImageTintList(this@DeliveryListFragment.getResources()
                            .getColorStateList(R.color.color_red))
                        binding.sign.setText("发送失败")
                        binding.sign.setTextColor(this@DeliveryListFragment.getColor(R.color.color_red))
                    } else {
                        binding.statusIcon.setImageTintList(this@DeliveryListFragment.getResources()
                            .getColorStateList(R.color.color_orange))
                        binding.sign.setText("发送中")
                        binding.sign.setTextColor(this@DeliveryListFragment.getColor(R.color.color_orange))
                    }
                } else {
                    binding.rlStatus.setVisibility(View.GONE)
                }
            }
        }

    /**
     * Assigned in onInitView; the row listeners that read it can only fire after the adapter is
     * attached there.
     */
    private lateinit var viewBinding: DeliveryListBinding

    override fun onInitView() {
        super.onInitView()

        // requireView needs the view to exist, so the binding can only be made from this point in
        // the lifecycle.
        viewBinding = DeliveryListBinding.bind(requireView())
        delegate.initRecyclerView(viewBinding.deliveryList)
        viewBinding.deliveryList.setAdapter(adapter)
        // The pending list (type 0) keeps every button; the problem list hides dispatch, and the
        // signed list hides the whole bottom bar
        if (this.listType == 1) {
            viewBinding.deliveryButton.setVisibility(View.GONE)
        } else if (this.listType != 0) {
            viewBinding.bottomLayout.setVisibility(View.GONE)
        }
        // Each list the observer receives throws away the old selection and unticks every parcel,
        // so selections never carry over from a previous list.
        AppManager.getInstance().network.getTabList(this.listType)
            .observe(this) { list ->
                selectedItems.clear()
                setSelectionCount(0)
                viewBinding.checkBox.setText("全选")
                viewBinding.checkBox.setChecked(false)
                if (list != null && !list.isEmpty()) {
                    for (p in list) {
                        p.setConfirmed(false)
                    }
                    setSelectionCount(list.size)
                    adapter.setData(list)
                    viewBinding.deliveryList.setVisibility(View.VISIBLE)
                    viewBinding.noDataText.setVisibility(View.GONE)
                } else {
                    // A null or empty list is still handed to the adapter, so rows from an earlier
                    // list are replaced, and the empty-state text is shown.
                    adapter.setData(list)
                    viewBinding.deliveryList.setVisibility(View.GONE)
                    viewBinding.noDataText.setVisibility(View.VISIBLE)
                }
            }

        // Header checkbox: rebuilds selectedItems as either every parcel or none, sets each
        // parcel's confirmed flag to match, then notifies the adapter so the visible row
        // checkboxes are rebound to the new flags.
        viewBinding.checkBox.setOnClickListener(View.OnClickListener { view: View? ->
            selectedItems.clear()
            if (viewBinding.checkBox.isChecked()) {
                selectedItems.addAll(adapter.dataList)
                viewBinding.checkBox.setText("全选(" + selectedItems.size + ")")
            } else {
                viewBinding.checkBox.setText("全选")
            }
            for (i in adapter.dataList) {
                i.setConfirmed(viewBinding.checkBox.isChecked())
            }
            adapter.notifyChanged()
        })
        // Each bottom button picks an action with the same (Fragment, List) shape. The problem
        // button maps to showSignDialog, the sign button to showDeliveryDialog, the delivery
        // button to showDispatchDialog, and the SMS button to PrintAction.
        setOnClickListeners(
            listOf<Button?>(
                viewBinding.problemButton,
                viewBinding.signButton, viewBinding.deliveryButton,
                viewBinding.smsButton
            ),
            View.OnClickListener { view: View? ->
                var p: ((Fragment, List<DeliveryItem>) -> Unit)? = null
                if (view === viewBinding.problemButton) {
                    p = AppManager.getInstance().network::showSignDialog
                } else if (view === viewBinding.signButton) {
                    p = AppManager.getInstance().network::showDeliveryDialog
                } else if (view === viewBinding.deliveryButton) {
                    p = AppManager.getInstance().network::showDispatchDialog
                } else if (view === viewBinding.smsButton) {
                    p = PrintAction
                }

                if (p != null) {
                    runWithSelection(p)
                }
            })
    }

    /**
     * Runs the action on the current selection, or shows a status message and does nothing when no
     * parcel is selected.
     */
    private fun runWithSelection(p: (Fragment, List<DeliveryItem>) -> Unit) {
        if (selectedItems.isEmpty()) {
            setStatusText("请选择提交包裹")
            return
        }
        p(this, selectedItems)
    }

    private fun setSelectionCount(i: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the layout that onInitView later binds as DeliveryListBinding; in the Fragment
        // lifecycle onCreate runs before the view is created.
        this.setLayoutId(R.layout.delivery_list)
    }

    /**
     * The SMS button hands the given items to the sync helper's send screen, and the fragment
     * argument is not used.
     */
    private object PrintAction : (Fragment, List<DeliveryItem>) -> Unit {
        override fun invoke(fragment: Fragment, list: List<DeliveryItem>) {
            AppManager.getInstance().createSmsRepository().createRecordsAndSend(list)
        }
    }
}
