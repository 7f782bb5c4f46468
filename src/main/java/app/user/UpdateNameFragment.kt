/*
 * Lets the user change their display name on a dialog screen. onInitView fills the field from the
 * cached account and routes the clear and submit buttons to onSubmitClick. A valid, changed name
 * is sent through updateName, whose callback writes the returned name into the cached account and
 * saves it before closing.
 */
package app.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.kit.InputMonitor
import app.widget.KitFragment
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import app.scan.ViewIds

class UpdateNameFragment: BaseDialogFragment() {

  /**
   * Loaded once on first use and shared by initViews, onSubmitClick and updateName, so the
   * callback edits the same account object that was read.
   */
  private val profile by lazy { AppManager.getInstance().pageRepository.getCachedAccount() }

  // Views are looked up from the fragment's root view on each access
  private val vtUserName: TextInputView
    get() = view?.findViewById<View>(ViewIds.vtUserName) as TextInputView

  private val tvButton: TextView?
    get() = view?.findViewById(ViewIds.tvButton)

  override fun getTheme() = R.style.AppTheme

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setLayoutId(R.layout.user_update_name)
  }

  override fun onInitView() {
    super.onInitView()
    initViews()
    bindClickListeners()
  }

  private fun onSubmitClick(v: View) {
    when (v) {
      vtUserName.rightText -> {
        vtUserName.editText.setText("")
      }

      tvButton -> {
        val name = vtUserName.editText.text?.toString()
        // Empty and over-long names stop here with a message: an 11-character name is rejected,
        // while a 10-character one passes.
        if (name.isNullOrEmpty()) {
          setStatusText(getString(R.string.user_name_not_be_empty))
          return
        } else if (name.length > 10) {
          setStatusText(getString(R.string.username_length_no_more_then_10))
          return
        }
        // An unchanged name closes the screen without sending a request.
        if (name == profile.userName) {
          dismissFragment()
          return
        }
        updateName(name)
      }
    }
  }

  fun initViews() {
    setHomeAsUpEnabled(true)
    setTitle(getString(R.string.user_nickname))

    vtUserName.editText.apply {
      setText(profile.userName)
      // Puts the cursor after the prefilled name, or at 0 when the cached name is null.
      setSelection(profile.userName?.length ?: 0)
    }
    appKit.resourceKit.monitor(vtUserName.editText)
  }

  fun bindClickListeners() {
    setOnClickListeners(listOf(
      vtUserName.rightText,
      tvButton
    )) { onSubmitClick(it) }
  }

  fun updateName(name: String) {
    // Without response data the callback returns quietly and the screen stays open; otherwise the
    // server's name, or an empty string, replaces the cached one.
    AppManager.getInstance().settings.employeeEditRequest(name).enqueue(viewLifecycleOwner) { res ->
      val ret = res.data ?: return@enqueue
      profile.userName = ret.employeeName ?: ""
      AppManager.getInstance().pageRepository.setAccount(profile)
      setStatusText("用户名修改成功！")
      dismissFragment()
    }
  }

}

// TextInputView and the kit name these as functions; the screen reads them as properties
private val TextInputView.editText get() = getEditText()
private val TextInputView.rightText get() = getRightText()
private val KitFragment.appKit get() = kitInstance
private fun InputMonitor.monitor(editText: EditText) = showKeyboardOnFocus(editText)
