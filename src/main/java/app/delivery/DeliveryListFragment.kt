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
import app.ext.getPixelsFor
import app.model.DeliveryItem
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany

class DeliveryListFragment : BaseDialogFragment() {
    var listType: Int = 0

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
                val item = this.getItem(position)

                this@DeliveryListFragment.setOnClickListener2(binding.getRoot()) { view: View? ->
                    val f = DeliveryDetailFragment()
                    f.setOrder(item)
                    f.showAsFragment()
                }
                // If there are no status codes, or no status matches, the icon falls back to
                // CourierCompany.OTHER.
                binding.icon.setImageResource(
                    (item.statusCodes?.let { kd.s_2.D(it) }?.let { findStatusByCode(it) }
                        ?: CourierCompany.OTHER).iconRes
                )

                binding.billCode.setText(item.billCode)

                if (!item.labels.isNullOrEmpty()) {
                    binding.label.setVisibility(View.VISIBLE)
                    val labels = item.labels!!.mapNotNull { it.text }
                    binding.label.setDeliveryLabel(labels)
                } else {
                    binding.label.setVisibility(View.GONE)
                }

                item.setViewType(this@DeliveryListFragment.listType)
                var text: String?
                if (item.status != null && item.status == 0) {
                    binding.isArrive.setVisibility(View.VISIBLE)
                    binding.receivePhone.setVisibility(View.VISIBLE)
                    binding.timeText.setVisibility(View.VISIBLE)
                    binding.timeText2.setVisibility(View.GONE)
                    text = item.scanTime?.format("MM-dd HH:mm")
                    binding.timeText.setText(text)
                } else if (item.status != null && item.status == 1) {
                    binding.isArrive.setVisibility(View.VISIBLE)
                    binding.receivePhone.setVisibility(View.VISIBLE)
                    binding.timeText.setVisibility(View.VISIBLE)
                    binding.timeText2.setVisibility(View.GONE)
                    text = item.tracks?.let { kd.s_2.E(it, 0) }?.time?.format("MM-dd HH:mm")
                    binding.timeText.setText(text)
                } else {
                    binding.isArrive.setVisibility(View.GONE)
                    binding.receivePhone.setVisibility(View.GONE)
                    binding.timeText.setVisibility(View.GONE)
                    binding.timeText2.setVisibility(View.VISIBLE)
                    text = item.scanTime?.format("最新扫描时间：MM-dd HH:mm")

                    binding.timeText2.setText(text)
                }

                // Contact details are shown only when the status is not 2 and the contact has at
                // least one of name, phone or address. The texts come from receiveName,
                // receivePhone and receiveAddress, not from the contact itself.
                if (!(item.status != null && item.status == 2)
                    && (item.contact != null) && ((!item.contact!!.name.isNullOrEmpty()
                            || !item.contact!!.phone.isNullOrEmpty()
                            || !item.contact!!.address.isNullOrEmpty()))
                ) {
                    binding.tvReceiveManName.setVisibility(View.VISIBLE)
                    binding.tvReceiveManPhone.setVisibility(View.VISIBLE)
                    binding.tvReceiveManAddress.setVisibility(View.VISIBLE)

                    val sb = kitInstance.getResourceKit().coloredText("收件人：",
                            getPixelsFor(R.color.color_999999))
                    kitInstance.getResourceKit()
                        .appendColoredText(sb, item.receiveName, getPixelsFor(R.color.color_666666))
                    binding.tvReceiveManName.setText(sb)
                    binding.tvReceiveManPhone.setText(item.receivePhone)

                    this@DeliveryListFragment.setOnClickListener2<View?>(
                        binding.tvReceiveManPhone,
                        View.OnClickListener { view: View? ->
                            val f = DeliveryCallFragment()
                            f.setParcel(item)
                            f.showAsDialogAuto()
                        })

                    // The address row is checked again on its own, so a contact with a name but no
                    // address still hides the empty address line.
                    val address = item.receiveAddress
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

                binding.checkBox.setChecked(item.isChecked)

                // Each bind re-registers the checkbox listener on this holder's view, so the
                // handler always acts on the item bound most recently. A debounce of 0 lets rapid
                // toggles all reach it.
                this@DeliveryListFragment.delegate.setDebouncedClickListeners(
                    listOf(binding.checkBox),
                    0
                ) { view: View? ->
                    if (view === binding.checkBox) {
                        // The item's flag is copied from the checkbox after the click, so
                        // selectedItems follows what the user sees. A second add of the same item
                        // without a remove in between would count it twice.
                        item.setChecked(binding.checkBox.isChecked)
                        if (item.isChecked) {
                            this@DeliveryListFragment.selectedItems.add(item)
                        } else {
                            this@DeliveryListFragment.selectedItems.remove(item)
                        }
                        this@DeliveryListFragment.viewBinding.checkBox.setText("已选(" + this@DeliveryListFragment.selectedItems.size + ")")
                        // The header checkbox turns on only when every adapter row is selected.
                        // For example, 3 selected out of 3 rows shows "全选(3)", and 2 of 3 keeps
                        // "已选(2)".
                        this@DeliveryListFragment.viewBinding.checkBox.setChecked(this@DeliveryListFragment.selectedItems.size == this.getItemCount())
                        if (this@DeliveryListFragment.viewBinding.checkBox.isChecked) {
                            this@DeliveryListFragment.viewBinding.checkBox.setText("全选(" + this.getItemCount() + ")")
                        } else if (this@DeliveryListFragment.selectedItems.isEmpty()) {
                            this@DeliveryListFragment.viewBinding.checkBox.setText("全选")
                        }
                    }
                }

                this@DeliveryListFragment.setOnClickListeners<View?>(
                    listOf(
                        binding.isArrive,
                        binding.receivePhone
                    ), View.OnClickListener { view: View? ->
                        if (view === binding.isArrive) {
                            AppManager.getInstance().getNetwork()
                                .problem(this@DeliveryListFragment.fragment,
                                    listOf(item))
                        } else if (view === binding.receivePhone) {
                            AppManager.getInstance().getNetwork()
                                .sign(this@DeliveryListFragment.fragment,
                                    listOf(item))
                        }
                    })

                // An empty or null smsStatuses list hides the status row. Otherwise the green
                // "sent" look is applied first as a default, and the code from kd.s_2.C may then
                // replace it.
                if (!item.smsStatuses.orEmpty().isEmpty()) {
                    binding.rlStatus.setVisibility(View.VISIBLE)
                    binding.statusIcon.setImageResource(R.drawable.ic_sms_status)
                    binding.statusIcon.setImageTintList(this@DeliveryListFragment.getResources()
                        .getColorStateList(R.color.color_green))
                    binding.sign.setText("发送成功")
                    binding.sign.setTextColor(this@DeliveryListFragment.getColor(R.color.color_green))
                    var status = item.smsStatuses?.let { kd.s_2.C(it) }
                    // Code 0 shows as sent, 3 as failed, and any other value, including null, as
                    // still sending.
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

    private lateinit var viewBinding: DeliveryListBinding

    override fun onInitView() {
        super.onInitView()

        viewBinding = DeliveryListBinding.bind(requireView())
        delegate.initRecyclerView(viewBinding.deliveryList)
        viewBinding.deliveryList.setAdapter(adapter)
        // List types 0 and 1 only hide the dispatch button; any other type hides the whole bottom bar
        if (this.listType == 0 || this.listType == 1) {
            viewBinding.deliveryButton.setVisibility(View.GONE)
        } else {
            viewBinding.bottomLayout.setVisibility(View.GONE)
        }
        AppManager.getInstance().getNetwork().getList(this.listType)
            .observe(this) { list ->
                selectedItems.clear()
                setSelectionCount(0)
                viewBinding.checkBox.setText("全选")
                viewBinding.checkBox.setChecked(false)
                if (list != null && !list.isEmpty()) {
                    // Incoming items are cleared of any stale checked flag, so row checkboxes
                    // start unticked to match the empty selection.
                    for (p in list) {
                        p.setChecked(false)
                    }
                    setSelectionCount(list.size)
                    adapter.setData(list)
                    viewBinding.deliveryList.setVisibility(View.VISIBLE)
                    viewBinding.noDataText.setVisibility(View.GONE)
                } else {
                    // A null or empty list is still passed to the adapter so that old rows are
                    // dropped.
                    adapter.setData(list)
                    viewBinding.deliveryList.setVisibility(View.GONE)
                    viewBinding.noDataText.setVisibility(View.VISIBLE)
                }
            }

        viewBinding.checkBox.setOnClickListener(View.OnClickListener { view: View? ->
            selectedItems.clear()
            if (viewBinding.checkBox.isChecked()) {
                selectedItems.addAll(adapter.getData())
                viewBinding.checkBox.setText("全选(" + selectedItems.size + ")")
            } else {
                viewBinding.checkBox.setText("全选")
            }
            // Each item flag is set to match the header checkbox, and the adapter is then
            // refreshed so that visible rows pick up the change.
            for (i in adapter.getData()) {
                i.setChecked(viewBinding.checkBox.isChecked())
            }
            adapter.notifyChanged()
        })
        setOnClickListeners<Button?>(
            listOf<Button?>(
                viewBinding.problemButton,
                viewBinding.signButton, viewBinding.deliveryButton,
                viewBinding.smsButton
            ),
            View.OnClickListener { view: View? ->
                var p: ((Fragment, List<DeliveryItem>) -> Unit)? = null
                if (view === viewBinding.problemButton) {
                    p = AppManager.getInstance().getNetwork()::problem
                } else if (view === viewBinding.signButton) {
                    p = AppManager.getInstance().getNetwork()::sign
                } else if (view === viewBinding.deliveryButton) {
                    p = AppManager.getInstance().getNetwork()::dispatch
                } else if (view === viewBinding.smsButton) {
                    p = PrintAction
                }

                if (p != null) {
                    runWithSelection(p)
                }
            })
    }

    /**
     * An empty selection only shows a prompt and never calls the action.
     */
    private fun runWithSelection(p: (Fragment, List<DeliveryItem>) -> Unit) {
        if (selectedItems.isEmpty()) {
            setStatusText("请选择提交包裹")
            return
        }
        // The live selectedItems list is passed in, not a copy, so later selection changes can be
        // seen through that list.
        p(fragment, selectedItems)
    }

    private fun setSelectionCount(i: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout id is passed to setTheme, and onInitView binds DeliveryListBinding to the
        // view this produces.
        this.setTheme(R.layout.delivery_list)
    }

    /**
     * The SMS button prints the given items through the sync helper, and the fragment argument is
     * not used.
     */
    private object PrintAction : (Fragment, List<DeliveryItem>) -> Unit {
        override fun invoke(fragment: Fragment, list: List<DeliveryItem>) {
            AppManager.getInstance().createSyncHelper().print(list)
        }
    }
}
