/*
 * Shows a dialog for calling the recipient of `parcel`, letting the user complete or correct the
 * number before dialling. `onInitView` reads the waybill mobile and picks one of three layouts: a
 * masked number split into a fixed prefix and suffix with an edit box between them, a non-phone
 * string shown read-only, or a fully editable number. `onCallClick` then dials the shown text
 * directly when the edit box is hidden. Otherwise it joins prefix, input and suffix, checks the
 * result with `isPhoneOrLandline` and dials it. `parcel` is read only in `onInitView`, so it must
 * be assigned before the view is initialised.
 */
package app.delivery

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.base.BaseDialogFragment
import app.binding.PhoneEditDialogBinding
import app.ext.isPhoneOrLandline
import app.waybill.WaybillDetail
import com.gp.android.prirobex.R

class DeliveryCallFragment : BaseDialogFragment() {
    private lateinit var binding: PhoneEditDialogBinding
    var parcel: WaybillDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.delivery_call)
    }

    private fun showPhoneKeyboard() {
        delegate.bindEditText(binding.etPhone)
    }

    private fun showPhoneKeyboardDelayed() {
        delegate.bindEditText(binding.etPhone)
    }

    private fun onCallClick(view: View) {
        when (view) {
            binding.tvOk -> {
                // A hidden edit box means the read-only layout, where the prefix view holds the
                // whole mobile string.
                if (binding.etPhone.visibility != View.VISIBLE) {
                    // 号码只显示不可编辑，直接拨打
                    kitInstance.deviceInfo.callPhone(binding.tvPhonePrefix.text.toString())
                    return
                } else {
                    val etn = binding.etPhone.text
                    if (etn != null && etn.isNotEmpty()) {
                        val prefix = binding.tvPhonePrefix.text
                        val suffix = binding.tvPhoneSuffix.text
                        val phoneEdit = etn
                        // For a mobile of 138****5678, the prefix is 138 and the suffix is 5678,
                        // so typing 1234 gives 13812345678.
                        val inputNumber = "$prefix$phoneEdit$suffix"

                        if (isPhoneOrLandline(inputNumber)) {
                            kitInstance.deviceInfo.callPhone(inputNumber)
                        }
                        else {
                            showForDuration("请输入正确的电话号码", 200L)
                            return
                        }
                    }
                    else {
                        showForDuration("请输入正确的电话号码", 200L)
                        return
                    }
                }
                // Reached only after a dial, because each failed check returns early and leaves
                // the dialog open for another try.
                dismissFragment()
            }
            binding.tvCancel -> {
                dismissFragment()
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        setCancelable(false)
        binding = PhoneEditDialogBinding.bind(requireView())
        binding.root.layoutParams.width = (kitInstance.resourceKit.screenWidth * 0.95).toInt()
        binding.root.requestLayout()
        parcel?.let {
            binding.tvContent.text = "您将对包裹${it.maskedBillCode}进行电联"
        }
        val wa = parcel?.getWaybillInfo()
        if (wa != null) {
            val phoneEmpty = wa.mobile.isNullOrEmpty()
            // An empty or null mobile, or one starting with `*`, is never treated as a non-phone
            // value and falls through to the editable layout.
            val nonPhoneNumber = !phoneEmpty && wa.mobile?.startsWith("*") != true && !isPhoneOrLandline(wa.mobile)
            val masked = nonPhoneNumber && wa.mobile?.contains("*") == true

            if (masked) {
                // 脱敏号码：显示前后缀，中间由用户补全
                binding.tvPhonePrefix.text = wa.mobile!!.subSequence(0, wa.mobile!!.indexOf("*"))
                binding.tvPhoneSuffix.text = wa.mobile!!.subSequence(wa.mobile!!.lastIndexOf("*") + 1, wa.mobile!!.length)
                binding.etPhone.setText("")
                binding.etPhone.hint = "请补全电话"
                // Posting defers binding the keyboard until the edit box is attached and laid out.
                binding.etPhone.post {
                    showPhoneKeyboardDelayed()
                }
            }
            else if (nonPhoneNumber){
                // 非电话格式的号码只显示，不可编辑
                binding.tvPhonePrefix.text =  wa.mobile
                binding.tvPhoneSuffix.visibility = View.INVISIBLE
                binding.etPhone.visibility = View.GONE
            }
            else{
                // 无号码或完整号码：整段号码可编辑
                binding.tvPhonePrefix.visibility = View.GONE
                binding.tvPhoneSuffix.visibility = View.GONE

                val layoutParams = binding.etPhone.layoutParams
                if (layoutParams is LinearLayout.LayoutParams) {
                    // Weight 1 lets the edit box fill the row space freed by hiding the prefix and
                    // suffix.
                    layoutParams.weight = 1f
                    binding.etPhone.requestLayout()
                }
                // A mobile that fails the phone check is not prefilled, leaving only the hint.
                binding.etPhone.setText(if (isPhoneOrLandline(wa.mobile)) wa.mobile else "")
                binding.etPhone.setSelection(binding.etPhone.length())
                binding.etPhone.hint = "请输入电话"
                binding.etPhone.post { showPhoneKeyboard() }
            }
        }
        setOnClickListeners(listOf(binding.tvCancel, binding.tvOk)) { onCallClick(it) }
    }
}
