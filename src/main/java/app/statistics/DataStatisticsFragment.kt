/*
 * Loads the data statistics web page for the current account. The page reloads only when the
 * observed account's token or phone differs from the values last used.
 */
package app.statistics

import android.os.Bundle
import app.scan2.HttpClient
import app.widget.AgreementPage
import com.gp.android.prirobex.core.AppManager
import courier.UserInfo

class DataStatisticsFragment : AgreementPage() {

    companion object {

        fun DataStatisticsFragment.onUserChanged(it: UserInfo?) {
            // A null account is ignored. An unchanged token and phone skip the reload, so repeated
            // emissions do not refresh the page.
            if (it == null) return
            if (token != it.token || phone != it.phone) {
                token = it.token ?: ""
                phone = it.phone ?: ""
                // The host depends on isInitialized and goes through HttpClient.serverUrl. The
                // token and phone are then added as query parameters.
                val host = HttpClient.serverUrl(if (AppManager.getInstance().isInitialized) {
                    "https://admin-test.statistics.example/dataStatistics"
                } else {
                    "https://admin.statistics.example/dataStatistics"
                })
                val url = "$host?token=$token&tel=$phone"
                this.showPage("数据统计", url)
            }
        }

    }

    /**
     * These fields keep the token and phone behind the current page. Because they start empty, the
     * first meaningful account triggers a load.
     */
    var token: String = ""
    var phone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().pageRepository.getAccountLiveData().observe(this) { onUserChanged(it) }
    }
}
