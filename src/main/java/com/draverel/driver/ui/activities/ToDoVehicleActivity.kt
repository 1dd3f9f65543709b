/*
 * Hosts the vehicle management flow in R.id.container, starting with VehicleManagementFragment and
 * holding transactions until onPostResume. Each shown fragment goes on the back stack.
 * onBackPressed decides between popping and closing, based on the stack depth, the top fragment
 * and a saved preference. Activity results are posted on the EventBus as ActivityResult, so
 * fragments that subscribe can receive the code, result and data.
 */
package com.draverel.driver.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api.ActivityResult
import com.draverel.driver.ui.fragments.BaseFragment
import com.draverel.driver.ui.fragments.VehicleAddFragment
import com.draverel.driver.ui.fragments.VehicleManagementFragment
import com.draverel.driver.utils.AppConfig
import org.greenrobot.eventbus.EventBus

class ToDoVehicleActivity : BaseActivity(){
    private var pendingFragment: BaseFragment? = null
    private var resumed = false
    private var fragmentPending = false


    override fun onActivityResult(requestCode:Int,  resultCode:Int,  data:Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for requests started from this activity arrive here and are re-posted for any
        // subscribed fragment.
        EventBus.getDefault().post(ActivityResult(requestCode, resultCode, data))
    }

    /**
     * Finishes when one entry is left. It also finishes when the top fragment is
     * VehicleAddFragment and the vehicleAddBackKey preference (default false) is true. Otherwise
     * it pops one entry. Any exception is caught and ignored.
     */
    override fun onBackPressed() {
        try {
            if (supportFragmentManager.backStackEntryCount == 1) {
                finish()
                return
            }
            // The last element of the fragments list is taken as the fragment on top.
            val lastFragment = supportFragmentManager.fragments[supportFragmentManager.fragments
                .size - 1]
            if (lastFragment is VehicleAddFragment) {
                if (SharedPrefs.getBooleanWithDefault
                    (AppConfig.vehicleAddBackKey, false)
                ) {
                    finish()
                    return
                }
            }
            supportFragmentManager?.popBackStack()
        }catch (e:java.lang.Exception)
        {

        }
    }

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_vehicle)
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

    fun showFragment(fragment: Fragment) {
        val trans = supportFragmentManager.beginTransaction()
        // Tags use the simple class name, unlike the other activities, which use the canonical
        // name.
        val fragmentTag = fragment.javaClass.simpleName
        val existingFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (existingFragment == null) {
            if (resumed) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, fragment, fragment.javaClass.simpleName)
                transaction.addToBackStack(fragment.tag)
                transaction.commit()
                fragmentPending = false
            } else {
                // The fragment stored for onPostResume is always a new VehicleManagementFragment,
                // whatever was passed in.
                pendingFragment = VehicleManagementFragment.newInstance()
                fragmentPending = true
            }
        } else {
            trans.show(existingFragment)
        }



    }
    /**
     * Pops target minus one entries, then runs the back logic once more. For example, target 3
     * pops twice and then calls onBackPressed. With target below 2 the range is empty, and only
     * onBackPressed runs.
     */
    fun popFragmentsTo(target:Int){
        for (i in 2..target)
            supportFragmentManager.popBackStack()
        onBackPressed()
    }

    fun initFragment() {
        val backButton = findViewById<ImageButton>(ResourceIds.backButton)
        if (backButton != null)
            setSafeOnClickListener (backButton) {
                finish()
            }

        showFragment(VehicleManagementFragment.newInstance())

    }
}
