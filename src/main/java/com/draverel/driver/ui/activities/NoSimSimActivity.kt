/*
 * Shows an error screen whose message comes from the "Errormessage" intent extra, with a back
 * button that calls onBackPressed.
 */
package com.draverel.driver.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import java.util.HashMap

class NoSimSimActivity : BaseActivity() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_no_simsim)

        showErrorMessage()
    }

    fun showErrorMessage() {
        // Looked up directly, and the null-safe call below skips the listener when the layout
        // lacks this button.
        val backButton = findViewById<ImageButton>(
            R.id.leftBtn
        )
        // When the "Errormessage" extra is absent, errorMessage is null and toString() shows the
        // text "null".
        var errorMessage = intent.getStringExtra("Errormessage")
        (findCachedViewById(ResourceIds.errorMessageText) as TextView?)?.apply {
            text = errorMessage.toString()
        }

        backButton?.setSafeOnClickListener {
            onBackPressed()
        }

    }

/**
 * Keeps findViewById results by id. Null results are not reused, so a missing view is searched for
 * again on each call.
 */
fun findCachedViewById(id: Int): View? {
    if (viewCache == null) {
        viewCache = HashMap()
    }
    var view = viewCache!![id]
    if (view == null) {
        view = findViewById(id)
        viewCache!![id] = view
    }
    return view
}
}
