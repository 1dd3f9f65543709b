/*
 * Hosts the wallet top-up fragment in R.id.container and delays its transaction until the activity
 * has been resumed. onCreate builds the fragment and passes it to showFragment, which either
 * commits it or stores it. onPostResume marks the activity resumed and commits any stored
 * fragment. Back closes the activity instead of popping the last back stack entry.
 */
package com.draverel.driver.ui.activities

import android.os.Bundle
import android.widget.ImageButton
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.ui.fragments.BaseFragment
import com.draverel.driver.ui.fragments.WalletTopupFragment

class SuspendAddAmountActivity : BaseActivity(){
    private var pendingFragment: BaseFragment? = null
    /**
     * Set true in onPostResume and never reset, so after the first resume every fragment commits
     * at once.
     */
    private var resumed = false
    private var fragmentPending = false



    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_deposit_suspend)
        BravoApplication.applicationOrNull?.currentActivity = this
        this.initFragment();
    }
    override fun onPostResume() {
        super.onPostResume()
        resumed = true
        if (fragmentPending) {
            pendingFragment?.let { showFragment(it) }
        }
    }

    override fun onResume()
    {
        super.onResume();
    }

    override fun onBackPressed() {
        // The first screen is on the back stack too, so with one entry left back closes the
        // activity instead of emptying the container.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
            return
        }
        super.onBackPressed()
    }

    /**
     * Tags fragments by canonical class name. A fragment already present under that tag is only
     * shown. A new one replaces the container content and goes on the back stack when resumed;
     * before that it is stored as pending for onPostResume.
     */
    fun showFragment(fragment: BaseFragment) {
        val trans = supportFragmentManager.beginTransaction()
        val fragmentTag = fragment.javaClass.canonicalName
        val existingFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (existingFragment == null) {
            if (resumed) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, fragment, fragmentTag)
                transaction.addToBackStack(fragment.tag)
                transaction.commit()
                fragmentPending = false
            } else {
                pendingFragment = fragment
                fragmentPending = true
            }
        } else {
            trans.show(existingFragment)
            trans.commit()
        }


    }

    fun initFragment() {
        val backButton = findViewById<ImageButton>(ResourceIds.backButton)
        if (backButton != null)
            setSafeOnClickListener (backButton) {
                finish()
            }
        val fragment = WalletTopupFragment.create()

        showFragment(fragment)

    }
}
