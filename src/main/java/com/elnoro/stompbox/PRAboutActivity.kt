/*
 * Shows the about screen layout on top of the window setup from PRBaseActivity.
 */
package com.elnoro.stompbox

import android.os.Bundle

class PRAboutActivity : PRBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prabout)
    }
}
