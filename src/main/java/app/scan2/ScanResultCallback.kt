/*
 * Wraps a MutableLiveData<Boolean> as a (Boolean) -> Unit callback that sets its value.
 */
package app.scan2

import androidx.lifecycle.MutableLiveData

class ScanResultCallback(private val item: MutableLiveData<Boolean>) :
        (Boolean) -> Unit {
    fun postResult(result: Boolean) {
        item.value = result
    }

    override fun invoke(p1: Boolean) {
        postResult(p1)
    }
}
