/*
 * Hosts the document management fragment in R.id.container, holding its transaction until
 * onPostResume. onCreate asks showFragment for the fragment. That commits at once after the first
 * resume, or stores a pending fragment that onPostResume commits. No transaction is added to the
 * back stack.
 */
package com.draverel.driver.ui.activities

import android.os.Bundle
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.ui.fragments.BaseFragment
import com.draverel.driver.ui.fragments.DocumentManagementFragment

class ToDoDocumentActivity : BaseActivity() {
    private var pendingFragment: BaseFragment? = null
    private var resumed = false
    private var fragmentPending = false



    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_document)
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
    
    /**
     * Looks up an existing fragment by canonical class name. A new one replaces the container
     * without a back stack entry, so back is handled as BaseActivity does by default.
     */
    fun showFragment(fragment: Fragment) {
        val trans = supportFragmentManager.beginTransaction()
        val fragmentTag = fragment.javaClass.canonicalName
        val existingFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (existingFragment == null) {
            if (resumed) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, fragment, fragmentTag)
                transaction.commit()
                fragmentPending = false
            } else {
                // The pending fragment is a fresh DocumentManagementFragment rather than the
                // argument, matching the one fragment initFragment passes.
                pendingFragment = DocumentManagementFragment.create()
                fragmentPending = true
            }
        } else {
            trans.show(existingFragment)
        }


    }

    fun initFragment() {
        val backButton = findViewById<ImageButton>(ResourceIds.backButton)
        if (backButton != null)
            setSafeOnClickListener (backButton) {
                finish()
            }
        val fragment = DocumentManagementFragment.create()

        showFragment(fragment)

    }
}
