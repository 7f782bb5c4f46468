/*
 * Shows a non-cancelable privacy notice whose text carries two tappable titles that open agreement
 * pages, plus two buttons that settle the outcome. Agree saves the device flag as cleared, posts a
 * true result and dismisses; Exit saves the flag as set, dismisses and finishes the activity, and
 * the back key finishes the activity too.
 */
package app.login

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.base.BaseDialogFragment
import app.binding.AgreementDialogBinding
import app.ext.getPixelsFor
import app.widget.AgreementPage
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

/**
 * Privacy notice dialog; only Agree clears the showPrivacy flag and posts a result.
 */
class PrivacyFragment : BaseDialogFragment() {

    /**
     * Returning true consumes the back press, and the whole activity is finished rather than just
     * this dialog.
     */
    override fun handleBack(): Boolean {
        activity?.finish()
        return true
    }

    private fun onPrivacyButtonClick(
        binding: AgreementDialogBinding,
        view: View
    ) {
        when (view) {
            binding.btnAgree -> {
                AppManager.getInstance().deviceInfo.let {
                    // Only Agree clears and saves this flag, so after Exit the notice comes
                    // back on the next launch.
                    it.showPrivacy = false
                    it.save()
                }
                postResultByUuid(true)
                dismissFragment()
            }

            binding.btnExit -> {
                AppManager.getInstance().deviceInfo.let {
                    // Exit stores the flag as true and posts no result before finishing the
                    // activity.
                    it.showPrivacy = true
                    it.save()
                }
                dismissFragment()
                activity?.finish()
            }
        }
    }

    public override fun onInitView() {
        super.onInitView()
        setCancelable(false)
        val v = AgreementDialogBinding.bind(requireView())
        val params = v.root.layoutParams
        // Dialog width is 90% of the screen, e.g. 972 px on a 1080 px display; requestLayout
        // applies the changed params.
        params.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        v.root.requestLayout()
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the tap background.
        v.tvContent.movementMethod = LinkMovementMethod.getInstance()
        v.tvContent.highlightColor = Color.TRANSPARENT
        val tv = v.tvContent
        val hintText =
            "欢迎使用共配管家，我们非常注重您的隐私和个人信息保护，并遵守相关法律法规，在您使用本产品前，请认真阅读《用户服务协议》和《隐私政策》，您同意并接受全部条款后方可进行使用"
        val text = SpannableStringBuilder(hintText)
        // The first span runs from the first 《 through the first 》 inclusive; the second uses
        // lastIndexOf for the last title, so the text is expected to hold exactly two bracketed
        // titles.
        text.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    (widget as? TextView)?.setHintTextColor(Color.TRANSPARENT)
                    AgreementPage()
                        .setPage(
                            "共配管家用户服务协议",
                            AppManager.getInstance().settings.getPrimaryArticleUrl()
                        )
                        .showPage(activity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Link text is drawn in the primary color without an underline.
                    ds.color = R.color.colorPrimary.getPixelsFor()
                    ds.isUnderlineText = false
                }
            },
            hintText.indexOf("《"),
            hintText.indexOf("》") + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        text.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    (widget as? TextView)?.setHintTextColor(Color.TRANSPARENT)
                    AgreementPage()
                        .setPage(
                            "共配管家隐私政策",
                            AppManager.getInstance().settings.getSecondaryArticleUrl()
                        )
                        .showPage(activity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = R.color.colorPrimary.getPixelsFor()
                    ds.isUnderlineText = false
                }
            },
            hintText.lastIndexOf("《"),
            hintText.lastIndexOf("》") + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv.text = text
        // The binding is passed along so the handler can match the tapped view against its two
        // buttons.
        setOnClickListeners(
            listOf(
                v.btnAgree,
                v.btnExit
            )
        ) { onPrivacyButtonClick(v, it) }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.login_privacy)
    }
}
