/*
 * Shows an about dialog with the app's version and two links, each opening an AgreementPage set up
 * with a fixed title and a URL read from AppManager settings. onCreate sets the layout before any
 * view exists; onInitView then binds it, fills the version text and routes both link clicks to
 * onLinkClick.
 */
package app.ui.profile

import android.os.Bundle
import android.view.View
import app.base.BaseDialogFragment
import app.binding.AboutBinding
import app.widget.AgreementPage
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

class AboutFragment : BaseDialogFragment() {

    lateinit var viewBinding: AboutBinding

    /**
     * Matches the clicked view by identity against the two bound text views; any other view falls
     * through the when and nothing opens.
     */
    private fun onLinkClick(view: View) {
        when (view) {
            viewBinding.tvUserAgreement -> {
                AgreementPage().setContent(
                    "共配管家用户服务协议",
                    AppManager.instance.settings.getPrimaryArticleUrl()
                ).showInContext(activity)
            }

            viewBinding.tvPrivacyPolicy -> {
                AgreementPage().setContent(
                    "共配管家隐私政策",
                    AppManager.instance.settings.getSecondaryArticleUrl()
                ).showInContext(activity)
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        setTitleRes(R.string.about)
        // viewBinding is lateinit and assigned only here, so onLinkClick depends on onInitView
        // having run before any click.
        viewBinding = AboutBinding.bind(requireView())
        val manager = AppManager.instance
        // With versionName 2.1 and versionCode 35 the suffix reads V2.1-35.
        viewBinding.tvVersion.text = "共配管家 V${manager.versionName}-${manager.versionCode}"
        setOnClickListeners(
            listOf(
                viewBinding.tvUserAgreement,
                viewBinding.tvPrivacyPolicy
            ), this::onLinkClick
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.about)
    }
}
