/*
 * A dialog that edits one SmsRecord's recipient phone and sequence number, with an embedded
 * SmsNumSelectFragment that is seeded from model.sequence. onInitView reads the public flags and
 * model once, so callers must set them before the view is built. OK validates the phone when its
 * row is shown, writes the phone and sequence back into model, may advance and save the number
 * state, sets sent and dismisses. onPause saves numFragment.smsNum when cbChecked is false, and
 * onStop posts either this fragment or null as the result, depending on sent.
 */
package app.sms2

import android.os.Bundle
import android.view.View
import app.base.BaseDialogFragment
import app.binding.PhoneInputBinding2
import app.ext.getIconDrawable
import app.ext.isMobileNumber
import app.model.SmsRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany

class PhoneNumEditFragment : BaseDialogFragment() {
    /**
     * These three flags are only read when the view is built and inside the click handler, so
     * changing them afterwards does not update what is already shown.
     */
    var numVisible = false
    var phoneVisible = true
    var cbChecked = false
    var model = SmsRecord()
    /**
     * Only a successful OK press sets this, and onStop uses it to pick which result to post.
     */
    var sent = false

    private lateinit var numFragment: SmsNumSelectFragment

    private lateinit var binding: PhoneInputBinding2

    override fun onInitView() {
        super.onInitView();
        val bestFragment = kitInstance.resourceKit
        bestFragment.setDialogGravity(dialog, 17)
        // The child is flagged as loaded before it is attached below, and it is kept in
        // numFragment so OK, scan and onPause all read the same smsNum.
        val fragment = SmsNumSelectFragment().withSmsNum(model.sequence)
        fragment.loaded = true;
        numFragment = fragment;
        binding = PhoneInputBinding2.bind(requireView())
        binding.etPhone.setText(model.recipientPhone)
        binding.llNum.setVisibility(if (numVisible) View.VISIBLE else View.GONE)
        binding.llPhone.setVisibility(if (phoneVisible) View.VISIBLE else View.GONE)
        // The bill-code row appears only for a non-empty billCode, and a null owner falls back to
        // CourierCompany.OTHER for the logo and name.
        binding.llBillcode.setVisibility(if (model.billCode.isNotEmpty()) View.VISIBLE else View.GONE)
        if (model.billCode.isNotEmpty()) {
            val company = model.owner ?: CourierCompany.OTHER
            binding.tvBillcode.setText(model.billCode)
            binding.ivLogo.setImageDrawable(getIconDrawable(company.iconRes))
            binding.tvName.setText(company.label)

        }
        (delegate.addFragment(R.id.fl_msg_phone_num, numFragment))
        binding.cbNum.setVisibility(if (cbChecked) View.VISIBLE else View.GONE)

        // When a label image exists, it takes the place of the scan prompt, so tvPhoneScan is
        // hidden and can no longer be tapped.
        if (model.labelImage != null) {
            binding.ivPhone.setImageBitmap(model.labelImage)
            binding.ivPhone.setVisibility(View.VISIBLE)
            binding.tvPhoneScan.setVisibility(View.GONE)
        }
        setOnClickListeners(listOf(binding.btnOk, binding.btnCancel, binding.tvPhoneScan)) { view ->
            when {
                view === binding.btnOk -> {
                    if (phoneVisible) {
                        // Validation runs only when the phone row is visible, so a hidden field's
                        // text is stored without this check.
                        if (!isMobileNumber(binding.etPhone.text.toString())) {
                            setStatusText("请输入正确的手机号码")
                            return@setOnClickListeners
                        }
                    }
                    model.recipientPhone = binding.etPhone.text.toString()
                    // The sequence is read from the child before nextId runs below.
                    model.sequence = numFragment.copySmsNum()
                    if (cbChecked) {
                        if (binding.cbNum.isChecked) {
                            val userInfo = AppManager.getInstance().userInfo;
                            // The number advances and is saved only when the checkbox row was
                            // enabled and the user ticked it.
                            numFragment.smsNum.nextId()
                            userInfo.numSelectData = numFragment.smsNum;
                            userInfo.save();
                        }
                    }
                    sent = true
                    dismissFragment()
                }

                view === binding.btnCancel -> dismissFragment()
                view === binding.tvPhoneScan -> {
                    // The picker shares the same smsNum object in single-select mode, and the
                    // string it returns replaces the phone text.
                    SmsPhoneFragment().apply {
                        singleSelect = true;
                        smsNum = numFragment.smsNum;
                        addCallback<String?> { binding.etPhone.setText(it) }
                    }.showAsFragment();
                }
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Without the checkbox option, every pause saves the current number state, whether the
        // dialog was confirmed or cancelled.
        if (!cbChecked) {
            val userInfo = AppManager.getInstance().userInfo;
            userInfo.numSelectData = numFragment.smsNum
            userInfo.save();
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setLayoutId(R.layout.sms_phoen_num_edit)
    }

    override fun onStop() {
        super.onStop()
        // The result is posted on every stop, so listeners get null for a cancel or any other
        // dismissal that skips OK.
        if (sent) {
            postResultToSelf(this)
        } else {
            postResultToSelf(null)
        }
    }
}
