/*
 * Runs the login dialog: it checks the agreement box and both input fields, then either asks for
 * runtime permissions first (when a scanner is available) or calls the repository login directly,
 * and on success loads problem types and posts a true result. At setup it prefills the cached
 * account, keeps the full cached password in the password view's tag while showing at most 8
 * characters, and drops that tag as soon as the user edits the password. The version label, update
 * button and two agreement links open dialogs or pages, and the privacy dialog opens on top while
 * the device flag asks for it.
 */
package app.login

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.base.BaseDialogFragment
import app.ext.toNonNullString
import app.ui.UpdateDialogFragment
import app.scan.ViewIds
import app.widget.AgreementPage
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import scanner.ScanManager

class LoginFragment : BaseDialogFragment() {

    /**
     * One panel is reused for the version-label action, so repeated opens do not add a new
     * fragment each time.
     */
    private val loginPanel = UpdateDialogFragment()

    private fun dismissLoading() {
        hideLoading()
    }

    private fun handleClick(v: View) {
        when (v) {
            // Each branch compares the clicked view with a lookup by id; with no fragment view
            // every lookup is null and no branch runs.
            view?.findViewById<TextView>(ViewIds.tvVersion) -> {
                // The version label toggles its tag; every second click opens the panel
                val tag = (view!!.requireViewById<TextView>(ViewIds.tvVersion).tag ?: 0) as Int
                if (tag == 1) {
                    loginPanel.setDismissEnabled(false)
                    // If the panel is already attached, only the update check is rerun instead of
                    // showing the fragment again.
                    if (loginPanel.isAdded) {
                        loginPanel.showUpdateCheckDialog()
                    } else {
                        loginPanel.showAsDialog(activity)
                    }
                    view!!.requireViewById<TextView>(ViewIds.tvVersion).tag = 0
                } else {
                    view!!.requireViewById<TextView>(ViewIds.tvVersion).tag = 1
                }
            }

            view?.findViewById<View>(ViewIds.btnLogin) -> attemptLogin()
            // Unlike the version label, this button builds a fresh dialog on every click.
            view?.findViewById<View>(ViewIds.btnCheckUpdate) ->
                UpdateDialogFragment().apply {
                    setDismissEnabled(false)
                }.showAsDialog(activity)

            view?.findViewById<View>(ViewIds.tvUserAgreement) -> {
                AgreementPage()
                    .setPage("共配管家用户服务协议", AppManager.getInstance().settings.getPrimaryArticleUrl())
                    .showPage(activity)
            }

            view?.findViewById<View>(ViewIds.tvPrivacyPolicy) -> {
                AgreementPage()
                    .setPage("共配管家隐私政策", AppManager.getInstance().settings.getSecondaryArticleUrl())
                    .showPage(activity)
            }
        }
    }

    /**
     * This is where login continues after the permission request; a denied request returns with no
     * tip and no login.
     */
    private fun onLoginResult(userCode: String, password: String, granted: Boolean) {
        if (!granted) {
            return
        }
        showTipWithFlag("登录中..", false)
        AppManager.getInstance().pageRepository.login(this, userCode, password) {
                // The loading tip is hidden half a second after the login callback whatever the
                // result; only a true result loads problem types and posts the result.
                postDelayed({ dismissLoading() }, 500)
                if (it) {
                    AppManager.getInstance().createProblemItemRepository().problemTypes()
                    postResultByUuid(true)
                }
            }
    }

    /**
     * The tip comes from the first failing check (agreement, then user code, then password); every
     * path that starts a login returns early, so a tip is shown only when a check fails.
     */
    fun attemptLogin() {
        val agree = view!!.requireViewById<CheckBox>(ViewIds.cbAgreement).isChecked
        val message = if (agree) {
            val userCode =
                view!!.requireViewById<TextInputView>(ViewIds.userName).getEditText().text.toString()
                    .trim()
            if (userCode.isEmpty()) {
                view!!.requireViewById<TextInputView>(ViewIds.userName).getEditText().requestFocus()
                "请输入正确的手机或用户编号"
            } else {
                val password =
                    view!!.requireViewById<TextInputView>(ViewIds.userPassword).getEditText().text.toString()
                        .trim()
                if (password.isEmpty()) {
                    view!!.requireViewById<TextInputView>(ViewIds.userPassword).getEditText().requestFocus()
                    "请输入密码"
                } else {
                    // The tag holds the full cached password until the field is edited, e.g. a
                    // cached 12-character password displays as 8 but all 12 are sent; after any
                    // edit the tag is null and the typed text is sent.
                    val value =
                        view!!.requireViewById<TextInputView>(ViewIds.userPassword).tag as? String
                    val originalPassword = value ?: password
                    // With a scanner present, login waits for the permission result and goes on in
                    // onLoginResult; otherwise the same steps run at once.
                    if (ScanManager.getInstance().isScannerAvailable()) {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE
                            )
                        ) { onLoginResult(userCode, originalPassword, it) }
                    } else {
                        showTipWithFlag("登录中..", false)
                        AppManager.getInstance().pageRepository.login(
                            this,
                            userCode,
                            originalPassword
                        ) {
                                postDelayed({ dismissLoading() }, 500)
                                if (it) {
                                    AppManager.getInstance().createProblemItemRepository().problemTypes()
                                    postResultByUuid(true)
                                }
                            }
                    }
                    return
                }
            }
        } else {
            "请先阅读并同意共配管家的《用户服务协议》和《隐私政策》"
        }
        showForDuration(message, 200)
    }

    /**
     * 初始化视图组件和数据
     */
    public override fun onInitView() {
        super.onInitView()
        kitInstance.resourceKit
            .setStatusBarColor(activity, 0, 1280)
        kitInstance.resourceKit
            .setLightStatusBar(activity)
        // Typed input is capped at 16 characters for the user code and 32 for the password.
        view!!.requireViewById<TextInputView>(ViewIds.userName).getEditText().filters =
            arrayOf(InputFilter.LengthFilter(16))
        view!!.requireViewById<TextInputView>(ViewIds.userPassword).getEditText().filters =
            arrayOf(InputFilter.LengthFilter(32))
        view!!.requireViewById<TextInputView>(ViewIds.userPassword).setPasswordMode()
        val authUser = AppManager.getInstance().pageRepository.cachedAccount
        val localUserName = authUser.userCode
        // Prefill needs both a cached user code and a local password; login mode 0 shows the user
        // code, any other mode shows the stored phone.
        if (!localUserName.isNullOrEmpty()) {
            val localPassword = authUser.localPassword
            if (!localPassword.isNullOrEmpty()) {
                view!!.requireViewById<TextInputView>(ViewIds.userName).setInputText(
                    if (authUser.localLoginMode == 0) authUser.userCode else authUser.localUdccPhone
                )
                val password = localPassword.toNonNullString()
                // Only the first 8 characters are shown; the full value is kept in the tag
                view!!.requireViewById<TextInputView>(ViewIds.userPassword).setInputText(
                    if (password.length > 8) password.substring(0, 8) else password
                )
                view!!.requireViewById<TextInputView>(ViewIds.userPassword).tag = localPassword
            }
        }
        // The watcher is added after the prefill, so setting the cached text leaves the tag in
        // place; any later edit clears it.
        view!!.requireViewById<TextInputView>(ViewIds.userPassword).getEditText().addTextChangedListener(
            object : TextWatcher {
                override fun onTextChanged(c: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    view!!.requireViewById<TextInputView>(ViewIds.userPassword).tag = null
                }
            })
        // For example version name 1.2.3 and code 45 display as V1.2.3-45.
        view!!.requireViewById<TextView>(ViewIds.tvVersion).text =
            "V" + AppManager.getInstance().versionName + "-" + AppManager.getInstance().versionCode
        setOnClickListeners(
            listOf(
                view!!.requireViewById<TextView>(ViewIds.btnLogin),
                view!!.requireViewById<TextView>(ViewIds.tvVersion),
                view!!.requireViewById<TextView>(ViewIds.btnCheckUpdate),
                view!!.requireViewById<TextView>(ViewIds.tvUserAgreement),
                view!!.requireViewById<TextView>(ViewIds.tvPrivacyPolicy)
            )
        ) { v -> handleClick(v) }
        // PrivacyFragment clears this flag only on Agree, so the notice reappears on each setup
        // until then.
        if (AppManager.getInstance().deviceInfo.showPrivacy) {
            PrivacyFragment()
                .showAsDialog(activity)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is chosen in onCreate, ahead of the view lookups in onInitView.
        setLayoutId(R.layout.login)
    }
}
