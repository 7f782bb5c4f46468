/*
 * Runs a transfer dialog: the user picks a target account, picks one of that account's packages,
 * types an amount and confirms with a password. Accounts load once the view is initialised, and
 * packages load for the chosen account each time the package picker opens. The selections live in
 * fields, and every change to account, package or amount calls updateButtonVisibility. That method
 * shows the confirm button in place of the transfer button only when the input is complete and
 * within the package balance. Confirming opens a password dialog whose callback submits the
 * request, then clears the form and shows a short success tip.
 */
package app.transfer

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.base.BaseDialogFragment
import app.ext.formatWithComma
import app.ext.getPixelSize
import app.ext.hashString
import app.scan.ViewIds
import app.scan2.Repository
import app.widget.KitFragment
import com.gp.android.prirobex.R
import model.Account
import model.MealPackage
import model.TransferRequest

class TransferFragment : BaseDialogFragment() {

    /**
     * Filled by loadAccounts and handed to the account picker.
     */
    private val accounts = ArrayList<Account>()
    /**
     * Holds the packages of the currently selected account and is refilled each time the package
     * picker opens.
     */
    private val packages = ArrayList<MealPackage>()
    /**
     * Parsed from the amount field; 0 means empty or unparsable.
     */
    private var transferAmount = 0
    private var selectedAccount: Account? = null
    private var selectedPackage: MealPackage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.transfer)
    }

    override fun onInitView() {
        super.onInitView()
        loadAccounts()
        setupListeners()
    }

    private fun loadAccounts() {
        setTitle(getString(R.string.transfer))
        // The list is replaced in the callback, so the picker sees whatever has loaded by the time
        // it is opened.
        Repository.getInstance().loadCenterList(viewLifecycleOwner) {
            accounts.clear()
            accounts.addAll(it)
        }
    }

    private fun setupListeners() {
        val buttons = listOf<View>(
            requireView().findViewById(ViewIds.btnTransfer),
            requireView().findViewById(ViewIds.btnConfirm),
            requireView().findViewById(ViewIds.btnSelectAccount),
            requireView().findViewById(ViewIds.btnSelectPlan)
        )
        setOnClickListeners(buttons) {
            onButtonClick(it)
        }

        val etTransferYL = requireView().findViewById<TextView>(ViewIds.etTransferYL)
        etTransferYL.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any text that fails toInt, such as "12a" or a number beyond Int range, becomes
                // 0, which counts as no amount.
                transferAmount = try {
                    s?.toString()?.toInt() ?: 0
                } catch (e: Exception) {
                    0
                }
                updateButtonVisibility()
            }
        })
    }

    private fun onButtonClick(v: View) {
        // Matches the clicked view against freshly looked-up views; if the fragment has no view,
        // every lookup is null and no branch runs.
        when (v) {
            view?.findViewById<View>(ViewIds.btnSelectAccount) -> showAccountPicker()
            view?.findViewById<View>(ViewIds.btnSelectPlan) -> showPackagePicker()
            view?.findViewById<View>(ViewIds.btnTransfer) -> {
                // Shows only the first unmet condition as status text; this branch never submits.
                when {
                    selectedAccount == null -> setStatusText("请选择转入账户!")
                    selectedPackage == null -> setStatusText("请选择转账套餐")
                    transferAmount == 0 -> setStatusText("请输入转出余量")
                    transferAmount > (selectedPackage?.balance ?: 0) ->
                        setStatusText("转出余量不能超过当前余量")
                }
            }
            view?.findViewById<View>(ViewIds.btnConfirm) -> showInputDialog()
        }
    }

    private fun updateButtonVisibility() {
        val account = selectedAccount
        val planId = selectedPackage
        // A package with no balance is treated as balance 1, so only an amount of exactly 1
        // passes.
        val balance = planId?.balance ?: 1
        // Example: with balance 500, an amount of 300 shows confirm, while 0 or 600 shows the
        // transfer button, whose click explains the problem.
        if (account != null && planId != null && transferAmount in 1..balance) {
            requireView().findViewById<Button>(ViewIds.btnTransfer).visibility = View.GONE
            requireView().findViewById<Button>(ViewIds.btnConfirm).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(ViewIds.btnTransfer).visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.btnConfirm).visibility = View.GONE
        }
    }

    private fun showSuccessTip() {
        val view = TextView(context).apply {
            width = getPixelSize(250)
            height = getPixelSize(40)
            text = "转账成功!"
            textSize = 14f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            background = getDrawable(R.drawable.bg_btn_solid_orange_corner_20)
        }
        val fragment = KitFragment().apply { delegate.rootView = view }
        // The tip closes itself after 1500 ms through a callback posted on its own text view.
        view.postDelayed({ fragment.dismiss() }, 1500)
        fragment.showAsDialog(activity)
    }

    private fun resetForm() {
        selectedAccount = null
        selectedPackage = null
        packages.clear()
        // Clearing the amount field last fires the watcher after both selections are null, which
        // resets transferAmount to 0 and restores the transfer button.
        requireView().findViewById<TextView>(ViewIds.tvSelectedAccount).text = null
        requireView().findViewById<TextView>(ViewIds.tvSelectedPlan).text = null
        requireView().findViewById<AppCompatEditText>(ViewIds.etTransferYL).text = null
    }

    private fun showAccountPicker() {
        val fragment = SiteSelectFragment()
        fragment.setSites(accounts)
        // A new account clears the package and amount, because packages are tied to the account;
        // clearing the amount field also refreshes the button state through the watcher.
        fragment.onSelect = {
            selectedAccount = it
            selectedPackage = null
            requireView().findViewById<TextView>(ViewIds.tvSelectedAccount).text = it.name + "\n" + it.id
            requireView().findViewById<TextView>(ViewIds.tvSelectedPlan).text = null
            requireView().findViewById<AppCompatEditText>(ViewIds.etTransferYL).text = null
            updateButtonVisibility()
            Repository.getInstance().loadCenterDetails(viewLifecycleOwner, it, false) {}
        }
        fragment.showInContext(activity)
    }

    private fun showPackagePicker() {
        val account = selectedAccount
        if (account == null) {
            setStatusText("请选择转入账户!")
            return
        }
        // Packages are fetched again on every open, so the list always belongs to the account
        // selected at that moment.
        Repository.getInstance().loadCenterDetails(viewLifecycleOwner, account, true) {
            packages.clear()
            packages.addAll(it)
            // With no packages, only a status message is shown and no picker opens.
            if (packages.isEmpty()) {
                setStatusText("当前没有可选转账套餐")
                return@loadCenterDetails
            }
            val fragment = PlanSelectFragment()
            fragment.setPlans(packages)
            fragment.onSelect = { pkg ->
                selectedPackage = pkg
                requireView().findViewById<TextView>(ViewIds.tvSelectedPlan).text =
                    pkg.name + pkg.type + "\n余：" + pkg.balance?.formatWithComma() + pkg.unit.orEmpty()
                updateButtonVisibility()
            }
            fragment.showAsDialog(activity)
        }
    }

    private fun showInputDialog() {
        val fragment = PasswordConfirmFragment()
        // The password reaches submitTransfer only through this callback.
        fragment.onConfirm = { submitTransfer(it) }
        fragment.showAsDialog(activity)
    }

    private fun submitTransfer(password: String) {
        val account = selectedAccount ?: return
        val pkg = selectedPackage ?: return
        // Repeats the button-visibility checks against the current state, because selections may
        // have changed while the password dialog was open.
        if (transferAmount !in 1..(pkg.balance ?: 1)) return
        val request = TransferRequest().apply {
            accountId = account.id
            packageId = pkg.id
            amount = transferAmount
            // Only the result of hashString is put into the request, never the typed password.
            this.password = password.hashString()
        }
        Repository.getInstance().submitRequest(viewLifecycleOwner, request) {
            // Runs only in the submit callback, so the form stays filled unless that callback is
            // invoked.
            resetForm()
            showSuccessTip()
        }
    }
}
