/*
 * Shows a scanned item as a short, non-cancelable dialog pinned just above the item's on-screen
 * position, then closes it on its own after two seconds. The caller must set viewModel before the
 * view is built, or the dialog dismisses itself at once. A Runnable on the shared handler does the
 * timed close; pressing edit removes it and opens PhoneNumEditFragment instead. Both paths post
 * true to the caller and dismiss, and an edit copies the edited record back into the model's
 * location.
 */
package app.sms

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import app.base.BaseDialogFragment
import app.binding.BillItemBinding
import com.gp.android.prirobex.R
import courier.CourierCompany
import app.ext.getPixelSize
import app.model.SmsRecord
import app.scan.model.BaseScanRecord
import app.sms2.PhoneNumEditFragment

class ScanPreviewFragment : BaseDialogFragment() {
    var viewModel: BaseScanRecord<*>? = null
    /**
     * Shared by the timer and the edit button, so that removeCallbacks can find and cancel exactly
     * this task.
     */
    private val dismissTask = Runnable {
        postResultToSelf(true)
        dismissFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.scan_sms_preview)
    }

    override fun onInitView() {
        super.onInitView()
        if (viewModel == null) {
            dismissFragment()
            return
        }
        setCancelable(false)
        val binding = BillItemBinding.bind(requireView())
        // The row's height is set before the window offset below is computed, because that offset
        // reads this height.
        binding.root.layoutParams.height = 128.getPixelSize()
        binding.root.requestLayout()

        viewModel!!.let { model ->
            // Place the dialog right above the scanned item's position
            dialog?.window?.let { window ->
                val layoutParams = window.attributes
                layoutParams.gravity = Gravity.TOP or Gravity.START
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Moves the window up by the row height from the item's position; for example,
                // position 900 with a height of 256 pixels gives y = 644.
                layoutParams.y = model.position - binding.root.layoutParams.height
                window.attributes = layoutParams
            }
            setOnClickListeners(listOf(binding.tvEdit)) {
                // Stops the two-second close so the dialog stays open while the number is being
                // edited.
                handler.removeCallbacks(dismissTask)
                val fragment = PhoneNumEditFragment()
                // With no location, the editor works on a fresh SmsRecord, which the callback then
                // stores as the model's location.
                fragment.model = viewModel?.location ?: SmsRecord()
                fragment.numVisible = viewModel?.location?.templateSource?.hasOnlyNumberParam() ?: false
                // A null result leaves the location unchanged, but the preview still reports true
                // and closes.
                fragment.addCallback<PhoneNumEditFragment?> {
                    if (it != null) {
                        viewModel?.location = it.model
                    }
                    postResultToSelf(true)
                    dismissFragment()
                }.showAsDialogAuto()
            }

            // Links the record to the item before the SMS text below is built from that record.
            model.location?.owner = model.item

            binding.tvSms.text =
                "${viewModel?.location?.sequence?.fullId}  ${viewModel?.location?.templateSource?.templateContent ?: ""}"

            // Items with no courier fall back to the OTHER icon.
            binding.ivIcon.setImageResource((model.item ?: CourierCompany.OTHER).iconRes)
            binding.tvBillCode.text = model.billCode
            binding.ivImage.setImageBitmap(model.listener?.bitmap)
            binding.tvPhone.text = model.listener?.telContent
            binding.ivPhone.setImageBitmap(model.listener?.telBitmap)
        }
        // Closes the preview automatically unless editing starts first
        handler.postDelayed(dismissTask, 2000)
    }
}
