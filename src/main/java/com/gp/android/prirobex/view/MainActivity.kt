/*
 * Hosts the login flow by handing the activity, and any new intent, to the application's
 * LoginRouter. It relies on AppManager.onCreate having already run.
 */
package com.gp.android.prirobex.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gp.android.prirobex.core.AppManager

class MainActivity : AppCompatActivity() {

    override fun onBackPressed() {
        //作为任务根页面时退到后台，否则正常返回
        if(!moveTaskToBack(false)) {
            super.onBackPressed()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.requireInstance().sessionTracker.setupLogin(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppManager.requireInstance().sessionTracker.handleLoginIntent(this, intent)
    }
}
