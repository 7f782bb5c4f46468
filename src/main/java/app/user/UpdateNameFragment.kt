package app.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.widget.TextInputView
import res.ViewIds

class UpdateNameFragment: BaseDialogFragment() {

  private val profile by lazy { AppManager.getInstance().pageRepository.getUserInfo() }

  // Views are looked up from the fragment's root view on each access
  private val vtUserName: TextInputView
    get() = view?.findViewById<View>(ViewIds.vtUserName) as TextInputView

  private val tvButton: TextView?
    get() = view?.findViewById(ViewIds.tvButton)

  override fun getThemeRes() = R.style.AppTheme

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTheme(R.layout.user_update_name)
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
        if (name.isNullOrEmpty()) {
          setStatusText(getString(R.string.user_name_not_be_empty))
          return
        } else if (name.length > 10) {
          setStatusText(getString(R.string.username_length_no_more_then_10))
          return
        }
        if (name == profile.userName) {
          dismissFragment()
          return
        }
        updateName(name)
      }
    }
  }

  fun initViews() {
    setHomeAsUp(true)
    setTitle(getString(R.string.user_nickname))

    vtUserName.editText.apply {
      setText(profile.userName)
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
    AppManager.getInstance().settings.requestUserNameUpdate(name).observe(viewLifecycleOwner) { res ->
      val ret = res.data ?: return@observe
      profile.userName = ret.userName ?: ""
      AppManager.getInstance().pageRepository.saveUserInfo(profile)
      setStatusText("用户名修改成功！")
      dismissFragment()
    }
  }

}
