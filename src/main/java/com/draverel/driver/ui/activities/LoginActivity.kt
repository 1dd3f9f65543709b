/*
 * Hosts the sign-up and login fragments in one container and toggles two title views to match the
 * fragment being shown. A fragment requested before the activity has post-resumed is kept as a
 * single pending fragment and committed in onPostResume. onCreate always takes this path for the
 * initial SignupFragment. Back presses close the activity when no fragment is present or the top
 * one is the sign-up fragment, and openOtpScreen passes a bundle on to OTPActivity.
 */
package com.draverel.driver.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.ui.fragments.BaseFragment
import com.draverel.driver.ui.fragments.LoginFragment
import com.draverel.driver.ui.fragments.SignupFragment
import java.util.HashMap

class LoginActivity : BaseActivity() {

    private var pendingFragment: BaseFragment? = null
    /**
     * Set to true in onPostResume, and showFragment commits at once only when it is true.
     */
    private var resumed = false
    /**
     * Set when a fragment is stored for later and cleared once a replace transaction is committed.
     */
    private var hasPendingFragment: Boolean = false

    override fun onBackPressed() {
        if (supportFragmentManager.fragments.size == 0) {
            finish()
        } else {
            // The last entry of the fragment list is treated as the visible fragment.
            if (supportFragmentManager.fragments.get(supportFragmentManager.fragments.size - 1) is SignupFragment) {
                finish()
            } else {
                super.onBackPressed()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val application = BravoApplication.getInstance()
        application?.currentActivity = this@LoginActivity

        setupInitialFragment()
    }

    override fun onPostResume() {
        super.onPostResume()
        resumed = true
        // Example: onCreate calls setupInitialFragment while resumed is false, so the
        // SignupFragment is stored. Here resumed is now true, so showFragment commits it.
        if (hasPendingFragment) {
            pendingFragment?.let {
                showFragment(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Both title TextViews must exist in the layout, because they are cast without null checks
     * when a sign-up or login fragment is passed.
     */
    fun showFragment(fragment: Fragment) {
        if (fragment is SignupFragment) {

            (findCachedViewById(ResourceIds.titletv1) as TextView).visibility = View.GONE
            (findCachedViewById(ResourceIds.titletv) as TextView).visibility = View.VISIBLE


        } else if (fragment is LoginFragment) {

            (findCachedViewById(ResourceIds.titletv) as TextView).visibility = View.GONE
            (findCachedViewById(ResourceIds.titletv1) as TextView).visibility = View.VISIBLE

        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // An existing fragment is found by its class's canonical name and only shown, without
        // another replace.
        val existingFragment =
            supportFragmentManager.findFragmentByTag(fragment.javaClass.canonicalName)
        if (existingFragment == null) {
            if (resumed) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, fragment, "tag")
                transaction.addToBackStack(fragment.tag)
                transaction.commit()
                hasPendingFragment = false
            } else {
                // Transactions are postponed until the activity has resumed
                pendingFragment = fragment as BaseFragment
                hasPendingFragment = true
            }
        } else {
            fragmentTransaction.show(existingFragment)
            fragmentTransaction.commit()
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

fun setupInitialFragment() {
    applyStatusBarColor(ContextCompat.getColor(this, R.color.dark_green))

    val fragment = SignupFragment()
    showFragment(fragment)
}

/**
 * The bundle travels under the "bundleData" extra, which OTPActivity reads back in
 * showInitialFragment.
 */
fun openOtpScreen(bundle: Bundle) {

    val newIntent = Intent(applicationContext, OTPActivity::class.java)
    newIntent.putExtra("bundleData", bundle)
    startActivity(newIntent)
}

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
