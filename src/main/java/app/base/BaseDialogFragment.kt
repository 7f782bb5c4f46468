/*
 * Base fragment that reports its visibility through an optional Boolean callback and sends titles
 * to tracking. The callback gets true after onInitView and false on onStop. It must be set before
 * the view is initialised to receive the true event.
 */
package app.base

import android.content.Context
import androidx.annotation.StringRes
import app.ext.DisplayMetricsUtil
import app.widget.KitFragment
import com.gp.android.prirobex.core.AppManager

open class BaseDialogFragment : KitFragment() {

    private var callback: ((Boolean) -> Unit)? = null

    override fun onInitView() {
        super.onInitView()
        callback?.invoke(true)
    }

    override fun setTitleRes(@StringRes resId: Int) {
        setTitle(getString(resId))
    }

    /**
     * Only a non-empty title is passed to trackEvent; a null or empty title is still set but is
     * not tracked.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        if (!title.isNullOrEmpty()) {
            AppManager.getInstance().trackEvent(title.toString())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DisplayMetricsUtil.applyDensity(resources, 400)
    }

    fun setCallback(callback: ((Boolean) -> Unit)?) {
        this.callback = callback
    }

    fun showForDuration(msg: String?, duration: Long) {
        setStatusText(msg)
        if (duration > 0) {
            kitInstance.deviceKit.showForDuration(tag, duration)
        }
    }

    override fun onStop() {
        super.onStop()
        callback?.invoke(false)
    }
}
