/*
 * A web page for the recharge center that reopens whenever the signed-in account's token or phone
 * changes. onCreate observes the account LiveData. onAccountChanged builds the page address from a
 * server base, the token, the phone and an optional plan type, then opens it. handleUrl intercepts
 * two app-scheme links, and the options menu leads to TransferFragment.
 */
package app.transfer

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.order.OrderBillFragment
import app.scan2.HttpClient
import app.widget.AgreementPage
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.UserInfo

class RechargeFragment : AgreementPage()
{
    private var token = ""
    private var phone = ""
    var smsMode = false
    var imageMode = false
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // smsMode must be set before onCreate, because only this line reads it to enable the menu.
        setHasOptionsMenu(!smsMode)
        AppManager.instance.pageRepository.getAccountLiveData().observe(this) {
            onAccountChanged(it)
        }
    }

    private fun onAccountChanged(account: UserInfo?)
    {
        account?:return

        // Skips reloading when nothing changed; an account with a null token and a null phone
        // equals the initial empty state and opens no page.
        if ((token == account.token) && (phone == account.phone)){
            return
        }

        token = account.token?:""
        phone = account.phone?:""
        val base = HttpClient.serverUrl(if(AppManager.instance.isInitialized)  "https://admin-test.charge.example/m/charge/planes" else "https://admin.charge.example/m/charge/planes")
        // smsMode wins when both flags are set.
        val param = if(smsMode)  "&planType=sms" else if(imageMode) "&planType=image" else ""
        val url = "$base?token=${token}&tel=${phone}${param}"
        
        openPage("充值中心", url)
    }

    override fun handleUrl(url: String?) {
        if (url == "bestapp://close") {
            dismissFragment()
        }
        else if (url == "bestapp://app.example/charge-orders") {
            OrderBillFragment().showInContext(activity)
        }
        else
            super.handleUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = false
        if (item.itemId == R.id.action_transfer) {
            TransferFragment().showInContext(activity)
            handled = true
        }
        return handled
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_transfer, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        postResultByUuid(null)
    }
}
