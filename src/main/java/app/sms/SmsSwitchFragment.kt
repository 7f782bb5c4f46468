/*
 * Shows and changes the send-SMS switch for the sign or dispatch flow, saved in the matching
 * userInfo flag. It also shows the SMS template for that flow. The caller sets mode before the
 * view is built. onInitView reads the flag, watches the default template for that mode, and posts
 * the current state. After that, every switch change and template change posts enabled again, and
 * the chosen template can be read from scanResult. Turning the switch on needs confirmation in
 * SmsTipFragment; turning it off needs none, and autoClickSwitch uses that off path. showResult
 * and autoClickSwitch use viewBinding, which is only set at the end of onInitView.
 */
package app.sms

import android.os.Bundle
import androidx.core.view.isVisible
import app.base.BaseDialogFragment
import app.binding.ConfirmDialogBinding
import app.binding.SmsSwitchBinding
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.ParcelStatus
import app.ext.getPixelsFor
import app.model.SmsTemplate
import app.sms2.TempManageFragment
import app.transfer.RechargeFragment

class SmsSwitchFragment : BaseDialogFragment() {
    var mode = ParcelStatus.DISPATCH
    val scanService = AppManager.instance.createSmsRepository()
    /**
     * Tracks the saved flag for the current mode; it is what every postResultToSelf call reports.
     */
    var enabled = false
    private lateinit var viewBinding: SmsSwitchBinding
    /**
     * Last template shown; only this class can change it.
     */
    var scanResult: SmsTemplate? = null
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.scan_sms)
    }

    override fun onInitView() {
        super.onInitView()
        val binding = SmsSwitchBinding.bind(requireView())

        binding.vSwitch.isSelected = false

        val userInfo = AppManager.instance.userInfo
        // Only SIGN and DISPATCH read a saved flag and watch a default template; any other mode is
        // forced off and shows no template.
        enabled = when (mode) {
            ParcelStatus.SIGN -> {
                scanService.observeTempByName(
                    this,
                    userInfo.defaultTempSignCode
                ).observe(this) {
                    if (it != null) {
                        showResult(it)
                    }
                }
                userInfo.signSendSms
            }
            ParcelStatus.DISPATCH -> {
                scanService.observeTempByName(
                    this,
                    userInfo.defaultTempSendCode
                ).observe(this) {
                    if (it != null) {
                        showResult(it)
                    }
                }
                userInfo.dispatchSendSms
            }
            else -> false
        }
        // vSwitch is the off state and vSms the on state; exactly one of them is visible.
        binding.vSwitch.isVisible = enabled.not()
        binding.vSms.isVisible = enabled
        binding.vSmsSwitch.isSelected = true
        // Reports the starting state at once, before the user has touched anything.
        postResultToSelf(enabled)

        val views = listOf(binding.vSwitch, binding.vSmsSwitch, binding.tvSmsContent)
        setOnClickListeners(views) {
            when (it) {
                binding.vSwitch -> {
                    SmsTipFragment().addCallback<Boolean> {
                        // State changes and is saved only when the tip returns true; a false
                        // result leaves the switch off.
                        if (it) {
                            binding.vSwitch.isVisible = false
                            binding.vSms.isVisible = true
                            enabled = true
                            when (mode) {
                                ParcelStatus.SIGN -> userInfo.signSendSms = enabled
                                ParcelStatus.DISPATCH -> userInfo.dispatchSendSms = enabled
                                else -> {}
                            }
                            userInfo.save()
                            postResultToSelf(enabled)
                        }
                    }.showAsDialogAuto()
                }
                // Turning off takes effect and is saved at once, with no confirmation.
                binding.vSmsSwitch -> {
                    binding.vSwitch.isVisible = true
                    binding.vSms.isVisible = false

                    enabled = false
                    when (mode) {
                        ParcelStatus.SIGN -> userInfo.signSendSms = enabled
                        ParcelStatus.DISPATCH -> userInfo.dispatchSendSms = enabled
                        else -> {}
                    }
                    userInfo.save()
                    postResultToSelf(enabled)
                }
                binding.tvSmsContent -> {
                    val fragment = TempManageFragment()
                    fragment.editEnabled = true
                    // A picked template is only shown and kept in scanResult; the userInfo default
                    // template codes are not changed. A null result is ignored.
                    fragment.addCallback<SmsTemplate?> {
                        if (it != null) showResult(it)
                    }.showAsFragment()
                }
            }
        }
        this.viewBinding = binding
    }

    fun showResult(result: SmsTemplate) {
        scanResult = result
        viewBinding.tvSmsContent.text = result.templateContent
        // Posts the switch state again, not the template, so the caller is told that something
        // changed and can read scanResult.
        postResultToSelf(enabled)
    }

    fun autoClickSwitch() {
        // Acts only while sending is on and the fragment is started; the click runs the vSmsSwitch
        // branch, which turns sending off and saves that.
        if (enabled && isStarted) {
            viewBinding.vSmsSwitch.performClick()
        }
    }

    /**
     * Confirmation dialog that cannot be dismissed by back or outside touch. OK posts true, cancel
     * posts false, and both close it. Recharge opens RechargeFragment in SMS mode with no callback
     * and leaves the tip open, so the user still has to answer it afterwards. The message is built
     * from three text segments, each with its own color resource.
     */
    class SmsTipFragment : BaseDialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setLayoutId(R.layout.scan_sms_tip)
        }

        override fun onInitView() {
            super.onInitView()
            setCancelable(false)
            val binding = ConfirmDialogBinding.bind(requireView())

            val builder = kitInstance.resourceKit.createColored(
                "若开启【发送短信】开关，扫描识别单号和电话号码，请先选择短信模板内容后开启扫描操作！",
                R.color.color_333333.getPixelsFor()
            )
            kitInstance.resourceKit.appendColored(
                builder,
                "\n开启后通过平台短信发送，发送前保证账户余额充足",
                R.color.color_red.getPixelsFor()
            )
            kitInstance.resourceKit.appendColored(
                builder,
                "\n开启后，整个面单请放在摄像头可识别范围内",
                R.color.color_999999.getPixelsFor()
            )
            binding.tvContent.text = builder

            val views = listOf(
                binding.tvOk,
                binding.tvCharge,
                binding.tvCancel
            )
            setOnClickListeners(views) {
                when (it) {
                    binding.tvOk -> {
                        postResultToSelf(true)
                        dismissFragment()
                    }
                    binding.tvCharge -> {
                        var tb = RechargeFragment()
                        tb.smsMode = true
                        tb.showAsFragment()
                    }
                    binding.tvCancel -> {
                        postResultToSelf(false)
                        dismissFragment()
                    }
                }
            }
        }
    }
}
