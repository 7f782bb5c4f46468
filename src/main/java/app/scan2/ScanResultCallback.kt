package app.scan2

import androidx.lifecycle.o_2

/**
 * Adapts the upload callback so that each result is posted to the result holder of submitScan.
 */
class ScanResultCallback(private val item: o_2<Boolean>) :
        (Boolean) -> Unit {
    fun postResult(result: Boolean) {
        item.n(result)
    }

    override fun invoke(p1: Boolean) {
        postResult(p1)
    }
}
