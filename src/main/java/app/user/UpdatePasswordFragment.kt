/*
 * Lets the user change their password on a dialog screen. Every input is capped at 32 characters,
 * and one handler, onSubmitClick, serves the three clear buttons and the submit button. Submission
 * checks the fields in a fixed order and verifies the old password by hashing it the same way as
 * the cached account's stored value. It then hands both hashes, never the plain text, to
 * updatePassword. On success, the new hash and a cleared weak-password flag are saved to the
 * cached account.
 */
package app.user

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.kit.CryptoHelper
import app.kit.InputMonitor
import app.kit.KitBase
import app.widget.KitFragment
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import app.scan.ViewIds

class UpdatePasswordFragment: BaseDialogFragment() {

  // Views are looked up from the fragment's root view on each access
  private val vtOldPassword: TextInputView
    get() = view?.findViewById<View>(ViewIds.vtOldPassword) as TextInputView

  private val vtNewPassword: TextInputView
    get() = view?.findViewById<View>(ViewIds.vtNewPassword) as TextInputView

  private val vtNewPasswordConfirm: TextInputView
    get() = view?.findViewById<View>(ViewIds.vtNewPasswordConfirm) as TextInputView

  private val tvButton: TextView?
    get() = view?.findViewById(ViewIds.tvButton)

  override fun getTheme() = R.style.AppTheme

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setLayoutId(R.layout.user_update_password)
  }

  override fun onInitView() {
    super.onInitView()
    initInputs()
    bindClickListeners()
  }

  private fun onSubmitClick(v: View) {
    when (v) {
      vtOldPassword.rightText -> {
        vtOldPassword.editText.setText("")
      }

      vtNewPassword.rightText -> {
        vtNewPassword.editText.setText("")
      }

      vtNewPasswordConfirm.rightText -> {
        vtNewPasswordConfirm.editText.setText("")
      }

      // Each check stops at the first failure with a status message. The order is emptiness, then
      // the confirmation match, then the old-password hash, and only then sameness and the rules
      // in isValidPassword.
      tvButton -> {
        val old = vtOldPassword.editText.text?.toString()
        if (old.isNullOrEmpty()) {
          setStatusText("当前密码不能为空！")
          return
        }
        val new = vtNewPassword.editText.text?.toString()
        if (new.isNullOrEmpty()) {
          setStatusText("新密码不能为空！")
          return
        }
        val newPasswordConfirm = vtNewPasswordConfirm.editText.text?.toString()
        if (new != newPasswordConfirm) {
          setStatusText("二次确认密码不正确！")
          vtNewPasswordConfirm.editText.setText("")
          return
        }
        val profile = AppManager.getInstance().pageRepository.getCachedAccount()
        val cipher = AppManager.getInstance().kit.cipher
        // Stored password: sha of (leading part of sha(password) + sha(password))
        val old1 = cipher.sha(old, "")
        // For a 7-character password, the first 7 characters of sha(password) are put in front of
        // the full sha(password), and that string is hashed again. The result must equal
        // profile.localPassword.
        val oldLocalPassword = cipher.sha(old1.substring(0, old.length) + old1, "")
        if (oldLocalPassword != profile.localPassword) {
          setStatusText("当前密码不正确！")
          vtOldPassword.editText.setText("")
          return
        }
        // This compares plain text, and it runs only after the old password has been confirmed.
        if (old == new) {
          setStatusText("新密码与当前密码一样！")
          vtNewPassword.editText.setText("")
          vtNewPasswordConfirm.editText.setText("")
          return
        }
        if (!isValidPassword(new)) {
          setStatusText("新密码不符合规范！")
          vtNewPassword.editText.setText("")
          vtNewPasswordConfirm.editText.setText("")
          return
        }
        val new1 = cipher.sha(new, "")
        // Uses the same two-step hash as for the old password, so the cache later holds the new
        // value in the stored format.
        val newLocalPassword = cipher.sha(new1.substring(0, new.length) + new1, "")
        updatePassword(oldLocalPassword, newLocalPassword)
      }
    }
  }

  // 6 to 8 characters, without three digits or three letters in a row
  private fun isValidPassword(password: String): Boolean {
    val length = password.length
    // The length test runs first and short-circuits. Inside the scan, a run of three letters or
    // three digits makes any true and the result false. If the scan reaches the second-to-last
    // index with no run, getOrNull yields null, and that return true exits isValidPassword itself.
    // For example, ab12cd passes and abc123 fails on abc.
    return !(length !in 6..8) && !password.indices.any { i ->
      val c1 = password[i]
      val c2 = password.getOrNull(i + 1) ?: return true
      val c3 = password.getOrNull(i + 2) ?: return true
      (c1.isLetter() && c2.isLetter() && c3.isLetter())
          || (c1.isDigit() && c2.isDigit() && c3.isDigit())
    }
  }

  fun initInputs() {
    setHomeAsUpEnabled(true)
    setTitle(getString(R.string.update_password))
    appKit.resourceKit.monitor(vtOldPassword.editText)
    // Limits typed or pasted text in each field to 32 characters.
    vtOldPassword.editText.filters = arrayOf(InputFilter.LengthFilter(32))
    vtNewPassword.editText.filters = arrayOf(InputFilter.LengthFilter(32))
    vtNewPasswordConfirm.editText.filters = arrayOf(InputFilter.LengthFilter(32))
  }

  fun bindClickListeners() {
    setOnClickListeners(listOf(
      vtOldPassword.rightText,
      vtNewPassword.rightText,
      vtNewPasswordConfirm.rightText,
      tvButton
    )) { onSubmitClick(it) }
  }

  fun updatePassword(oldPassword: String, newPassword: String) {
    AppManager.getInstance().settings.changeMobilePasswordRequest(
      oldPassword,
      newPassword
    ).enqueue(viewLifecycleOwner) { res ->
      val ret = res.data ?: return@enqueue
      // A response without data ends silently. A failed one shows the server's message, or a
      // fallback, and keeps the screen open.
      if (!ret.isSuccess) {
        setStatusText(ret.errorMessage ?: "密码修改失败！")
        return@enqueue
      }
      // Reads the cached account again inside the callback instead of reusing the one from
      // onSubmitClick.
      val profile = AppManager.getInstance().pageRepository.getCachedAccount()
      profile.apply {
        localPassword = newPassword
        isWeakPassword = false
      }
      AppManager.getInstance().pageRepository.setAccount(profile)
      setStatusText("密码修改成功！")
      dismissFragment()
    }
  }
}

// TextInputView and the kit name these as functions; the screen reads them as properties
private val TextInputView.editText get() = getEditText()
private val TextInputView.rightText get() = getRightText()
private val KitFragment.appKit get() = kitInstance
private fun InputMonitor.monitor(editText: EditText) = showKeyboardOnFocus(editText)
private val KitBase.cipher get() = crypto
private fun CryptoHelper.sha(text: String, algorithm: String): String = hash(text, algorithm)
