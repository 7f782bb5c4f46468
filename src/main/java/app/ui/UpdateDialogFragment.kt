/*
 * Shows the app-update flow as a dialog that either stays hidden or is visible on request.
 * startUpdateCheck configures the AppUpdater singleton and registers updateCallback. The
 * AppUpdater then reports checking, download progress, results and errors back through that
 * listener, and the listener rewrites the message text and hides or shows the button row. The
 * shared dismissEnabled flag selects the mode. While it is true, onStart hides the window decor
 * and errors leave the dialog alone. showUpdateCheckDialog clears it, so errors close the dialog
 * after a short delay, and dismissUpdateDialog sets it back. When update info exists, the install
 * button hands the APK to the system installer and asks for the install permission first where
 * needed.
 */
package app.ui

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import config.AppConfig
import java.util.concurrent.Callable
import app.scan.ViewIds
import androidx.core.util.Pair
import app.update.AppUpdater
import app.update.UpdateListener

class UpdateDialogFragment : BaseDialogFragment() {
    /**
     * Looks up a view by id through the base class and returns it as whatever view type the caller
     * names.
     */
    private fun <T : View> v(id: Int): T = findViewById(id)
    /**
     * True means background mode, where onStart hides the window. False means a check the user
     * asked for, where check and download errors hide the dialog after 500 ms.
     */
    private var dismissEnabled = true

    /**
     * Listener handed to AppUpdater in startUpdateCheck. Every view change is guarded by
     * isStarted, so callbacks that arrive while the fragment is not started leave the views
     * untouched.
     */
    private val updateCallback: UpdateListener = object : UpdateListener {
        override fun onProgress(progress: Long) {
            logMessage(progress)
            if (isStarted) {
                // Values of 100 or more do not change the text. The finished state is drawn by
                // onDownloadFinished instead.
                if (progress < 100) {
                    v<TextView>(ViewIds.messageText).gravity = Gravity.CENTER
                    v<TextView>(ViewIds.messageText).text = getString(R.string.update_download_progress) + progress + "%"
                    v<LinearLayout>(ViewIds.buttonLayout).visibility = View.GONE
                }
            }
        }

        override fun onCheckStart() {
            if (isStarted) {
                v<TextView>(ViewIds.messageText).gravity = Gravity.CENTER
                v<TextView>(ViewIds.messageText).setText(R.string.update_checking)
                v<LinearLayout>(ViewIds.buttonLayout).visibility = View.GONE
            }
        }

        override fun onDownloadFinished() {
            if (isStarted) {
                showUpdateInfo()
            }
        }

        override fun onDownloadError(description: String, th: Throwable?) {
            logError(th, description)
            if (isStarted) {
                v<TextView>(ViewIds.messageText).gravity = Gravity.CENTER
                v<TextView>(ViewIds.messageText).setText(R.string.update_download_fail)
                v<LinearLayout>(ViewIds.buttonLayout).visibility = View.GONE
                // Only a user-requested check closes itself here. In background mode the failure
                // text is set but the dialog stays as it is.
                if (!isDismissEnabled()) {
                    setStatusText(getString(R.string.update_checking_fail))
                    postDelayed(Runnable { dismissUpdateDialog() }, 500L)
                }
            }
        }

        override fun onCheckResult(hasNewVersion: Boolean) {
            // The check time is saved even when the fragment is not started, so the policy in
            // onResume sees it on the next resume.
            val userSettings = AppManager.getInstance().userInfo
            userSettings.lastCheckTime = AppConfig.getInstance().getServerTime()
            userSettings.save()
            if (isStarted) {
                if (hasNewVersion) {
                    // The update info is shown only when ensureLoggedIn reports an APK already
                    // downloaded. Otherwise a download is started, and onDownloadFinished shows
                    // the info later.
                    runAsyncLiveData(Callable { ensureLoggedIn() }).observe(
                        asFragment()
                    ) { loggedIn ->
                        if (loggedIn == true) {
                            showUpdateInfo()
                        }
                    }
                } else {
                    v<TextView>(ViewIds.messageText).gravity = Gravity.CENTER
                    v<TextView>(ViewIds.messageText).setText(R.string.update_non_newversion)
                    v<LinearLayout>(ViewIds.buttonLayout).visibility = View.GONE
                    // With no newer version, the message stays visible for one second before the
                    // dialog is hidden.
                    postDelayed(Runnable { dismissUpdateDialog() }, 1000L)
                }
            }
        }

        // Returns true only when the APK is already downloaded. In every other case it starts the
        // download and returns false.
        private fun ensureLoggedIn(): Boolean {
            if (AppUpdater.getInstance().isApkDownloaded) {
                return true
            }
            AppUpdater.getInstance().startDownload()
            return false
        }

        override fun onCheckError(description: String, th: Throwable?) {
            logError(th, description)
            if (isStarted) {
                v<TextView>(ViewIds.messageText).gravity = Gravity.CENTER
                v<TextView>(ViewIds.messageText).setText(R.string.update_checking_fail)
                v<LinearLayout>(ViewIds.buttonLayout).visibility = View.GONE
                if (!isDismissEnabled()) {
                    setStatusText(getString(R.string.update_checking_fail))
                    postDelayed(Runnable { dismissUpdateDialog() }, 500L)
                }
            }
        }

        override fun onDownloadStart() {
            if (isStarted) {
                v<TextView>(ViewIds.messageText).gravity = Gravity.CENTER
                // The text starts at 1% until the first onProgress call replaces it.
                v<TextView>(ViewIds.messageText).text = getString(R.string.update_download_progress) + "1%"
                v<LinearLayout>(ViewIds.buttonLayout).visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.update)
    }

    override fun onResume() {
        super.onResume()
        val userSettings = AppManager.getInstance().userInfo
        // The policy decides from the stored lastCheckTime whether another check is due.
        // onCheckResult refreshes that time after every result.
        val checkPolicy = AppConfig.getInstance().getCheckPolicy(1)
        if (checkPolicy.isNeeded(userSettings.lastCheckTime)) {
            startUpdateCheck()
        }
    }

    /**
     * Entry point for a check the user asks for. It switches off background mode so that failures
     * close the dialog, then shows the dialog.
     */
    fun showUpdateCheckDialog() {
        startUpdateCheck()
        this.dismissEnabled = false
        dialog?.show()
    }

    override fun onInitView() {
        super.onInitView()
        // A check starts here as well as in onResume and showUpdateCheckDialog, so several starts
        // can follow one another. The initial state is the checking text with the buttons hidden.
        startUpdateCheck()
        v<TextView>(ViewIds.messageText).gravity = Gravity.CENTER
        v<TextView>(ViewIds.messageText).setText(R.string.update_checking)
        v<LinearLayout>(ViewIds.buttonLayout).visibility = View.GONE
        // One listener serves both buttons, and handleInstallClick tells them apart by comparing
        // the clicked view.
        setOnClickListeners(
            listOf(
                v<View>(ViewIds.cancelButton),
                v<View>(ViewIds.installButton)),

            View.OnClickListener { view -> handleInstallClick(view) })
    }

    private fun handleInstallClick(view: View) {
        when (view) {
            v<View>(ViewIds.cancelButton) -> dismissUpdateDialog()
            v<View>(ViewIds.installButton) -> {
                // An ACTION_VIEW intent with the APK MIME type lets the system package installer
                // open the downloaded file.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(
                    AppUpdater.getInstance().getApkUri(),
                    "application/vnd.android.package-archive"
                )
                // From Android 8 the app needs the install-unknown-apps permission. If it is
                // missing, the code requests it. On success it installs and hides the dialog. On
                // refusal it opens the unknown-sources settings screen. The return stops the
                // install from starting before that request resolves.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    if (!requireActivity().packageManager.canRequestPackageInstalls()) {
                        requestPermissions(
                            arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        ) { success ->
                            if (success == true) {
                                startActivity(intent)
                                dismissUpdateDialog()
                            } else {
                                // When the user comes back from settings, onInstallResult clicks
                                // install again, which repeats the permission check.
                                startActivityForResult(Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)) { onInstallResult(it) }
                            }
                        }
                        return
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On Android 7.x the installer gets a read grant so it can open the APK URI.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                } else {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                dismissUpdateDialog()
            }
        }
    }

    private  fun onInstallResult( activityResult: Pair<Boolean, Intent>?) {
        // The result is ignored. Clicking install again simply reruns handleInstallClick, so a
        // permission that is still missing is requested once more.
        this.v<TextView>(ViewIds.installButton).performClick()
    }

    /**
     * Does nothing when apiBaseUrl is null or empty. Otherwise it configures the shared updater,
     * points its listener at this fragment and starts the check.
     */
    fun startUpdateCheck() {
        val buildUrl = AppManager.getInstance().settings.apiBaseUrl
        if (!buildUrl.isNullOrEmpty()) {
            AppUpdater.getInstance().setDebug(AppManager.getInstance().isInitialized)
                .setBaseUrl(buildUrl)
                .setSiteCode(
                    AppManager.getInstance().pageRepository.getCachedAccount().getSiteCode()
                )
                .setListener(this.updateCallback)
                .checkUpdate0()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false)
            val window = dialog.window!!
            // In background mode the decor view is hidden, so the check runs without anything
            // appearing on screen.
            if (isDismissEnabled()) {
                window.decorView.visibility = View.GONE
            }
            val attributes = window.attributes
            val displayMetrics = resources.displayMetrics
            // The width is 75% of the screen width, for example 810 px on a 1080 px wide display.
            attributes.width = (displayMetrics.widthPixels * 0.75).toInt()
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = attributes

            val dialogView = view
            if (dialogView != null) {
                // This listener is added on every onStart and runs on every layout pass, so the
                // height cap is applied again after each content change.
                dialogView.viewTreeObserver?.addOnGlobalLayoutListener {
                    resizeDialogToHalfScreen(dialogView)
                }
            }
        }
    }

    private fun resizeDialogToHalfScreen(dialogView: View) {
        val contentHeight = dialogView.height
        val screenMetrics = this.resources.displayMetrics
        // Caps the height at half the screen. On a 2000 px tall screen, content 1200 px tall gets
        // new FrameLayout params of 1000 px, while content 800 px tall keeps its params.
        if (screenMetrics.heightPixels / 2 < contentHeight) {
            val layoutParams = FrameLayout.LayoutParams(
                dialogView.width, screenMetrics.heightPixels / 2
            )
            dialogView.layoutParams = layoutParams
        }
    }

    fun setDismissEnabled(enabled: Boolean) {
        this.dismissEnabled = enabled
    }

    fun isDismissEnabled(): Boolean {
        return this.dismissEnabled
    }

    /**
     * Returns early when the updater has no update info. A forced update hides the cancel button
     * and makes the dialog non-cancelable.
     */
    fun showUpdateInfo() {
        val updateInfo = AppUpdater.getInstance().getUpdateInfo()
            ?: return
        v<LinearLayout>(ViewIds.buttonLayout).visibility = View.VISIBLE
        val message = StringBuilder()
        message.append(getString(R.string.app_update_message))
        if (!TextUtils.isEmpty(updateInfo.description)) {
            message.append('\n')
            message.append(updateInfo.description)
        }
        val isForceUpdate = updateInfo.forceUpdate
        // The text is aligned top-start so a multi-line description reads like a paragraph rather
        // than centered lines.
        v<TextView>(ViewIds.messageText).gravity = Gravity.START or Gravity.TOP
        v<TextView>(ViewIds.messageText).text = message.toString()
        v<TextView>(ViewIds.cancelButton).visibility = if (isForceUpdate) View.GONE else View.VISIBLE
        dialog?.let {
            it.setCancelable(!isForceUpdate)
            it.setCanceledOnTouchOutside(false)
            it.show()
        }
    }

    /**
     * Returns to background mode and hides the dialog rather than dismissing it, so the same
     * dialog can be shown again later.
     */
    fun dismissUpdateDialog() {
        this.dismissEnabled = true
        dialog?.hide()
    }

    /**
     * Back is always consumed and hides the dialog, whatever the force-update state.
     */
    override fun handleBack(): Boolean {
        dismissUpdateDialog()
        return true
    }
}
